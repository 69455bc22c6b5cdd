/*
 * Wraps a parsed JSON object as a real-name result. parse builds one from the text the server
 * answers or the cache holds, the getters read its fields with defaults, and serialize gives the
 * text back for saving.
 */
package com.baidu.bdgame.sdk.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A real-name result, in the JSON form that both the cache and the real-name server use:
 * {"status": "0" when not authenticated, "level": int, "phone": string, "userKey": string}.
 */
public class AuthInfo {

    private final JSONObject json;

    private AuthInfo(JSONObject json) {
        this.json = json;
    }

    /** Null for null or unreadable text. */
    public static AuthInfo parse(String text) {
        try {
            return text == null ? null : new AuthInfo(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }

    public String serialize() {
        return json.toString();
    }

    public String getAuthStatus() {
        // A missing status reads as "0", that is, not authenticated.
        return json.optString("status", "0");
    }

    public int getAuthLevel() {
        // A missing or non-numeric level reads as 0.
        return json.optInt("level");
    }

    public String getPhone() {
        // optString gives empty text when the field is missing.
        return json.optString("phone");
    }

    public String getUserKey() {
        return json.optString("userKey");
    }

    @Override
    public String toString() {
        return serialize();
    }

}
