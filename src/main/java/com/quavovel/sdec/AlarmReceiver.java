/*
 * Posts a notification built from the GCMTitle and GCMMessage extras of a received broadcast,
 * unless the static m_IsForeground flag is set or a request for a check file on a server succeeds.
 * The request runs inside onReceive itself, so the receiver first relaxes StrictMode. A
 * notification is shown only when the server answers with a status other than 200; a network
 * exception ends the call without one.
 */
package com.quavovel.sdec;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Public static flag that other code can set; while true, onReceive only logs.
	 */
	public static boolean m_IsForeground = false;

	public static String m_strPackageName = "com.quavovel.sdec";

	@Override
	public void onReceive(Context context, Intent intent) {

		// onReceive runs on the main thread, where StrictMode's default policy rejects network
		// access, so all checks are permitted before the HTTP request below.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
			Log.d("ProjectG_GCM", "onReceive StrictMode.setThreadPolicy(policy)");
		}

		Log.d("ProjectG_GCM", "onReceive");

		String strTitle = intent.getStringExtra("GCMTitle");
		String strMessage = intent.getStringExtra("GCMMessage");
		Log.d("ProjectG_GCM", String.format("onReceive %s, %s", strTitle,
				strMessage));

		if (m_IsForeground == true) {
			Log.d("ProjectG_GCM", "m_IsForeground is true");
		} else {

			URL url;
			HttpURLConnection urlConnection = null;
			try {
				url = new URL(
						"http://login.example:8080/servercheck.txt");

				urlConnection = (HttpURLConnection) url
						.openConnection();
				// Bounded so that a slow server can't hold the main thread past Android's limit.
				urlConnection.setConnectTimeout(3000);
				urlConnection.setReadTimeout(3000);
				int responseCode = urlConnection.getResponseCode();
				Log.d("ProjectG_GCM", "getResponseCode");
				// A 200 answer ends the call without a notification; any other status falls
				// through to build one.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					Log.d("ProjectG_GCM", "Http Exist File1");
					urlConnection.disconnect();
					return;
				} else {
					Log.d("ProjectG_GCM", "Http Not Exist File1");
				}
				urlConnection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("ProjectG_GCM", "Http Not Exist File2 " + e.getMessage());
				Log.d("ProjectG_GCM", "Http Not Exist File3 " + e.toString());
				Log.d("ProjectG_GCM", "Http Not Exist File4");
				if (urlConnection != null) {
					urlConnection.disconnect();
				}

				// Any failure to connect or read also ends the call without a notification.
				return;
			}

			Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The current time cut to an int and made non-negative serves as both the
			// PendingIntent request code and the notification id, so later notifications do not
			// replace earlier ones.
			int requestID = (int) System.currentTimeMillis();
			requestID = (requestID >= 0) ? requestID : -1 * requestID;
			PendingIntent pIntent = PendingIntent.getActivity(context,
					requestID, notificationIntent, 0);

			Resources res = context.getResources();

			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);

			Notification notification;

			// The icon is looked up by resource name inside the m_strPackageName package instead
			// of through a compiled R field.
			int iconId = res.getIdentifier(m_strPackageName
					+ ":drawable/app_icon", null, null);

			notification = builder.setContentTitle(strTitle)
					.setContentText(strMessage)
					.setSmallIcon(iconId) // app_icon
					.setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true)
					.setContentIntent(pIntent).build();

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(requestID, notification);
		}
	}
}
