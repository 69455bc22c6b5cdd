/*
 * Runs the whole real-name login once as a test and prints each stage. It sets the switches, the
 * level and the account as a caller would, starts LoginAuthController, fills in and submits
 * VerifyPage, then completes BindPage. HostActivity is the SdkHost that LoginAuthControllerTest
 * also uses, and runUntil is the shared wait that pumps the main looper while server answers come
 * in on other threads.
 */
package com.baidu.bdgame.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import realname.RealNameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK example: plays the SDK's caller after its login, with Robolectric as Android and the
 * real-name server's stand-in on this machine. It fills the real-name page in, completes the
 * result page and prints what LoginCallback got.
 * Run: mvn -B test -Dtest=LoginExample
 */
@RunWith(RobolectricTestRunner.class)
public class LoginExample {

    /** The caller's Activity: the SdkHost that shows the SDK's pages. */
    public static class HostActivity extends Activity implements SdkHost {

        @Override
        public Context getContext() {
            return this;
        }

        @Override
        public void showPage(View page, Bundle args) {
            // showPage and replacePage both set the content view, so each new page replaces the
            // last one and shownPage sees only the newest; args are not used.
            setContentView(page);
        }

        @Override
        public void replacePage(View page, Bundle args) {
            setContentView(page);
        }

        View shownPage() {
            // The first child of the content frame is the view that was given to setContentView.
            return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
    }

    /** Runs Android's main loop until done holds, while the servers answer. */
    static void runUntil(Callable<Boolean> done) throws Exception {
        // The five-second limit counts from the first call. The condition is checked before each
        // wait, so a condition that is already true returns at once.
        long end = System.currentTimeMillis() + 5000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            // idle runs the tasks already posted to the main looper, including the callbacks
            // posted by AuthApi's worker threads; the sleep gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        final HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        RealNameServer server = new RealNameServer(ResourceUtil.getString(host, "bdp_auth_server_url"));
        try {
            LoginStateManager.getInstance().setAuthOnLogin(true);
            LoginStateManager.getInstance().setRealNameAuthOpen(true);
            LoginStateManager.getInstance().setAuthRequired(true);
            AccountStorage.setRequiredAuthLevel(host, 1);
            AccountManager.getInstance().setLoginUser(new UserAccount("10001", "", true, new TokenInfo(1)));
            final Boolean[] loggedin = new Boolean[1];
            // A one-element array, so that the lambda can store the result.
            new LoginAuthController(host, result -> loggedin[0] = result).login();

            runUntil(() -> host.shownPage() instanceof VerifyPage);
            VerifyPage verifyPage = (VerifyPage) host.shownPage();
            System.out.println("VerifyPage shown");
            verifyPage.canlIdInput.setText("110101199003074514");
            verifyPage.rawDataInput.setText("Zhang San");
            verifyPage.verifyButton.performClick();

            runUntil(() -> host.shownPage() instanceof BindPage);
            // The server's answer is already cached under uid 10001 before Done is pressed.
            System.out.println("BindPage shown, cached: " + AccountStorage.loadAuthInfo(host, "10001"));
            ((BindPage) host.shownPage()).completeButton.performClick();
            System.out.println("LoginCallback got: " + loggedin[0]);
        } finally {
            // Runs even when a wait times out, so the server is always stopped.
            server.stop();
        }
    }
}
