package com.snowfish.cn.ganga.helper;

/**
 * Stand-in for the channel SDK's init listener (the SDK is not rebuilt here).
 */
public interface SFOnlineInitListener {

	void onResponse(String status, String msg);
}
