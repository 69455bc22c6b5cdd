/*
 * Drives LoginAuthController through the real-name login under Robolectric, against a
 * RealNameServer serving at the bdp_auth_server_url address. setUp turns on all three switches,
 * requires level 1 and logs in an account with a bound mobile, a valid token and no BDUSS. Each
 * test changes one of these and reads what LoginCallback got. The helpers wait through
 * LoginExample.runUntil, because server answers arrive from other threads. setUp resets the shared
 * switches and the login account before every test.
 */
package com.baidu.bdgame.sdk.internal;

import android.content.DialogInterface;

import com.baidu.sapi2.SapiAccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import realname.RealNameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginAuthControllerTest {

    private LoginExample.HostActivity host;

    private RealNameServer server;

    private LoginAuthController controller;

    private UserAccount account;

    /** What LoginCallback got, null while it got nothing. */
    private Boolean loggedin;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(LoginExample.HostActivity.class).setup().get();
        // Created before any login so that the controller's queries get answers; tearDown stops
        // it.
        server = new RealNameServer(ResourceUtil.getString(host, "bdp_auth_server_url"));
        LoginStateManager.getInstance().setAuthOnLogin(true);
        LoginStateManager.getInstance().setRealNameAuthOpen(true);
        LoginStateManager.getInstance().setAuthRequired(true);
        // A cached or returned result must reach this level. One test raises it to 2 so that the
        // cached level-1 result no longer passes.
        AccountStorage.setRequiredAuthLevel(host, 1);
        // uid 10001, empty BDUSS, mobile bound and token state 1: the account that goes straight
        // to the real-name check.
        login(new UserAccount("10001", "", true, new TokenInfo(1)));
        controller = new LoginAuthController(host, result -> loggedin = result);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void login(UserAccount user) {
        account = user;
        // Also sets the AccountManager singleton, where the controller and MobileBindManager look
        // the account up; passing null logs out.
        AccountManager.getInstance().setLoginUser(user);
    }

    /** Waits for what LoginCallback gets, and takes it. */
    private boolean loginResult() throws Exception {
        // Pumps the main looper so that callbacks posted from the server threads run, and gives up
        // after five seconds.
        LoginExample.runUntil(() -> loggedin != null);
        boolean result = loggedin;
        loggedin = null;
        return result;
    }

    private VerifyPage verifyPage() throws Exception {
        LoginExample.runUntil(() -> host.shownPage() instanceof VerifyPage);
        return (VerifyPage) host.shownPage();
    }

    /** Waits for the bind dialog that asks to bind a mobile, and presses its button. */
    private void pressBindButton() throws Exception {
        // The controller's bind prompt is a ConfirmDialog; the assert checks that its button text
        // is the bdp_account_authenticate_bind_btn string.
        LoginExample.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(ResourceUtil.getString(host, "bdp_account_authenticate_bind_btn"), dialog.button.getText());
        dialog.button.performClick();
    }

    @Test
    public void switchesAndAccountDecideBeforeAnyCheck() throws Exception {
        // With authOnLogin off, login succeeds without any check.
        LoginStateManager.getInstance().setAuthOnLogin(false);
        controller.login();
        assertTrue(loginResult());

        LoginStateManager.getInstance().setAuthOnLogin(true);
        // With realNameAuthOpen off, login also succeeds.
        LoginStateManager.getInstance().setRealNameAuthOpen(false);
        controller.login();
        assertTrue(loginResult());

        LoginStateManager.getInstance().setRealNameAuthOpen(true);
        // With both switches on and no account logged in, login fails while authRequired holds and
        // succeeds once it is off.
        login(null);
        controller.login();
        assertFalse(loginResult());
        LoginStateManager.getInstance().setAuthRequired(false);
        controller.login();
        assertTrue(loginResult());
    }

    @Test
    public void cachedResultAtTheRequiredLevelPassesWithoutTheServer() throws Exception {
        // Stopping the server first shows that a cached result with status "1" and level 1 is
        // enough on its own.
        server.stop();
        AccountStorage.saveAuthInfo(host, "10001", "{\"status\":\"1\",\"level\":1,\"userKey\":\"10001\"}");
        controller.login();
        assertTrue(loginResult());

        // Below the required level the server is asked, and one that can't be reached fails.
        AccountStorage.setRequiredAuthLevel(host, 2);
        controller.login();
        assertFalse(loginResult());
    }

    @Test
    public void authenticatedAnswerFromTheServerIsCachedAndPasses() throws Exception {
        // A one-element array, so that the lambda can record the answer.
        final Boolean[] submitted = new Boolean[1];
        // Submitting straight to the server leaves the cache empty, so the controller has to query
        // the server and cache its answer.
        AuthApi.submitAuthInfo(host, "10001", "110101199003074514", "Zhang San",
                (resultCode, msg, result) -> submitted[0] = resultCode == 0);
        LoginExample.runUntil(() -> submitted[0] != null);
        assertNull(AccountStorage.loadAuthInfo(host, account.getCacheKey()));
        controller.login();
        assertTrue(loginResult());
        // The status "1" returned by the server is now cached under the uid.
        assertEquals("1", AuthInfo.parse(AccountStorage.loadAuthInfo(host, account.getCacheKey())).getAuthStatus());
    }

    @Test
    public void verifiedPageIsSubmittedCachedAndCompletes() throws Exception {
        controller.login();
        VerifyPage page = verifyPage();
        page.canlIdInput.setText("110101199003074514");
        page.rawDataInput.setText("Zhang San");
        page.verifyButton.performClick();
        // A successful submit replaces VerifyPage with BindPage. The result is cached before Done
        // is pressed, and LoginCallback stays unanswered until then.
        LoginExample.runUntil(() -> host.shownPage() instanceof BindPage);
        assertEquals(1, AuthInfo.parse(AccountStorage.loadAuthInfo(host, account.getCacheKey())).getAuthLevel());
        assertNull(loggedin);
        ((BindPage) host.shownPage()).completeButton.performClick();
        // performClick runs synchronously, so loggedin is set without waiting.
        assertTrue(loggedin);
    }

    @Test
    public void failedSubmitShowsItsMessageAndCancelFails() throws Exception {
        controller.login();
        VerifyPage page = verifyPage();
        // With both inputs empty, the submit fails with that toast and the login stays open, so
        // the user can retry or cancel.
        page.verifyButton.performClick();
        LoginExample.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Both values are needed for real-name authentication", ShadowToast.getTextOfLatestToast());
        assertNull(loggedin);
        page.cancelButton.performClick();
        // Cancel reports false at once.
        assertFalse(loggedin);
    }

    @Test
    public void unboundAccountWithAnInvalidTokenShowsAToastAndFails() throws Exception {
        // An unbound mobile with token state 0 fails with the bdp_error_token_invalid toast
        // instead of the bind prompt.
        login(new UserAccount("10002", "", false, new TokenInfo(0)));
        controller.login();
        LoginExample.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(ResourceUtil.getString(host, "bdp_error_token_invalid"), ShadowToast.getTextOfLatestToast());
        assertFalse(loggedin);
    }

    @Test
    public void unboundAccountBindsItsMobileBeforeTheVerifyPage() throws Exception {
        login(new UserAccount("10002", "", false, new TokenInfo(1)));
        controller.login();
        // The bind prompt leads to MobileBindManager's AlertDialog. Bind marks the account bound,
        // and the flow moves on to VerifyPage.
        pressBindButton();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        verifyPage();
        assertTrue(account.isMobileBound());

        login(new UserAccount("10003", "", false, new TokenInfo(1)));
        controller.login();
        pressBindButton();
        // Cancel in the phone dialog ends the login with false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(loginResult());
    }

    @Test
    public void bindThatCannotStartFails() throws Exception {
        // Logging out while the bind prompt is open makes startBindMobile return false, which
        // fails the login.
        login(new UserAccount("10002", "", false, null));
        controller.login();
        LoginExample.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        login(null);
        pressBindButton();
        assertFalse(loginResult());
    }

    @Test
    public void passportDecidesForAnAccountWithABduss() throws Exception {
        // One passport session has a masked phone and the other has none; the logged-in account's
        // BDUSS picks which one the controller consults.
        SapiAccountManager.getInstance().getAccountService().addSession("bduss-bound", "138****0000");
        SapiAccountManager.getInstance().getAccountService().addSession("bduss-unbound", "");
        // The passport reports a phone, so the account is marked bound even though it was built
        // unbound, and it goes straight to VerifyPage.
        login(new UserAccount("10004", "bduss-bound", false, new TokenInfo(1)));
        controller.login();
        verifyPage();
        assertTrue(account.isMobileBound());

        // A session without a phone turns the bound flag off and brings up the bind prompt.
        login(new UserAccount("10005", "bduss-unbound", true, new TokenInfo(1)));
        controller.login();
        LoginExample.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertFalse(account.isMobileBound());

        // A BDUSS the passport has no session for fails the login and clears the logged-in
        // account.
        login(new UserAccount("10006", "bduss-expired", true, new TokenInfo(1)));
        controller.login();
        assertFalse(loginResult());
        assertNull(AccountManager.getInstance().getLoginUser());
    }

    @Test
    public void reloginReadsTheSwitchTheOtherWay() throws Exception {
        // With authOnLogin on, relogin succeeds directly. With it off and no account logged in,
        // relogin fails, the opposite of how login reads the switch.
        controller.relogin();
        assertTrue(loginResult());

        LoginStateManager.getInstance().setAuthOnLogin(false);
        login(null);
        controller.relogin();
        assertFalse(loginResult());
    }
}
