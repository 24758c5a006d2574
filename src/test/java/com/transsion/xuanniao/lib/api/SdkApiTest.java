/*
 * Runs the host's XNApiManager calls with no account app installed, so the library works from its
 * own prefs and the server. setUp starts the server with one password account and a plain host
 * Activity that records what the library starts. Screens the library opens are built from those
 * recorded intents, so their callbacks reach the Heard listeners.
 */
package com.transsion.xuanniao.lib.api;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.TestHost;
import com.transsion.xuanniao.lib.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.lib.login.view.LoginActivity;
import com.transsion.xuanniao.stub.AccountServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.account.prefs.AccountPrefs;

/** The host's calls through SdkApi (no account app installed). */
@RunWith(RobolectricTestRunner.class)
public class SdkApiTest {
    final Heard heard = new Heard();
    final XNApiManager api = XNApiManager.instance();
    AccountServer server;
    Activity host;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
        server.addAccount("1-5550100200", null, null, "pw");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Back out of the screen that login opened, with the back key. */
    static void pressBack(Activity activity) {
        // Back is sent as a press followed by a release, because Android acts on the back key when
        // it is released after being pressed.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loginOpensLoginScreenAndBackFails() {
        assertFalse(api.isLoggedIn());
        api.login(host, heard.login());
        // Without an account app there is no white-list wait, so the login screen is started at
        // once, with no looper run.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("needCallBack", false));
        pressBack(Robolectric.buildActivity(LoginActivity.class, next).setup().get());
        // Backing out of the login screen reports a failure with code -1 and the cancel-login
        // text.
        assertEquals(asList("login fail -1 " + host.getString(R.string.xn_cancel_login)), heard);
    }

    @Test
    public void loggedInCalls() throws Exception {
        TestHost.login("phone", "1-5550100200");
        AccountPrefs prefs = AccountPrefs.getInstance(host);
        String token = prefs.getToken();
        assertTrue(api.isLoggedIn());
        api.login(host, heard.login());
        // While logged in, login succeeds straight away and starts no screen.
        assertNull(shadowOf(host).getNextStartedActivity());
        api.getToken(heard.token());
        api.refreshToken(heard.refresh());
        // getToken answers from prefs, while the refresh waits for the server, so three entries
        // arrive in the order login, token, refresh.
        TestHost.await(() -> heard.size() == 3);
        String fresh = prefs.getToken();
        // The refresh replaced the stored token, and the refresh listener received that new value.
        assertNotEquals(token, fresh);
        assertEquals(asList("login ok", "token " + token, "refresh " + fresh), heard);

        api.logout(heard.logout());
        TestHost.await(() -> heard.size() == 4);
        assertEquals("logout ok", heard.get(3));
        assertFalse(api.isLoggedIn());
        // Logout leaves both tokens empty, since prefs return an empty string when none is stored.
        assertEquals("", prefs.getToken());
        assertEquals("", prefs.getRefreshToken());
    }

    /** Leaving the user center with the back key reports 0 (1 and 2 are in center.UserCenterTest). */
    @Test
    public void userCenterOpensAndBackReportsZero() throws Exception {
        TestHost.login("phone", "1-5550100200");
        api.enterUserCenter(host, heard.center());
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("needCallBack", false));
        ActivityController<UserCenterActivity> center = Robolectric.buildActivity(UserCenterActivity.class, next).setup();
        // Back is pressed only after the screen's presenter has loaded the account from the
        // server.
        TestHost.await(() -> center.get().presenter.account != null);
        pressBack(center.get());
        assertTrue(center.get().isFinishing());
        // The rest of the lifecycle runs first, so anything the screen reports on its way out is
        // heard before the check.
        center.pause().stop().destroy();
        assertEquals(asList("center 0"), heard);
    }
}
