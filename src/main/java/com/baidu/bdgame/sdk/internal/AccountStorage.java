/*
 * Reads and writes the SDK's own private preferences file, opened afresh on every call through
 * prefs. Real-name results are stored as text under the given key with auth_ in front, beside one
 * int for the required level, and each write is applied asynchronously.
 */
package com.baidu.bdgame.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences: cached real-name results by key, and the required level.
 */
public class AccountStorage {

    private static final String REQUIRED_AUTH_LEVEL = "required_auth_level";

    public static String loadAuthInfo(Context context, String key) {
        // Null when nothing was ever saved under that key.
        return prefs(context).getString("auth_" + key, null);
    }

    public static void saveAuthInfo(Context context, String key, String value) {
        prefs(context).edit().putString("auth_" + key, value).apply();
    }

    public static int getRequiredAuthLevel(Context context) {
        // Answers 0 while no level has been set.
        return prefs(context).getInt(REQUIRED_AUTH_LEVEL, 0);
    }

    public static void setRequiredAuthLevel(Context context, int level) {
        prefs(context).edit().putInt(REQUIRED_AUTH_LEVEL, level).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("bdp_sdk", Context.MODE_PRIVATE);
    }

}
