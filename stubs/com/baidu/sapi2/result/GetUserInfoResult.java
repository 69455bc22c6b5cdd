package com.baidu.sapi2.result;

/**
 * Stand-in for the passport SDK's user info result (a sign-in service, not rebuilt here).
 */
public class GetUserInfoResult {

	public String secureMobile;

	@Override
	public String toString() {
		return "GetUserInfoResult{secureMobile=" + secureMobile + "}";
	}
}
