/*
 * Talks to the real-name server. queryAuthInfo and submitAuthInfo turn their arguments into name
 * and value pairs for post. post builds a JSON body, sends it from a new thread and hands the
 * parsed AuthInfo back through a main-looper Handler. runSapiTask runs a passport task
 * synchronously on the calling thread and turns a RuntimeException into the task's onError with
 * -1.
 */
package com.baidu.bdgame.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * The client of the real-name server, whose address is the string resource bdp_auth_server_url.
 * Each call posts JSON off the main thread and answers on the main thread: 0 and the AuthInfo, or
 * a non-zero code (the HTTP status, or -1) and a message.
 */
public class AuthApi {

    public static void queryAuthInfo(Context context, String uid, ApiCallback<AuthInfo> callback) {
        post(context, "/query", new String[] {"uid", uid}, callback);
    }

    public static void submitAuthInfo(Context context, String uid, String canlId, String rawData,
            ApiCallback<AuthInfo> callback) {
        post(context, "/submit", new String[] {"uid", uid, "canlId", canlId, "rawData", rawData}, callback);
    }

    /** Runs the task's execute, handing a failure to its onError. */
    public static void runSapiTask(Context context, BaseSapiTask task) {
        try {
            // Runs on the calling thread. Only a RuntimeException is turned into onError, and an
            // exception thrown by onError itself propagates to the caller.
            task.execute(context);
        } catch (RuntimeException e) {
            task.onError(context, -1, e.getMessage());
        }
    }

    private static void post(Context context, String path, final String[] fields,
            final ApiCallback<AuthInfo> callback) {
        // Resolved on the calling thread before the worker starts, so a missing resource throws to
        // post's caller and the callback is never called.
        final String url = ResourceUtil.getString(context, "bdp_auth_server_url") + path;
        // Bound to the main looper so that the callback runs on the main thread, whichever thread
        // called post.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {

            @Override
            public void run() {
                int code;
                String msg;
                AuthInfo info = null;
                try {
                    JSONObject request = new JSONObject();
                    // fields alternates names and values, so its length must be even; for example
                    // {"uid", "10001"} becomes {"uid":"10001"}.
                    for (int i = 0; i < fields.length; i += 2) {
                        request.put(fields[i], fields[i + 1]);
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = connection.getOutputStream();
                    out.write(request.toString().getBytes("UTF-8"));
                    out.close();
                    // getResponseCode sends the request and waits for the status.
                    code = connection.getResponseCode();
                    // The \A delimiter makes next() return the whole body as one token. An empty
                    // body throws instead and lands in the catch as -1. For a status other than
                    // 200 the error stream is read, so msg carries the server's error text.
                    msg = new Scanner(code == HttpURLConnection.HTTP_OK ? connection.getInputStream()
                            : connection.getErrorStream(), "UTF-8").useDelimiter("\\A").next();
                    connection.disconnect();
                    if (code == HttpURLConnection.HTTP_OK) {
                        info = AuthInfo.parse(msg);
                        // A 200 whose body is not JSON is reported as -1, with the body as the
                        // message.
                        code = info == null ? -1 : 0;
                    }
                } catch (Exception e) {
                    // Any failure, from an unreachable host to a body that can't be read, ends as
                    // -1 with the exception's message, which may be null.
                    code = -1;
                    msg = e.getMessage();
                }
                final int resultCode = code;
                final String resultMsg = msg;
                final AuthInfo result = info;
                // Every path reaches this single post, so each call of post answers its callback
                // once, on the main thread.
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.onResult(resultCode, resultMsg, result);
                    }
                });
            }
        }).start();
    }

}
