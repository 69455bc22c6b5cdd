package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's player, which is not rebuilt here. UnitySendMessage logs each
 * message under the tag "UnitySendMessage", so a run or a test reads what Unity would receive.
 */
public class UnityPlayer {

	public static final String TAG = "UnitySendMessage";

	/**
	 * Only logs, whereas Unity calls method on the GameObject named obj.
	 */
	public static void UnitySendMessage(String obj, String method, String arg) {
		Log.i(TAG, obj + "." + method + ": " + arg);
	}
}
