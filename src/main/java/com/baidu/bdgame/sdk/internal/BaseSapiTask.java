/*
 * Declares the two hooks that AuthApi.runSapiTask calls: execute for the work, and onError when
 * that work throws a RuntimeException.
 */
package com.baidu.bdgame.sdk.internal;

import android.content.Context;

/**
 * A call to the passport SDK, run by AuthApi.runSapiTask.
 */
public abstract class BaseSapiTask {

    public BaseSapiTask(Context context) {
    }

    protected abstract void execute(Context context);

    protected abstract void onError(Context context, int errorCode, String errorMsg);

}
