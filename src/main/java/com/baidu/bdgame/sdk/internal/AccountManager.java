/*
 * Keeps one process-wide holder of the logged-in account: login code stores it with setLoginUser,
 * MobileBindManager and other readers fetch it with getLoginUser, and onSessionExpired clears it
 * so later readers see no account.
 */
package com.baidu.bdgame.sdk.internal;

import android.content.Context;

/**
 * Holds the account that the SDK's login has logged in.
 */
public class AccountManager {

    private static final AccountManager INSTANCE = new AccountManager();

    /**
     * Null until setLoginUser is called, and null again after onSessionExpired.
     */
    private UserAccount loginUser;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public UserAccount getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(UserAccount loginUser) {
        this.loginUser = loginUser;
    }

    /**
     * The passport no longer knows the account's session: the account is logged out.
     */
    public void onSessionExpired(Context context, TokenInfo tokenInfo, String deviceId) {
        Logger.debug("BaiduPlatformSDK", "Session expired on " + deviceId + ", logged out: " + loginUser);
        loginUser = null;
    }

}
