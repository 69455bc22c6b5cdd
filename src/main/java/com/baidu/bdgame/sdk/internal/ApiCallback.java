/*
 * Carries one answer of an asynchronous SDK call back to its caller, with the code first.
 */
package com.baidu.bdgame.sdk.internal;

/**
 * The answer to a call of the SDK: resultCode 0 and the result, or a non-zero code and a message.
 */
public interface ApiCallback<T> {

    void onResult(int resultCode, String msg, T result);

}
