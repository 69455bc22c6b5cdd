package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.GetUserInfoResult;

/**
 * Stand-in for the passport SDK's user info callback (a sign-in service, not rebuilt here).
 */
public interface GetUserInfoCallback {

	void onStart();

	void onFinish();

	void onSuccess(GetUserInfoResult result);

	void onFailure(GetUserInfoResult result);

	void onBdussExpired(GetUserInfoResult result);
}
