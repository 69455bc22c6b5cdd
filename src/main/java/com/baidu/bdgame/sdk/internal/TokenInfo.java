/*
 * Holds one int fixed at construction, the registration state, which getRegState reads.
 */
package com.baidu.bdgame.sdk.internal;

/**
 * The login token of an account.
 */
public class TokenInfo {

    private final int regState;

    public TokenInfo(int regState) {
        this.regState = regState;
    }

    /** The token's registration state; 0 means the token is not valid. */
    public int getRegState() {
        return regState;
    }

}
