/*
 * Holds three process-wide switches in one shared instance. The caller sets them, and the login
 * flow reads them to decide whether real-name authentication runs. Nothing here persists them, so
 * they start as false in every new process.
 */
package com.baidu.bdgame.sdk.internal;

/**
 * The SDK's login switches, as its caller sets them; all are off until set.
 */
public class LoginStateManager {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final LoginStateManager INSTANCE = new LoginStateManager();

    private boolean authOnLogin;

    private boolean realNameAuthOpen;

    private boolean authRequired;

    public static LoginStateManager getInstance() {
        return INSTANCE;
    }

    public boolean isAuthOnLogin() {
        return authOnLogin;
    }

    public void setAuthOnLogin(boolean authOnLogin) {
        this.authOnLogin = authOnLogin;
    }

    public boolean isRealNameAuthOpen() {
        return realNameAuthOpen;
    }

    public void setRealNameAuthOpen(boolean realNameAuthOpen) {
        this.realNameAuthOpen = realNameAuthOpen;
    }

    public boolean isAuthRequired() {
        return authRequired;
    }

    public void setAuthRequired(boolean authRequired) {
        this.authRequired = authRequired;
    }

}
