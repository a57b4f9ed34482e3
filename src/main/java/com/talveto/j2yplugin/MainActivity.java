/*
 * Activity that turns the "PruductType" extra sent by GotoShopActivity into a UnitySendMessage
 * call, then closes itself. Each of "Shop", "Heart" and "Gatcha" calls the Unity method GotoShop,
 * GotoHeart or GotoGatcha on the object J2YPLUGIN. All other lifecycle methods only log with the
 * creation stamp.
 */
package com.talveto.j2yplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends Activity {

	/**
	 * UnitySendMessage targets the GameObject with this exact name, so the Unity scene must
	 * contain an object named J2YPLUGIN.
	 */
	private String unitygameobjectname = "J2YPLUGIN";

	private String TAG = "SUWA";
	private String ActivityCreated = "";
	private Boolean Isdebug = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Calendar calendar = Calendar.getInstance(); // 現在の日付/時刻等の状態オブジェクトを取得
		Date date = calendar.getTime(); // Date型に変換
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss"); // 表示フォーマットの指定
		String dateString = sdf.format(date); // Dateオブジェクトを指定した書式の文字列に変換
		this.ActivityCreated = dateString;

		this.debuglog(this.TAG, "onCreate Call");

		Intent mainIntent = getIntent();

		// Without extras, for example on a plain launch, nothing is sent to Unity and the activity
		// stays open.
		if(getIntent().getExtras() == null) {
			debuglog(TAG, "mainIntent.getExtras() == null");

		} else{
			debuglog(TAG, mainIntent.getExtras().toString());


			debuglog(TAG, "Death test1");

			// Whenever extras exist, this key must be present, because equals is called on the
			// result right after.
			String ProductType = mainIntent.getExtras().getString("PruductType");
			debuglog(TAG, "Death test2");

			debuglog(TAG, ProductType);

			if (ProductType.equals("Shop")) {

				debuglog(TAG, "Death test3-1");
				// The method name is sent both as the target and as the string argument.
				UnityPlayer.UnitySendMessage(unitygameobjectname, "GotoShop", "GotoShop");
				debuglog(TAG, "Death test3-2");
				debuglog(TAG, "UnitySendMessage_Shop");

				// Each matched branch finishes; an unrecognized value sends nothing and leaves the
				// activity open.
				finish();
			} else if (ProductType.equals("Heart")) {

				debuglog(TAG, "Death test4-1");
				UnityPlayer.UnitySendMessage(unitygameobjectname, "GotoHeart", "GotoHeart");
				debuglog(TAG, "Death test4-2");
				debuglog(TAG, "UnitySendMessage_Heart");

				finish();
			} else if (ProductType.equals("Gatcha")) {

				debuglog(TAG, "Death test5-1");
				UnityPlayer.UnitySendMessage(unitygameobjectname, "GotoGatcha", "GotoGatcha");
				debuglog(TAG, "Death test5-2");
				debuglog(TAG, "UnitySendMessage_Gatcha");

				finish();
			}
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
		this.debuglog(this.TAG, "onStart Call");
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
	 * Works like GotoShopActivity.debuglog but tags lines with MainActivity. Isdebug is set only
	 * at declaration, so it always logs.
	 */
	public void debuglog(String TAG, String log) {
		if (this.Isdebug) {
			Log.d(TAG, log + " at " + this.ActivityCreated + " by MainActivity");
		}
	}

}
