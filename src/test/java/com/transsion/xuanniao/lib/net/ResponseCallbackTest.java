/*
 * Sends real requests from a bare BaseActivity to the stub account server and checks how
 * ResponseCallback handles each outcome: an error answer, an expired access token, an unknown
 * refresh token, a failed refresh and an unreachable server. Every test shares the fixture built
 * in setUp, which is a started server holding one account plus one activity. Each request gets a
 * callback from callback() that records successes and retries in heard, so the list shows both
 * which path ran and in what order.
 */
package com.transsion.xuanniao.lib.net;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.TestHost;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.login.view.LoginActivity;
import com.transsion.xuanniao.lib.model.data.Account;
import com.transsion.xuanniao.lib.model.data.Login;
import com.transsion.xuanniao.lib.model.data.Verification;
import com.transsion.xuanniao.stub.AccountServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.account.prefs.AccountPrefs;
import app.api.account.AccountApi;
import app.api.account.VerificationApi;
import app.base.net.ResponseCallback;

/** The request plumbing under every screen: a screen's request with ResponseCallback's own failure handling. */
@RunWith(RobolectricTestRunner.class)
public class ResponseCallbackTest {
    /**
     * Holds the callback outcomes in arrival order, as "ok <phone>" or "retry"; tests that expect
     * only a toast assert that it stays empty.
     */
    final List<String> heard = new ArrayList<>();
    AccountServer server;
    BaseActivity screen;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
        // This is the one account the token tests log in as, so "ok 1-5550100200" in heard means
        // its own account came back.
        server.addAccount("1-5550100200", null, null, "pw");
        screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /**
     * Each call makes a new callback bound to screen and parsing into Account; both overrides only
     * append to heard, so neither success nor retry touches the UI.
     */
    ResponseCallback<Account> callback() {
        return new ResponseCallback<Account>(screen, Account.class) {
            public void onSuccess(int code, Account account, String tag) { heard.add("ok " + account.phone); }
            public void onRetry() { heard.add("retry"); }
        };
    }

    void awaitToast(int text) {
        TestHost.await(() -> screen.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void errorAnswerIsToastedWithTheServersMessage() {
        // This phone has no account on the server, so the code request gets an error answer, and
        // the toast must carry the server's own text rather than a string resource.
        Verification verification = new Verification();
        verification.type = "SMS";
        verification.phone = "1-5559999999";
        new VerificationApi("LOGIN").acquireCode(screen, verification, callback());
        TestHost.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Account does not exist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestRetried() throws Exception {
        Login login = TestHost.login("phone", "1-5550100200");
        // Only the access token is expired and the refresh token still works, so the first fetch
        // refreshes the token and reports onRetry instead of onSuccess.
        server.expireToken(login.token);
        new AccountApi().fetchAccount(screen, callback());
        TestHost.await(() -> heard.size() == 1);
        AccountPrefs prefs = AccountPrefs.getInstance(screen);
        // The stored token has changed, so the refresh saved a new one; the second fetch succeeds
        // with it, giving heard = [retry, ok 1-5550100200].
        assertNotEquals(login.token, prefs.getToken());
        new AccountApi().fetchAccount(screen, callback());
        TestHost.await(() -> heard.size() == 2);
        assertEquals(asList("retry", "ok 1-5550100200"), heard);
    }

    @Test
    public void unknownRefreshTokenSendsTheUserToLogin() throws Exception {
        Login login = TestHost.login("phone", "1-5550100200");
        server.expireToken(login.token);
        // With the refresh token unknown too, no refresh can succeed, so the callback shows the
        // login timeout and starts LoginActivity with toCenter set to true.
        server.forgetRefreshToken(login.refreshToken);
        new AccountApi().fetchAccount(screen, callback());
        awaitToast(R.string.xn_login_time_out);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("toCenter", false));
    }

    @Test
    public void failedRefreshIsToasted() throws Exception {
        Login login = TestHost.login("phone", "1-5550100200");
        server.expireToken(login.token);
        // Answers only the refresh call with a 500 and passes every other request through, so the
        // fetch reaches the server but its token cannot be renewed.
        TestHost.intercept(chain -> chain.request().url().encodedPath().endsWith("/refresh")
                ? TestHost.answer(chain, 500, "") : chain.proceed(chain.request()));
        new AccountApi().fetchAccount(screen, callback());
        awaitToast(R.string.xn_net_unavailable);
        // Neither onSuccess nor onRetry ran, so a failed refresh ends in the toast alone.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void networkFailureIsToasted() {
        // Stopping the server before the request makes it fail with no answer at all, not with an
        // error answer.
        server.stop();
        new AccountApi().fetchAccount(screen, callback());
        awaitToast(R.string.xn_net_unavailable);
        assertTrue(heard.isEmpty());
    }
}
