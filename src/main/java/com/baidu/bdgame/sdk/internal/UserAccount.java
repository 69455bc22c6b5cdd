/*
 * Describes a logged-in account. The uid, the passport session and the token are fixed at
 * construction, while the mobile-bound flag changes once binding completes. The uid is also the
 * key of the account's cached real-name result in AccountStorage.
 */
package com.baidu.bdgame.sdk.internal;

/**
 * A logged-in account. Its BDUSS is the passport session, empty where the login had none.
 */
public class UserAccount {

    private final String uid;

    private final String bduss;

    private final TokenInfo tokenInfo;

    /**
     * The only mutable field; MobileBindManager sets it to true once a number is confirmed.
     */
    private boolean mobileBound;

    public UserAccount(String uid, String bduss, boolean mobileBound, TokenInfo tokenInfo) {
        this.uid = uid;
        this.bduss = bduss;
        this.mobileBound = mobileBound;
        this.tokenInfo = tokenInfo;
    }

    public String getUid() {
        return uid;
    }

    public String getBduss() {
        return bduss;
    }

    public boolean isMobileBound() {
        return mobileBound;
    }

    public void setMobileBound(boolean mobileBound) {
        this.mobileBound = mobileBound;
    }

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    /**
     * The key of this account's cached real-name result: the uid, which the real-name server
     * answers as the result's user key.
     */
    public String getCacheKey() {
        return uid;
    }

    @Override
    public String toString() {
        // The session is left out, so logging an account never writes its BDUSS.
        return "UserAccount{uid=" + uid + ", mobileBound=" + mobileBound + "}";
    }

}
