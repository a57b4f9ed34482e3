/*
 * Runs the plug-ins end to end as the game would, printing each result to standard output. The
 * game activity is built from a deep link first, so PluginMain's URL lookups have a launch URI to
 * read. A push is scheduled, fired by hand and cancelled. The shop link is then forwarded to
 * MainActivity, whose Unity message appears through the redirected log.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.elvezo.jscplugin.PluginMain;
import com.talveto.j2yplugin.GotoShopActivity;
import com.talveto.j2yplugin.MainActivity;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the Unity game's and the device's part: starts the game's activity from a deep link, calls
 * the plug-ins as the game's scripts would and prints what they do.
 * Run: mvn -B -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() throws Exception {
		// Pointing the shadow log at standard output makes the stub's UnitySendMessage lines print
		// alongside the results.
		ShadowLog.stream = System.out;
		Activity game = Robolectric.buildActivity(UnityPlayerNativeActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("spookydoor://open?campaign=winter"))).setup().get();

		System.out.println("testCall(\"Test\") = " + PluginMain.testCall("Test"));
		System.out.println("getUrlSchemeString(\"campaign\") = " + PluginMain.getUrlSchemeString("campaign"));
		System.out.println("getUrlSchemeString(\"coupon\") = " + PluginMain.getUrlSchemeString("coupon"));
		System.out.println("getBundleVersion() = " + PluginMain.getBundleVersion());
		// No location provider is set up here, so the telephony country is the source that the
		// location test shows deciding when no fix applies.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("jp");
		System.out.println("getContCode() = " + PluginMain.getContCode());

		PluginMain.localPush("Spooky Door", "Your hearts are full", "Hearts!", 60, 7);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The remaining milliseconds are rounded to whole seconds and should print about 60 for
		// the 60-second push.
		System.out.println("alarm scheduled in " + Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 1000.0) + " s");
		alarm.operation.send();
		// Idling the looper delivers the fired broadcast so that notification 7 exists before it
		// is read.
		ShadowLooper.idleMainLooper();
		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(7);
		System.out.println("notification 7: title=" + n.extras.getString(Notification.EXTRA_TITLE)
				+ " text=" + n.extras.getString(Notification.EXTRA_TEXT) + " ticker=" + n.tickerText);

		PluginMain.cancelPush(7);
		// After the cancel, both values should print null, because the location test's companion
		// shows cancelPush removing the notification and the alarm for that id.
		System.out.println("after cancelPush(7): notification=" + shadowOf(nm).getNotification(7)
				+ " alarm=" + alarms.peekNextScheduledAlarm());

		GotoShopActivity shop = Robolectric.buildActivity(GotoShopActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("spookydoor://shop?ProductType=Shop"))).setup().get();
		// The shop activity's forwarded intent drives MainActivity, whose GotoShop message prints
		// through the log stream.
		Robolectric.buildActivity(MainActivity.class, shadowOf(shop).getNextStartedActivity()).setup();
	}
}
