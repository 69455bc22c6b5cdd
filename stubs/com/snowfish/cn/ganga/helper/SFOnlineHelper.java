package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.util.Log;

import com.snowfish.cn.ganga.base.IUtils;

/**
 * Stand-in for the channel SDK's entry point; the SDK is a sign-in and payment service and is not
 * rebuilt here. Init succeeds when the manifest gives a channel id; each lifecycle call is logged
 * under the tag "SFOnlineHelper", so that a run sees it reach the SDK.
 */
public class SFOnlineHelper {

	public static final String TAG = "SFOnlineHelper";

	/**
	 * Only checks for a channel id and answers at once, where the SDK initializes its channel
	 * first.
	 */
	public static void onCreate(Activity activity, SFOnlineInitListener listener) {
		boolean hasChannel = !IUtils.NO_CHANNEL.equals(IUtils.getChannelId(activity));
		listener.onResponse(hasChannel ? "success" : "fail", hasChannel ? "" : "no channel id");
	}

	public static void onCreate(Activity activity) {
		Log.i(TAG, "onCreate");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public static void onRestart(Activity activity) {
		Log.i(TAG, "onRestart");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}
}
