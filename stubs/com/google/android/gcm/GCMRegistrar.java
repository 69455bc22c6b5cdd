package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

/**
 * Stand-in for the GCM client library; push runs on Google's servers, which are not rebuilt here.
 * A registration id is made on this device and kept in the app's SharedPreferences; register and
 * unregister hand their result to the app's GCMIntentService, as the push service does.
 */
public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	public static void checkDevice(Context context) {
		// Only the API level is checked; the library also requires the com.google.android.gsf
		// package.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Push needs API level 8, this device has "
					+ Build.VERSION.SDK_INT);
		}
	}

	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("The manifest does not declare " + permission);
		}
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(EXTRA_REGISTRATION_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		// The id is a random UUID made on the device, whereas GCM's servers issue it and deliver
		// it later.
		String regId = UUID.randomUUID().toString();
		prefs(context).edit().putString(EXTRA_REGISTRATION_ID, regId).commit();
		deliver(context, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, regId));
	}

	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		prefs(context).edit().remove(EXTRA_REGISTRATION_ID).commit();
		deliver(context, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, regId));
	}

	private static void deliver(Context context, Intent intent) {
		context.startService(intent.setClassName(context, context.getPackageName() + ".GCMIntentService"));
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
	}
}
