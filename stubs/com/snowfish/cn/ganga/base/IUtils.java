package com.snowfish.cn.ganga.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the channel SDK's utilities; the SDK is a sign-in and payment service and is not
 * rebuilt here. The channel id is the application's "channel" meta-data in the manifest.
 */
public class IUtils {

	/** Answered where no channel id is set. */
	public static final String NO_CHANNEL = "{SNOWFISH-NO-CHANNEL}";

	public static String getChannelId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("channel") != null) {
				return info.metaData.get("channel").toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return NO_CHANNEL;
	}
}
