/*
 * Turns each incoming GCM message into a notification that opens MainActivity, and forwards
 * registration changes to the Unity object "DeviceManager". onRegistered stores the new id in the
 * static GCMID and sends it through SetToken; onUnregistered sends an empty token but leaves GCMID
 * unchanged. Notification content comes from the GCMTitle and GCMMessage extras.
 */
package com.quavovel.sdec;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.unity3d.player.UnityPlayer;

/**
 * {@link IntentService} responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
	public static final String LOG_TAG = "ProjectG_GCM";

	public static final String TITLE_KEY = "GCMTitle";

	public static final String MESSAGE_KEY = "GCMMessage";

	public static final String ALARM_KEY = "GCMAlarm";

	public static final String TICKER = "Notice";

	/**
	 * Set only in onRegistered; it stays null until a registration succeeds.
	 */
	public static String GCMID = null;

	public GCMIntentService() {
		// The sender ID from MainActivity is passed to the base service, which uses it when
		// registering with GCM.
		super(MainActivity.SENDER_ID);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d(LOG_TAG, "onError : " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		String strTitle = intent.getStringExtra(TITLE_KEY);
		String strMessage = intent.getStringExtra(MESSAGE_KEY);

		Log.d(LOG_TAG, String.format("onMessage %s, %s", strTitle, strMessage));

		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A non-negative int taken from the current time serves as both request code and
		// notification id, so each message gets its own notification.
		int requestID = (int) System.currentTimeMillis();
		requestID = (requestID >= 0) ? requestID : -1 * requestID;
		PendingIntent pIntent = PendingIntent.getActivity(context,
				requestID, notificationIntent, 0);

		Resources res = this.getResources();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		Notification notification;

		// The icon is resolved by name inside MainActivity.PackegeName rather than through an R
		// field.
		int iconId = res.getIdentifier(MainActivity.PackegeName
				+ ":drawable/app_icon", null, null);

		notification = builder.setContentTitle(strTitle)
				.setContentText(strMessage)
				.setSmallIcon(iconId) // app_icon
				.setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true)
				.setContentIntent(pIntent).build();

		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(requestID, notification);
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d(LOG_TAG, "onRegistered : " + regId);

		GCMID = regId;
		UnityPlayer.UnitySendMessage("DeviceManager", "SetToken", GCMID);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.d(LOG_TAG, "onUnregistered : " + regId);

		// An empty token is sent to the same Unity method as the registration id.
		UnityPlayer.UnitySendMessage("DeviceManager", "SetToken", "");
	}
}
