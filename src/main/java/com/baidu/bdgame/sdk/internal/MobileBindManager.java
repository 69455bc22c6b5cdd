/*
 * Runs the mobile-binding step for the account that AccountManager holds as logged in.
 * startBindMobile shows a non-cancellable AlertDialog with a phone input, and each of its buttons
 * reports through the callback. The number entered is only logged; binding sets the account's
 * mobileBound flag.
 */
package com.baidu.bdgame.sdk.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

/**
 * Binds a mobile number to the logged-in account.
 */
public class MobileBindManager {

    private static final MobileBindManager INSTANCE = new MobileBindManager();

    public static MobileBindManager getInstance() {
        return INSTANCE;
    }

    /**
     * Asks for the mobile number in a dialog. Confirmed, the account is marked bound and 0 is
     * reported; cancelled, 1. Answers false, and reports nothing, where no account is logged in.
     */
    public boolean startBindMobile(Context context, final ApiCallback<Void> callback) {
        // The account is read when the dialog opens, so a later logout or a different login does
        // not change which account gets marked.
        final UserAccount account = AccountManager.getInstance().getLoginUser();
        if (account == null) {
            return false;
        }
        final EditText mobile = new EditText(context);
        mobile.setInputType(InputType.TYPE_CLASS_PHONE);
        mobile.setHint("Mobile number");
        // Because setCancelable(false) stops the back key and outside taps from closing the
        // dialog, the callback is answered only through its two buttons.
        new AlertDialog.Builder(context).setTitle("Bind mobile").setView(mobile).setCancelable(false)
                .setPositiveButton("Bind", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.debug("BaiduPlatformSDK", "Bound " + mobile.getText() + " to " + account);
                        account.setMobileBound(true);
                        callback.onResult(0, null, null);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(1, "Mobile binding cancelled", null);
                    }
                }).show();
        return true;
    }

}
