/*
 * Decides whether the logged-in account passes real-name authentication and reports the outcome to
 * one LoginCallback. login and relogin either report success at once or enter checkRealNameAuth,
 * which accepts a cached AuthInfo or asks the server through verifyAccount. An account that is not
 * yet authenticated goes through mobile binding (a confirm dialog, then MobileBindManager) to
 * VerifyPage, whose data submitVerification sends to the server; finishAuthentication saves the
 * answer and shows BindPage to end the flow. Each step continues inside an asynchronous callback,
 * and the shared loadingDialog is shown before a server query and dismissed in that query's
 * callback. Results reach the caller only through notifyCallback.
 */
package com.baidu.bdgame.sdk.internal;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.result.GetUserInfoResult;

public class LoginAuthController {

    public interface LoginCallback {

        void onLoginResult(boolean loggedin);

    }

    SdkHost platform;

    LoadingDialog loadingDialog;

    private LoginCallback callback;

    /**
     * The loading dialog is built once from the host context and reused by verifyAccount and
     * processAccount.
     */
    public LoginAuthController(SdkHost platform, LoginCallback callback) {
        this.platform = platform;
        this.callback = callback;
        loadingDialog = new LoadingDialog(platform.getContext());
    }

    /**
     * Reports success at once when isAuthOnLogin is false and only checks authentication when it
     * is true.
     */
    public void login() {
        if (!LoginStateManager.getInstance().isAuthOnLogin()) {
            notifyCallback(true);
        } else {
            checkRealNameAuth();
        }
    }

    /**
     * Uses the opposite test to login: success at once when isAuthOnLogin is true, and the full
     * check when it is false.
     */
    public void relogin() {
        if (LoginStateManager.getInstance().isAuthOnLogin()) {
            notifyCallback(true);
        } else {
            checkRealNameAuth();
        }
    }

    /**
     * Three outcomes: real-name auth switched off gives success, no logged-in account gives
     * failure, and otherwise the cached auth info is tested before any network call.
     */
    private void checkRealNameAuth() {
        if (LoginStateManager.getInstance().isRealNameAuthOpen()) {
            final UserAccount account = AccountManager.getInstance().getLoginUser();
            Logger.debug("BaiduPlatformSDK", "LoginUser: " + account);
            if (account != null) {
                // Cached authentication state of this account
                AuthInfo authInfo = AuthInfo.parse(AccountStorage.loadAuthInfo(platform.getContext(),
                        account.getCacheKey()));
                Logger.debug("BaiduPlatformSDK", "AuthenticateUserInfo: " + authInfo);
                // The cache is accepted only when it parses, its status is not "0" and its level
                // reaches the required one; for example, a cached level 2 against a required level
                // 3 falls through to a server query.
                if (authInfo != null && !"0".equals(authInfo.getAuthStatus())
                        && authInfo.getAuthLevel() >= AccountStorage.getRequiredAuthLevel(platform.getContext())) {
                    notifyCallback(true);
                } else {
                    verifyAccount(account);
                }
            } else {
                // No logged-in account
                notifyCallback(false);
            }
        } else {
            // Real-name authentication is off, report success directly
            Logger.debug("BaiduPlatformSDK", "realNameAuthOpen: " + LoginStateManager.getInstance().isRealNameAuthOpen());
            notifyCallback(true);
        }
    }

    /**
     * The loading dialog stays up until the server answers; a nonzero result code or a null
     * AuthInfo is reported as failure.
     */
    private void verifyAccount(final UserAccount account) {
        loadingDialog.showLoading(null);
        AuthApi.queryAuthInfo(platform.getContext(), account.getUid(), new ApiCallback<AuthInfo>() {

            @Override
            public void onResult(int resultCode, String msg, AuthInfo result) {
                loadingDialog.dismissLoading();
                if (resultCode == 0 && result != null) {
                    // A status of "0" means not authenticated, the same test as the cache check,
                    // so the account goes on to binding and verification with the phone returned
                    // by the server.
                    if ("0".equals(result.getAuthStatus())) {
                        processAccount(account,
                                result.getPhone());
                    } else {
                        // Stores the server's answer under its user key so that a later check can
                        // be decided from storage without a query.
                        AccountStorage.saveAuthInfo(platform.getContext(), result.getUserKey(), result.serialize());
                        notifyCallback(true);
                    }
                } else {
                    notifyCallback(false);
                }
            }

        });
    }

    /**
     * Decides whether the account already has a bound mobile: from the local flag when there is no
     * BDUSS, or from a SAPI user-info query when there is one. A bound mobile leads straight to
     * the verify page, and an unbound one to the bind dialog.
     */
    private void processAccount(final UserAccount account, final String mobile) {
        if (account != null) {
            if (TextUtils.isEmpty(account.getBduss())) {
                // Without a BDUSS the mobile binding state comes from the local account
                if (account.isMobileBound()) {
                    openVerifyPage(account.getUid(),
                            mobile);
                } else {
                    // First check the registration status of the token
                    TokenInfo tokenInfo = account.getTokenInfo();
                    // A token with registration state 0 shows a toast and reports failure.
                    if (tokenInfo != null
                            && tokenInfo.getRegState() == 0) {
                        ToastUtil.show(platform.getContext(),
                                ResourceUtil.getString(platform.getContext(), "bdp_error_token_invalid"));
                        notifyCallback(false);
                    } else {
                        showBindDialog(account, mobile);
                    }
                }
            } else {
                // With a BDUSS, the binding state is read from the account service and written
                // back into the account through setMobileBound.
                BaseSapiTask task = new BaseSapiTask(platform.getContext()) {

                    @Override
                    protected void onError(Context context, int errorCode, String errorMsg) {
                        loadingDialog.dismissLoading();
                        ToastUtil.show(context, errorMsg);
                        notifyCallback(false);
                    }

                    @Override
                    protected void execute(Context context) {
                        SapiAccountManager.getInstance().getAccountService()
                                .getUserInfo(new GetUserInfoCallback() {

                                    // Set only when onSuccess gets a non-null result, so a null
                                    // result, onFailure or onBdussExpired leave it false, and
                                    // onFinish then reports failure.
                                    private boolean handled = false;

                                    @Override
                                    public void onFinish() {
                                        if (!handled) {
                                            notifyCallback(false);
                                        }
                                        loadingDialog.dismissLoading();
                                    }

                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onSuccess(GetUserInfoResult result) {
                                        Logger.debug("BaiduPlatformSDK", "GetUserInfoResult: " + result);
                                        if (result != null) {
                                            // A non-empty secureMobile counts as a bound mobile.
                                            if (!TextUtils.isEmpty(result.secureMobile)) {
                                                account.setMobileBound(true);
                                                openVerifyPage(account.getUid(),
                                                        mobile);
                                            } else {
                                                account.setMobileBound(false);
                                                showBindDialog(account, mobile);
                                            }
                                            handled = true;
                                        }
                                    }

                                    @Override
                                    public void onFailure(GetUserInfoResult result) {

                                    }

                                    @Override
                                    public void onBdussExpired(GetUserInfoResult result) {
                                        // Hands the expired session to AccountManager; handled
                                        // stays false, so onFinish still reports failure.
                                        AccountManager.getInstance().onSessionExpired(platform.getContext(),
                                                account.getTokenInfo(), DeviceInfo.getDeviceId());
                                    }
                                }, account.getBduss());
                    }
                };

                // Shown before the task runs; onError or onFinish dismisses it.
                loadingDialog.showLoading(null);
                AuthApi.runSapiTask(platform.getContext(), task);
            }
        } else {
            // login user exception
            notifyCallback(false);
        }
    }

    /**
     * The dialog cannot be cancelled, so its single button, which starts mobile binding, is the
     * only way out.
     */
    final void showBindDialog(final UserAccount account, final String mobile) {
        // bind mobile
        final ConfirmDialog dialog = new ConfirmDialog(
                platform.getContext());
        dialog.setMessage(ResourceUtil
                .getString(platform.getContext(), "bdp_account_authenticate_bind_content"));
        dialog.setButton(ResourceUtil.getString(platform.getContext(),
                "bdp_account_authenticate_bind_btn"),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ensureMobileBound(account,
                                mobile);
                    }
                }, ConfirmDialog.ButtonType.defualt);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void ensureMobileBound(final UserAccount account, final String mobile) {
        // A false return means binding never started and no callback will come, so failure is
        // reported here instead.
        boolean started = MobileBindManager.getInstance()
                .startBindMobile(platform.getContext(), new ApiCallback<Void>() {

                    @Override
                    public void onResult(int resultCode, String msg, Void result) {
                        if (resultCode == 0) {
                            openVerifyPage(account.getUid(),
                                    mobile);
                        } else {
                            notifyCallback(false);
                        }
                    }

                });
        if (!started) {
            notifyCallback(false);
        }
    }

    /**
     * Cancelling the page reports failure; submitted data goes to submitVerification together with
     * the account uid.
     */
    private void openVerifyPage(final String accountUid,
            final String needAuthPhone) {
        VerifyPage verifyPage = new VerifyPage(platform,
                needAuthPhone, new VerifyPage.VerifyListener() {

                    @Override
                    public void onVerify(String canlId, String rawData) {
                        submitVerification(
                                accountUid, canlId, rawData);
                    }

                    @Override
                    public void onCancel() {
                        notifyCallback(false);
                    }
                });
        platform.showPage(verifyPage, null);
    }

    private void submitVerification(String accountUid, String canlId,
            String rawData) {
        AuthApi.submitAuthInfo(platform.getContext(),
                accountUid, canlId,
                rawData, new ApiCallback<AuthInfo>() {

                    @Override
                    public void onResult(int resultCode, String msg, AuthInfo result) {
                        // A nonzero code only shows the server message as a toast.
                        if (resultCode == 0) {
                            finishAuthentication(result);
                        } else {
                            ToastUtil.show(platform.getContext(), msg);
                        }
                    }
                });
    }

    /**
     * Caches the new auth info for later checks, then replaces the verify page with BindPage;
     * success is reported only when BindPage calls onComplete.
     */
    private void finishAuthentication(AuthInfo authInfo) {
        AccountStorage.saveAuthInfo(platform.getContext(), authInfo.getUserKey(),
                authInfo.serialize());

        BindPage bindPage = new BindPage(platform,
                authInfo, new BindPage.BindListener() {

                    @Override
                    public void onComplete() {
                        notifyCallback(true);
                    }
                });
        platform.replacePage(bindPage, null);
    }

    private void notifyCallback(boolean success) {
        // Success always yields true. A failure still yields true when auth is not required, so
        // the caller sees false only when auth is required.
        boolean loggedin = success || !LoginStateManager.getInstance().isAuthRequired();
        callback.onLoginResult(loggedin);
    }

}
