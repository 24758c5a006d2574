/*
 * Runs the host's XNApiManager calls with the account app present. setUp registers
 * AccountAppProvider under AppConfig.AUTHORITY and installs a package named AppConfig.PKG_NAME, so
 * the manager chooses AppApi. Each call waits for a white-list check that queries the provider,
 * and poll runs the main looper once so that first check answers. accountAppLogin puts a real
 * server session into the provider and empties this app's prefs. The results then show whether
 * tokens were read from the provider and written back to it.
 */
package com.transsion.xuanniao.lib.api;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.TestHost;
import com.transsion.xuanniao.lib.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.lib.api.app.AppApi;
import com.transsion.xuanniao.lib.api.app.AppConfig;
import com.transsion.xuanniao.lib.login.view.LoginActivity;
import com.transsion.xuanniao.lib.model.data.Login;
import com.transsion.xuanniao.stub.AccountAppProvider;
import com.transsion.xuanniao.stub.AccountServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.account.prefs.AccountPrefs;

/** The host's calls through AppApi: the account app com.rlk.mi is installed and holds the login. */
@RunWith(RobolectricTestRunner.class)
public class AppApiTest {
    /**
     * JUnit makes a new test instance for each test, so heard always starts empty.
     */
    final Heard heard = new Heard();
    /**
     * The same singleton that TestHost.start() resets, so this reference stays valid after setUp.
     */
    final XNApiManager api = XNApiManager.instance();
    AccountServer server;
    AccountAppProvider app;
    Activity host;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
        server.addAccount("1-5550100200", null, null, "pw");
        app = Robolectric.buildContentProvider(AccountAppProvider.class).create(AppConfig.AUTHORITY).get();
        PackageInfo info = new PackageInfo();
        info.packageName = AppConfig.PKG_NAME;
        info.versionCode = 10001;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = AppConfig.PKG_NAME;
        info.applicationInfo.enabled = true;
        // Once this package is installed, the package manager reports the account app as present,
        // which the manager checks when it chooses its api.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // A plain Activity serves as the host, so every screen the library starts is recorded on
        // its shadow.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** One white-list poll: the check's first tick. */
    static void poll() {
        // idle() runs only tasks that are due now, not delayed ones, so one call covers just the
        // first white-list query; later ticks need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginOpensLoginScreenAfterWhiteList() {
        api.login(host, heard.login());
        // The manager has chosen AppApi by the time login returns, even before the white-list
        // check has run.
        assertTrue(api.api instanceof AppApi);
        // The login screen is started only after the check passes, which happens when the looper
        // runs.
        poll();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("needCallBack", false));
    }

    /** The account app holds a login; this app has never logged in itself. */
    Login accountAppLogin() throws Exception {
        Login session = TestHost.login("phone", "1-5550100200");
        // TestHost.login stores the session in this app's prefs; clearing them afterwards leaves
        // the tokens only in the provider.
        AccountPrefs.getInstance(host).prefs.edit().clear().commit();
        app.token = session.token;
        app.refreshToken = session.refreshToken;
        return session;
    }

    @Test
    public void loggedInCallsUseTheAccountApp() throws Exception {
        Login session = accountAppLogin();
        AccountPrefs prefs = AccountPrefs.getInstance(host);

        // isLoggedIn is true even though this app's prefs are empty, so the answer comes from the
        // account app.
        assertTrue(api.isLoggedIn());
        api.getToken(heard.token());
        poll();
        api.enterUserCenter(host, heard.center());
        poll();
        Intent center = shadowOf(host).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), center.getComponent().getClassName());
        assertEquals(session.token, prefs.getToken()); // synced from the account app
        // Only the token callback has fired: the user center listener reports nothing while its
        // screen is open.
        assertEquals(asList("token " + session.token), heard);

        api.refreshToken(heard.refresh());
        // The refresh goes to the server and answers on the main looper, so it is awaited rather
        // than polled once.
        TestHost.await(() -> heard.size() == 2);
        assertNotEquals(session.token, app.token);
        assertEquals("refresh " + app.token, heard.get(1)); // the new token went back to the account app
    }

    @Test
    public void loginAndLogoutKeepTheAccountAppsTokens() throws Exception {
        Login session = accountAppLogin();
        api.login(host, heard.login());
        api.getToken(heard.token());
        poll();
        // login succeeds without starting a screen because the account app already holds a
        // session, and the token handed back is the provider's.
        assertEquals(asList("login ok", "token " + session.token), heard);

        // Seeds the provider and clears this app's prefs again before the logout, since getToken
        // had synced the token into this app's prefs.
        accountAppLogin();
        api.logout(heard.logout());
        poll();
        // poll runs the white-list check; the logout request then answers asynchronously, which is
        // why the test awaits the third entry.
        TestHost.await(() -> heard.size() == 3);
        assertEquals("logout ok", heard.get(2)); // the server ended the account app's session
        assertNull(app.token);
        // Both stores are cleared: the provider's token is null, and prefs return an empty string
        // when no token is stored.
        assertEquals("", AccountPrefs.getInstance(host).getToken());
    }

    @Test
    public void whiteListRefusalAndTimeout() {
        // With a refused status, every call that needs the check fails instead of going ahead.
        app.whiteListStatus = WhiteListManager.STATUS_FAIL;
        api.login(host, heard.login());
        poll();
        // Even with a provider token present, getToken still fails, because the check comes first.
        app.token = "t";
        api.getToken(heard.token());
        poll();
        api.logout(heard.logout());
        poll();
        api.enterUserCenter(host, heard.center());
        poll();
        String refused = host.getString(R.string.xn_logout_error), noList = host.getString(R.string.xn_white_check_error);
        // Login and getToken fail with -1 and the white-check text, logout fails with -1 and its
        // own text, and the user center reports 0 without starting a screen.
        assertEquals(asList("login fail -1 " + noList, "token fail -1 " + noList, "logout fail -1 " + refused, "center 0"), heard);

        // With the status still pending, the check keeps polling: nothing new after 59 s, but the
        // fifth entry is a failure by 61 s, so the timeout falls in between.
        app.whiteListStatus = WhiteListManager.STATUS_WAIT;
        api.getToken(heard.token());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(4, heard.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("token fail -1 " + noList, heard.get(4));
        // None of these refused or timed-out calls started a screen.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /** The account app before it has a white-list status: no row, and every answer kept. */
    public static class UndecidedApp extends AccountAppProvider {
        /**
         * Keeps every cursor it returns so the test can later check that the caller closed each
         * one.
         */
        final List<Cursor> answers = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The white-list path gets an empty cursor with only the status column, so no status
            // can be read; every other path goes to the normal provider.
            Cursor answer = AppConfig.PATH_HAVE_WHITE_LIST.equals(uri.getLastPathSegment())
                    ? new MatrixCursor(new String[]{AppConfig.KEY_STATUS}) : super.query(uri, projection, selection, args, order);
            answers.add(answer);
            return answer;
        }
    }

    @Test
    public void whiteListPollsCloseTheirAnswers() {
        // Registered after setUp's provider under the same authority, this one answers the test's
        // queries.
        UndecidedApp undecided = Robolectric.buildContentProvider(UndecidedApp.class).create(AppConfig.AUTHORITY).get();
        api.getToken(heard.token());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds of looper time must give at least three polls, counting the first.
        assertTrue(undecided.answers.size() >= 3);
        for (Cursor answer : undecided.answers) {
            assertTrue(answer.isClosed());
        }
    }
}
