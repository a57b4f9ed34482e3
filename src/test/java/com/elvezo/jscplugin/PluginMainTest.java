/*
 * Checks the static entry points of PluginMain against Robolectric's Android shadows. Each test
 * first builds a UnityPlayerNativeActivity, whose stub sets UnityPlayer.currentActivity in
 * onCreate before any plug-in call. A shadow Geocoder derives a country code from latitude alone,
 * so the location test can pick which source decides. The push tests schedule through
 * PluginMain.localPush, fire the saved PendingIntent by hand and idle the main looper so the
 * broadcast becomes a notification. They then read alarms and notifications back from the shadow
 * managers.
 */
package com.elvezo.jscplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PluginMainTest.LatitudeGeocoder.class)
public class PluginMainTest {

	/** Gives JP below latitude 40 and FR above it; below the equator, an address with no country (at sea). */
	@Implements(Geocoder.class)
	public static class LatitudeGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.ROOT);
			// The latitude picks the code: -30 gives null, 35 gives JP and 48 gives FR; longitude
			// is ignored, and 40 itself gives FR.
			address.setCountryCode(latitude < 0 ? null : latitude < 40 ? "JP" : "FR");
			return Collections.singletonList(address);
		}
	}

	private static Activity startGame(Intent launch) {
		// setup() runs the activity through onCreate, so the newly built activity replaces any
		// earlier one as UnityPlayer.currentActivity.
		return Robolectric.buildActivity(UnityPlayerNativeActivity.class, launch).setup().get();
	}

	private static Activity startGame() {
		// This is a plain launch with no data URI, the case in which the URL lookups expect an
		// empty string.
		return startGame(new Intent(Intent.ACTION_MAIN));
	}

	@Test
	public void testCallPrefixesPlugin() {
		startGame();
		assertEquals("PluginHello", PluginMain.testCall("Hello"));
	}

	@Test
	public void urlSchemeStringReadsOnlySpookydoorLaunchUris() {
		startGame(new Intent(Intent.ACTION_VIEW, Uri.parse("spookydoor://open?campaign=winter")));
		assertEquals("winter", PluginMain.getUrlSchemeString("campaign"));
		// Under the matching scheme, a key absent from the query gives null, not an empty string.
		assertNull(PluginMain.getUrlSchemeString("coupon"));

		startGame(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/?campaign=winter")));
		// A launch URI with any other scheme gives an empty string even though the query has the
		// same key.
		assertEquals("", PluginMain.getUrlSchemeString("campaign"));

		startGame();
		assertEquals("", PluginMain.getUrlSchemeString("campaign"));
	}

	private static Location fix(String provider, double latitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		// Longitude is fixed because the shadow geocoder ignores it; only the latitude passed in
		// steers the country.
		location.setLongitude(10);
		return location;
	}

	@Test
	public void contCodeTriesNetworkThenGpsThenTelephony() {
		Activity game = startGame();
		LocationManager lm = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("de");
		// The GPS fix at 48 maps to FR and the telephony country is de, so each fallback step
		// gives a different answer.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 48));

		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 35));
		// The network fix at 35 maps to JP and wins over the GPS fix at 48.
		assertEquals("JP", PluginMain.getContCode());

		// No network fix, or the network provider off: GPS decides.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		assertEquals("FR", PluginMain.getContCode());
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 35));
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertEquals("FR", PluginMain.getContCode());

		// A fix at sea has an address with no country code: the next source decides.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, -30));
		assertEquals("FR", PluginMain.getContCode());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, -30));
		// With both fixes at -30, neither address has a country, so the telephony ISO decides,
		// returned in lower case as set.
		assertEquals("de", PluginMain.getContCode());

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With GPS off and the network fix still at sea, telephony still decides.
		assertEquals("de", PluginMain.getContCode());
	}

	@Test
	public void bundleVersionIsTheManifestsVersionName() {
		startGame();
		assertEquals("1.0", PluginMain.getBundleVersion());
	}

	private static ShadowAlarmManager alarms(Context context) {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	private static NotificationManager notifications(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void localPushSchedulesAnAlarmThatShowsTheNotification() throws Exception {
		Activity game = startGame();
		// This first push reuses id 7, and the later size check of 1 shows that the second push
		// with the same id replaces this alarm.
		PluginMain.localPush("Old", "old", "old", 10, 7);
		long before = System.currentTimeMillis();
		PluginMain.localPush("Title", "Message", "Ticker", 3600, 7);
		long after = System.currentTimeMillis();

		List<ScheduledAlarm> scheduled = alarms(game).getScheduledAlarms();
		assertEquals(1, scheduled.size());
		ScheduledAlarm alarm = scheduled.get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The delay is in seconds: 3600 becomes 3,600,000 ms added to the wall-clock time of the
		// call, bracketed by before and after.
		assertTrue(alarm.triggerAtTime >= before + 3600000L && alarm.triggerAtTime <= after + 3600000L);
		Intent extras = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("Title", extras.getStringExtra("title"));
		assertEquals("Message", extras.getStringExtra("message"));
		assertEquals("Ticker", extras.getStringExtra("ticker"));
		assertEquals(7, extras.getIntExtra("localPushId", 0));

		alarm.operation.send();
		// Sending only queues the broadcast; idling the main looper delivers it to the receiver,
		// which posts the notification under id 7.
		ShadowLooper.idleMainLooper();
		Notification n = shadowOf(notifications(game)).getNotification(7);
		assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Message", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Ticker", n.tickerText.toString());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		int icon = game.getResources().getIdentifier("app_icon", "drawable", game.getPackageName());
		// The drawable named app_icon must exist in the package for the small-icon check to mean
		// anything.
		assertNotEquals(0, icon);
		assertEquals(icon, n.getSmallIcon().getResId());
		assertEquals(UnityPlayerNativeActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void alarmWithoutIdShowsUnder1001() {
		Activity game = startGame();
		// The broadcast carries no localPushId extra, so the receiver posts under 1001.
		game.sendBroadcast(new Intent(game, AlarmReceiver.class).putExtra("title", "NoId"));
		ShadowLooper.idleMainLooper();
		assertEquals("NoId", shadowOf(notifications(game)).getNotification(1001).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void cancelPushRemovesOnlyThatIdsNotificationAndAlarm() throws Exception {
		Activity game = startGame();
		PluginMain.localPush("Seven", "m", "t", 60, 7);
		PluginMain.localPush("Eight", "m", "t", 60, 8);
		for (ScheduledAlarm alarm : alarms(game).getScheduledAlarms()) {
			alarm.operation.send();
		}
		ShadowLooper.idleMainLooper();

		PluginMain.cancelPush(7);
		assertNull(shadowOf(notifications(game)).getNotification(7));
		assertEquals("Eight", shadowOf(notifications(game)).getNotification(8).extras.getString(Notification.EXTRA_TITLE));
		List<ScheduledAlarm> left = alarms(game).getScheduledAlarms();
		assertEquals(1, left.size());
		// The remaining alarm is identified by the id in its saved intent, which shows that
		// cancelPush matched the alarm by its id.
		assertEquals(8, shadowOf(left.get(0).operation).getSavedIntent().getIntExtra("localPushId", 0));
	}
}
