/*
 * Static entry points that Unity code calls, all working through UnityPlayer.currentActivity,
 * which must be set before any call. They read a query parameter from the launching URI, resolve a
 * country code, read the app's version name, and schedule or cancel local notifications. localPush
 * and cancelPush pair up through pushId: it is the PendingIntent request code for the alarm and
 * the notification id that AlarmReceiver posts. The alarm fires AlarmReceiver, which builds the
 * notification from the extras set here.
 */
package com.elvezo.jscplugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.List;

public class PluginMain extends Object {

	public static String getUrlSchemeString(String paramKey)
	{
		String schemeValue = "";

		Activity  activity = UnityPlayer.currentActivity;
		Intent intent = activity.getIntent();
		Uri data = intent.getData();

		if  (data != null)
		{
			if (data.getScheme().equals("spookydoor"))
			{
				schemeValue = data.getQueryParameter(paramKey);
			}
		}
		return schemeValue;
	}

	public static String testCall(String param)
	{
		return "Plugin"+param;
	}

	/**
	 * Tries three sources in order: network fix, GPS fix, then the telephony network ISO. It moves
	 * to the next only when the previous one gave "" or no country code (null).
	 */
	public static String getContCode()
	{
		Activity  activity = UnityPlayer.currentActivity;
		LocationManager lm = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		Geocoder geocoder = new Geocoder(activity);
		String strLocationISO = getISOCodeFromNetwork(lm,geocoder);
		Log.d("JSCPlugin", "getISOCodeFromNetwork :"  + strLocationISO);

		// getCountryCode can return null for an address, so both null and "" mean the next source
		// is tried.
		if(strLocationISO != null && strLocationISO.length() > 0)
			return strLocationISO;

		strLocationISO = getISOCodeFromGPS(lm,geocoder);
		Log.d("JSCPlugin", "getISOCodeFromGPS :"  + strLocationISO);

		if(strLocationISO != null && strLocationISO.length() > 0)
			return strLocationISO;

		TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		// This last fallback is returned as is, even if it is empty.
		strLocationISO = tm.getNetworkCountryIso();
		Log.d("JSCPlugin", "TelephonyManager :"  + strLocationISO);

		return strLocationISO;
	}

	/**
	 * Uses only the cached last GPS fix and never requests a new one. Returns "" when GPS is off,
	 * nothing is cached, the geocoder finds no address or it throws IOException. It returns null
	 * when the first address has no country code.
	 */
	private static String getISOCodeFromGPS(LocationManager lm,Geocoder geocoder) {

		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) == false) {
			return "";
		}
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			return "";
		}

		try {
			// Asks for at most one address, so only the nearest match is used.
			List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (list.size() > 0) {
				Address address = list.get(0);
				return address.getCountryCode();
			}
		}
		catch (IOException ioex) {

		}
		return "";
	}

	/**
	 * Same steps as getISOCodeFromGPS but with the network provider's cached fix; it also logs
	 * when that provider is disabled.
	 */
	private static String getISOCodeFromNetwork(LocationManager lm,Geocoder geocoder) {

		if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == false) {
			Log.d("JSCPlugin", "isProviderEnabled(LocationManager.NETWORK_PROVIDER) == false");
			return "";
		}
		Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) {
			return "";
		}

		try {
			List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (list.size() > 0) {
				Address address = list.get(0);
				return address.getCountryCode();
			}
		}
		catch (IOException ioex) {

		}
		return "";
	}

	private static Criteria setCriteria() {
		Criteria  criteria = new Criteria();

		// 精度を指定する(高精度)
		criteria.setAccuracy(Criteria.ACCURACY_FINE);

		// 高度は不要とする
		criteria.setAltitudeRequired(false);

		// 方位は不要とする
		criteria.setBearingRequired(false);

		// コストの発生を許可する
		criteria.setCostAllowed(true);

		// 低消費電力を求める
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		return criteria;
	}

	/**
	 * "1.00" is returned only when the lookup throws NameNotFoundException; otherwise versionName
	 * is returned, whatever it holds.
	 */
	public static String getBundleVersion(){
		String ver = "1.00";
		try {
			PackageInfo packageInfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
			ver = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
		}
		return ver;
	}


	/**
	 * ローカルプッシュを設定
	 */
	public static void localPush(final String title, final String message, final String ticker, long reservationSecond, final int pushId){
		Log.d("JSCPlugin", "localPush(" + title + "," + message + "," + ticker + "," + reservationSecond + "," + pushId + ")");
		// The alarm is built inside a Runnable on the UI thread, so it may be registered after
		// localPush has already returned.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run(){
				Intent intent = new Intent(UnityPlayer.currentActivity, AlarmReceiver.class);
				intent.putExtra("title"  ,title);
				intent.putExtra("message",message);
				intent.putExtra("ticker" ,ticker);
				intent.putExtra("localPushId" ,pushId);

				// pushId is the request code. Different ids give separate alarms. Reusing an id
				// matches the existing PendingIntent, so FLAG_UPDATE_CURRENT swaps in the new
				// extras and set() replaces the earlier alarm.
				PendingIntent pi = PendingIntent.getBroadcast(UnityPlayer.currentActivity, pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);

				// The trigger is wall-clock now plus reservationSecond in ms, and RTC_WAKEUP wakes
				// the device. For example, 3600 seconds fires 3,600,000 ms later.
				am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+reservationSecond*1000L, pi);
				Log.d("JSCPlugin", "localPush alarm reserved at after " + reservationSecond + "Sec");
			}
		});
	}

	/**
	 * 指定したローカルプッシュIDを全て削除する
	 */
	public static void cancelPush(final int pushId) {
		Log.d("JSCPlugin", "cancelPush(" + pushId + ")");

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				//ローカルプッシュ破棄
				//キャンセル (通知)
				NotificationManager nm = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
				// Removes the notification if it is showing; if none is showing with this id,
				// nothing happens.
				nm.cancel(pushId);

				//キャンセル (アラーム)
				Intent intent = new Intent(UnityPlayer.currentActivity, AlarmReceiver.class);
				//登録時と同じPendingIntentを作成し、AlarmManagerから解除する
				PendingIntent pi = PendingIntent.getBroadcast(UnityPlayer.currentActivity, pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// A bare intent still matches the one from localPush, because PendingIntent
				// matching compares request code and component, not extras.
				AlarmManager am = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
				am.cancel(pi);
				// Cancelling the PendingIntent itself, beyond the alarm, means a later
				// getBroadcast with this id creates a new one.
				if (pi != null)
					pi.cancel();
			}
		});
	}
}
