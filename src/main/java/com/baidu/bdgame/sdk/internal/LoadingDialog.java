/*
 * Wraps a ProgressDialog in two calls: showLoading sets the message and shows it, and
 * dismissLoading closes it.
 */
package com.baidu.bdgame.sdk.internal;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The dialog shown while the SDK waits for a server.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public void showLoading(String message) {
        setMessage(message);
        show();
    }

    public void dismissLoading() {
        // The check makes a second dismissLoading, or one made before showLoading, do nothing.
        if (isShowing()) {
            dismiss();
        }
    }

}
