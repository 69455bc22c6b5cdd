/*
 * Builds a device label by joining the maker, the model and the build id with slashes.
 */
package com.baidu.bdgame.sdk.internal;

import android.os.Build;

public class DeviceInfo {

    /** The device's maker, model and build. */
    public static String getDeviceId() {
        return Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.ID;
    }

}
