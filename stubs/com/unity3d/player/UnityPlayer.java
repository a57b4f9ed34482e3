// Stand-in for the Unity engine's UnityPlayer, which is not rebuilt here: only the members that
// the plug-ins call. A game build gets the real class from Unity.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	/** The game's activity; UnityPlayerNativeActivity sets it when it is created. */
	public static Activity currentActivity;

	/** Logs what would reach the game: the object, the method and the message. */
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.d("Unity", "UnitySendMessage(" + gameObject + ", " + methodName + ", " + message + ")");
	}
}
