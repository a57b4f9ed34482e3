/*
 * Turns an alarm broadcast into a posted notification, using the title, message, ticker and id
 * extras that PluginMain.localPush put on the intent. Tapping the notification opens
 * UnityPlayerNativeActivity and dismisses the notification, and the id links it to cancelPush.
 */
package com.elvezo.jscplugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayerNativeActivity;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("JSCPlugin", "localPush alarm onReceived");

		//intentからタイトル・メッセージ・ティッカーテキスト・IDを取得
		String title   = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");
		String ticker  = intent.getStringExtra("ticker");
		// Falls back to 1001 when the extra is absent; this value becomes the notification id, so
		// cancelPush with the same id can remove it.
		int localPushId = intent.getIntExtra("localPushId",1001);

        // Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same tap
        // PendingIntent, which just opens the Unity activity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, UnityPlayerNativeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder mBuilder = new Notification.Builder(context);

        // The small icon is resolved by resource name at run time, from the package named here
        // rather than from context's own package.
        int icon_id = context.getResources().getIdentifier("app_icon", "drawable", "jp.ne.ambition.spookydoor");
        mBuilder.setSmallIcon(icon_id);

        mBuilder.setTicker(ticker);	//ヘッドアップ部分のメッセージ
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);
        mBuilder.setPriority(Notification.PRIORITY_MAX);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with an id that is still shown replaces that notification instead of
        // adding a second one.
        manager.notify(localPushId, mBuilder.build());
	}
}
