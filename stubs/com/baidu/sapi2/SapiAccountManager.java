package com.baidu.sapi2;

import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.result.GetUserInfoResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the passport SDK, a sign-in service that is not rebuilt here. It knows only the
 * sessions that its caller gives it with addSession: a BDUSS and the secure mobile bound to it.
 */
public class SapiAccountManager {

	private static final SapiAccountManager INSTANCE = new SapiAccountManager();

	private final AccountService accountService = new AccountService();

	public static SapiAccountManager getInstance() {
		return INSTANCE;
	}

	public AccountService getAccountService() {
		return accountService;
	}

	public static class AccountService {

		private final Map<String, String> secureMobiles = new HashMap<String, String>();

		public void addSession(String bduss, String secureMobile) {
			secureMobiles.put(bduss, secureMobile);
		}

		/**
		 * Answers at once from the addSession map and never calls onFailure, while the SDK itself
		 * asks its server.
		 */
		public void getUserInfo(GetUserInfoCallback callback, String bduss) {
			callback.onStart();
			GetUserInfoResult result = new GetUserInfoResult();
			if (secureMobiles.containsKey(bduss)) {
				result.secureMobile = secureMobiles.get(bduss);
				callback.onSuccess(result);
			} else {
				callback.onBdussExpired(result);
			}
			callback.onFinish();
		}
	}
}
