/*
 * Activity that reads a ProductType query parameter from its launching URI and, for "Shop",
 * "Heart" or "Gatcha", hands it to MainActivity and closes itself. onCreate stamps a creation time
 * that debuglog appends to every log line. The routing happens in onStart, and the other lifecycle
 * methods only log.
 */
package com.talveto.j2yplugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GotoShopActivity extends Activity {

	private String TAG = "SUWA";
	/**
	 * A 14-digit year-to-second stamp set in onCreate; it stays "" until then.
	 */
	private String ActivityCreated = "";
	private Boolean Isdebug = true;
	public String ProductType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Calendar calendar = Calendar.getInstance(); // 現在の日付/時刻等の状態オブジェクトを取得
		Date date = calendar.getTime(); // Date型に変換
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss"); // 表示フォーマットの指定
		String dateString = sdf.format(date); // Dateオブジェクトを指定した書式の文字列に変換
		this.ActivityCreated = dateString;

		this.debuglog(this.TAG, "onCreate Call");
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.debuglog(this.TAG, "onStart Call");

		// Runs on every start, including after onRestart, and always re-reads the same launching
		// intent.
		if  (getIntent() != null) {
			Uri data = getIntent().getData();
			if (data != null) {
				debuglog(TAG, data.toString());
				ProductType = data.getQueryParameter("ProductType");
				debuglog(TAG, ProductType);
			}
		}
		// ProductType stays "" when the intent has no URI and is null when the URI has no ProductType,
		// so no branch matches.
		if ("Shop".equals(ProductType)) {
			debuglog(TAG, "SendMessage_Shop");
			SendData();
		} else if ("Heart".equals(ProductType)) {
			debuglog(TAG, "SendMessage_Heart");
			SendData();
		} else if ("Gatcha".equals(ProductType)) {
			debuglog(TAG, "SendMessage_Gatcha");
			SendData();
		}

	}

	/**
	 * The extra key is spelled "PruductType", the same as MainActivity reads it, so both spellings
	 * must change together. finish() closes this activity so going back does not return to it.
	 */
	public void SendData(){
		Intent intent = new Intent(GotoShopActivity.this, MainActivity.class);
		intent.putExtra("PruductType", ProductType);
		debuglog(TAG, ProductType);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.debuglog(this.TAG, "onResume Call");
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.debuglog(this.TAG, "onPause Call");
	}

	@Override
	protected void onStop() {
		this.debuglog(this.TAG, "onStop Call");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		this.debuglog(this.TAG, "onDestroy Call");
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		this.debuglog(this.TAG, "onRestart Call");
		super.onRestart();
	}

	/**
	 * Isdebug is private and set only where it is declared, so every call logs. A null log still
	 * prints as "null".
	 */
	public void debuglog(String TAG, String log) {
		if (this.Isdebug) {
			Log.d(TAG, log + " at " + this.ActivityCreated + " by GotoShopActivity");
		}
	}

	public void tempbutton(){
	}

}
