/*
 * Runs the login screen under Robolectric against the TestHost stub server. It starts the screen
 * as a host app does, through XNApiManager.login, then taps through its real views for password,
 * SMS code, third-party, country-pick and white-list flows. setUp records every request path in
 * order and the last body sent to each path, so tests can check what the screen sent; the listener
 * given to login records each success or failure in heard. Results between activities are passed
 * by hand with receiveResult, and the last tests check the tab rules and the white-list expiry
 * rule directly.
 */
package com.transsion.xuanniao.lib.login;

import static com.transsion.xuanniao.lib.TestHost.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.TestHost;
import com.transsion.xuanniao.lib.account.binding.view.BindingInfoActivity;
import com.transsion.xuanniao.lib.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.lib.api.XNApiManager;
import com.transsion.xuanniao.lib.api.app.AppConfig;
import com.transsion.xuanniao.lib.api.listener.LoginListener;
import com.transsion.xuanniao.lib.login.view.CountrySelectActivity;
import com.transsion.xuanniao.lib.login.view.LoginActivity;
import com.transsion.xuanniao.stub.AccountServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.account.prefs.AccountPrefs;
import okio.Buffer;

/** The login screen's jobs, from the host's login call (or the user center) through the real views. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Country code and number joined by a dash, as the stub keys accounts; the phone tab sends
     * this form when only the number is typed under its default code 1.
     */
    static final String PHONE = "1-2025550123";
    AccountServer server;
    Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences the library writes, so tests can read the saved login name, token,
     * country code and white list directly.
     */
    AccountPrefs prefs = AccountPrefs.getInstance(app);
    Activity host;
    final List<String> heard = new ArrayList<>(); // what the host's listener heard
    final List<String> paths = new ArrayList<>(); // requests in order, with their last bodies
    /**
     * Keyed by path, so a later request to the same path replaces the earlier body.
     */
    final Map<String, String> bodies = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
        // Registered for every test: writing the body into a Buffer reads a copy of it, and the
        // request then goes on unchanged to the stub.
        TestHost.intercept(chain -> {
            paths.add(chain.request().url().encodedPath());
            if (chain.request().body() != null) {
                Buffer buffer = new Buffer();
                chain.request().body().writeTo(buffer);
                bodies.put(chain.request().url().encodedPath(), buffer.readUtf8());
            }
            return chain.proceed(chain.request());
        });
        // A plain Activity stands as the host, so whatever the login call starts is recorded on
        // its shadow.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The host's login call, then the screen it opens. */
    <T extends LoginActivity> T open(Class<T> screen) {
        // The login call starts the login screen from the host, and the screen is then built from
        // that recorded intent.
        XNApiManager.instance().login(host, new LoginListener() {
            public void onSuccess() {
                heard.add("ok");
            }

            public void onFail(int errorCode, String errorMsg) {
                heard.add(errorCode + " " + errorMsg);
            }
        });
        return Robolectric.buildActivity(screen, started(host).intent).setup().get();
    }

    /** The activity started last; Robolectric keeps one list for all activities, cleared here. */
    static IntentForResult started(Activity a) {
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).clearNextStartedActivities();
        return started;
    }

    static void loginWithPassword(LoginActivity a, EditText account, String text) {
        account.setText(text);
        a.passwordView.passwordEdit.setText("secret1");
        // Both fields are filled by now, so the button must already be enabled; asserting it here
        // catches a broken input rule before the click is sent.
        assertTrue(a.findViewById(R.id.login).isEnabled());
        click(a.findViewById(R.id.login));
    }

    JsonObject body(String path) {
        // Fails if no request with a body reached that path.
        return JsonParser.parseString(bodies.get(path)).getAsJsonObject();
    }

    @Test
    public void passwordLoginOnEachTabHandsTheResultOn() {
        server.addAccount(PHONE, "amy@example.com", "amy", "secret1");
        // Phone tab, opened by the host's login call: the listener hears of it.
        LoginActivity a = open(LoginActivity.class);
        loginWithPassword(a, a.phoneInput.editText, "2025550123");
        TestHost.await(() -> heard.contains("ok"));
        assertTrue(a.isFinishing() && XNApiManager.instance().isLoggedIn());
        JsonObject sent = body("/xuanniao/login/password");
        assertEquals(PHONE, sent.get("phone").getAsString());
        // Base64-decoded, the encrypted password is 128 bytes, which is 1024 bits divided by 8.
        assertEquals(128, Base64.decode(sent.get("password").getAsString(), 0).length); // RSA-1024
        // The saved login name keeps the plus sign and code, the first three digits and the last
        // two, with stars in between.
        assertEquals("+1 202***23", prefs.getLoginName());
        assertFalse(prefs.prefs.getString(prefs.accountKey, "").isEmpty());
        // The country code is saved without its plus sign.
        assertEquals("1", prefs.prefs.getString(prefs.countryCodeKey, null));

        // Email tab, opened by the user center: the token is the activity result.
        prefs.prefs.edit().clear().commit();
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // With nobody logged in, the user center starts the login screen for a result.
        LoginActivity email = Robolectric.buildActivity(LoginActivity.class, started(center).intent).setup().get();
        click(email.findViewById(R.id.emailTab));
        loginWithPassword(email, email.emailInput.editText, "amy@example.com");
        TestHost.await(email::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(email).getResultCode());
        assertEquals(prefs.getToken(), shadowOf(email).getResultIntent().getStringExtra(AppConfig.KEY_TOKEN));
        // An email login name keeps the local part, adds *** and then the domain.
        assertEquals("amy***@example.com", prefs.getLoginName());

        // Username tab, opened when a session ran out (toCenter): the user center opens.
        LoginActivity user = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("toCenter", true)).setup().get();
        click(user.findViewById(R.id.accountTab));
        loginWithPassword(user, user.accountInput.editText, "amy");
        TestHost.await(() -> shadowOf(user).peekNextStartedActivity() != null);
        Intent next = started(user).intent;
        assertEquals(UserCenterActivity.class.getName(), next.getComponent().getClassName());
        // The flags must equal CLEAR_TOP exactly, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        // The password body recorded last comes from this username login and carries the name
        // under username.
        assertEquals("amy", body("/xuanniao/login/password").get("username").getAsString());
        assertEquals("amy", prefs.getLoginName());
        // Only the host-opened login reported to the listener; the other two screens did not add
        // to heard.
        assertEquals(1, heard.size());
    }

    @Test
    public void smsCodeLogin() {
        server.addAccount(PHONE, null, null, null);
        LoginActivity a = open(LoginActivity.class);
        click(a.findViewById(R.id.loginPhoneSwitch));
        // Five digits is too few, so fetching a code stays disabled.
        a.phoneInput.editText.setText("20255");
        assertFalse(a.smsCodeInput.getCodeView.isEnabled());
        a.phoneInput.editText.setText("2025550123");
        click(a.smsCodeInput.getCodeView);
        // counting turns true only after the server has issued a code, so the body check below
        // follows it.
        TestHost.await(() -> a.smsCodeInput.counting);
        assertEquals("LOGIN", body("/xuanniao/account-verification/acquire").get("sceneCode").getAsString());
        assertFalse(a.smsCodeInput.getCodeView.isEnabled());
        // Advancing the main looper by 61 seconds must run the countdown out, re-enabling the
        // button with its send label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(a.smsCodeInput.getCodeView.isEnabled());
        assertEquals(a.getString(R.string.xn_send), a.smsCodeInput.getCodeView.getText().toString());

        // The stub hands back the code it issued for this phone.
        a.smsCodeInput.editText.setText(server.lastCode(PHONE));
        assertTrue(a.findViewById(R.id.login).isEnabled());
        click(a.findViewById(R.id.login));
        TestHost.await(() -> heard.contains("ok"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void googleLoginOfANewAccountGoesThroughBinding() {
        LoginActivity a = open(LoginActivity.class);
        click(a.findViewById(R.id.googleLogin));
        IntentForResult google = started(a);
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, google.intent.getAction());
        // A cancelled sign-in must show the error toast and create no account.
        shadowOf(a).receiveResult(google.intent, Activity.RESULT_CANCELED, null);
        assertEquals(a.getString(R.string.xn_google_exception_note), ShadowToast.getTextOfLatestToast());
        assertTrue(server.accounts.isEmpty());

        click(a.findViewById(R.id.googleLogin));
        shadowOf(a).receiveResult(started(a).intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "g-token"));
        TestHost.await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        // Google logins are sent with type 2; the Facebook test below expects type 1.
        assertEquals(2, body("/xuanniao/login/third").get("type").getAsInt());
        // No phone on the account: binding as part of login, which may be skipped.
        IntentForResult bind = started(a);
        BindingInfoActivity binding = Robolectric.buildActivity(BindingInfoActivity.class, bind.intent).setup().get();
        // The listener must stay silent until binding ends.
        assertTrue(heard.isEmpty());
        click(binding.findViewById(R.id.skip));
        assertTrue(binding.isFinishing());
        // The skip result, with no data, must still complete the login and tell the listener once.
        shadowOf(a).receiveResult(bind.intent, shadowOf(binding).getResultCode(), null);
        assertEquals(List.of("ok"), heard);
        assertTrue(XNApiManager.instance().isLoggedIn());
    }

    @Test
    public void facebookLoginOfAnAccountWithPhoneFinishesAtOnce() {
        // The seeded third value pairs the type the screen sends for Facebook, 1, with the token
        // returned below, so the stub finds this account.
        server.addAccount(PHONE, null, null, null).third = "1:fb-token";
        LoginActivity a = open(LoginActivity.class);
        click(a.findViewById(R.id.facebookLogin));
        shadowOf(a).receiveResult(started(a).intent, Activity.RESULT_CANCELED, null);
        // A cancelled Facebook login must leave the user logged out.
        assertFalse(XNApiManager.instance().isLoggedIn());

        click(a.findViewById(R.id.facebookLogin));
        IntentForResult facebook = started(a);
        assertEquals(LoginManager.REQUEST_CODE, facebook.requestCode);
        shadowOf(a).receiveResult(facebook.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token"));
        TestHost.await(() -> heard.contains("ok"));
        assertEquals(1, body("/xuanniao/login/third").get("type").getAsInt());
        // The account already has a phone, so no binding screen is started.
        assertNull(shadowOf(a).peekNextStartedActivityForResult());
    }

    @Test
    public void countryCodePickedBySearchIsUsedForLogin() {
        server.addAccount("254-712345678", null, null, "secret1");
        LoginActivity a = open(LoginActivity.class);
        click(a.phoneInput.countryCodeView);
        IntentForResult pick = started(a);
        CountrySelectActivity select = Robolectric.buildActivity(CountrySelectActivity.class, pick.intent).setup().get();
        for (int i = 0; i < select.adapter.getGroupCount(); i++) {
            // Every group of the country list starts expanded.
            assertTrue(select.countryList.isGroupExpanded(i));
        }
        EditText search = select.findViewById(R.id.search_view);
        search.setText("KE");
        assertEquals("Kenya", select.adapter.groups.get(0).countries.get(0).name);
        // Searching by calling code leaves one group with one country, and only that group stays
        // expanded.
        search.setText("254");
        assertEquals(1, select.adapter.getGroupCount());
        assertEquals(1, select.adapter.getChildrenCount(0));
        assertTrue(select.countryList.isGroupExpanded(0));
        assertFalse(select.countryList.isGroupExpanded(1));
        select.countryList.performItemClick(null, 1, 0); // the group's first country

        shadowOf(a).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The picked code is shown with a plus sign, while the code saved after login below has
        // none.
        assertEquals("+254", a.phoneInput.getCc());
        loginWithPassword(a, a.phoneInput.editText, "712345678");
        TestHost.await(() -> heard.contains("ok"));
        assertEquals("254", prefs.prefs.getString(prefs.countryCodeKey, null));
    }

    /** The library hosted by the account app itself. */
    public static class MiLoginActivity extends LoginActivity {
        @Override
        public String getPackageName() {
            // Reporting this package name makes the screen behave as the account app.
            return "com.rlk.mi";
        }
    }

    @Test
    public void whiteListIsFetchedBeforeLoginInTheAccountApp() throws Exception {
        // Copies the test app's own package info, signatures included, under the name the subclass
        // reports, and installs it.
        PackageInfo mi = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES);
        mi.packageName = "com.rlk.mi";
        shadowOf(app.getPackageManager()).installPackage(mi);
        server.addAccount(PHONE, null, null, "secret1");
        MiLoginActivity a = open(MiLoginActivity.class);
        // Third-party login is hidden in the account app.
        assertEquals(View.GONE, a.findViewById(R.id.partyLoginL).getVisibility());
        // Opening the screen fetches the white list, which then counts as unexpired.
        TestHost.await(() -> !a.presenter.isWhiteListExpired());
        assertFalse(prefs.prefs.getString(prefs.whiteListKey, "").isEmpty());

        // Expired again by the time of the tap: the list is fetched first, then the login goes on.
        prefs.prefs.edit().putLong(prefs.whiteListValidityKey, 0).remove(prefs.whiteListKey).commit();
        paths.clear();
        loginWithPassword(a, a.phoneInput.editText, "2025550123");
        TestHost.await(() -> heard.contains("ok"));
        // The white list must be fetched before the password login, and the account fetch comes
        // last.
        assertEquals(List.of("/xuanniao/customer/allow-packages", "/xuanniao/login/password", "/xuanniao/account/get"),
                paths);
        assertFalse(prefs.prefs.getString(prefs.whiteListKey, "").isEmpty());
        assertFalse(a.presenter.isWhiteListExpired());
    }

    @Test
    public void failedPasswordLoginLeavesTheUserOnTheScreen() {
        LoginActivity a = open(LoginActivity.class);
        loginWithPassword(a, a.phoneInput.editText, "2025550999");
        // The stub's refusal for an unknown number must be shown as a toast while the screen stays
        // open.
        TestHost.await(() -> "Account does not exist".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing() || XNApiManager.instance().isLoggedIn());
        assertTrue(heard.isEmpty());
        // a 400002 answer is shown the same way
        TestHost.intercept(chain -> TestHost.answer(chain, 400, "{\"code\":400002,\"message\":\"Wrong password\"}"));
        // The fields are still filled, so the same button sends the login again.
        click(a.findViewById(R.id.login));
        TestHost.await(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    // The rules these rest on.

    @Test
    public void loginButtonAndInputsFollowTheTab() throws Exception {
        // Opened directly, with no host listener.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View login = a.findViewById(R.id.login);
        a.phoneInput.editText.setText("1");
        assertFalse(login.isEnabled());
        a.passwordView.passwordEdit.setText("a");
        assertTrue(login.isEnabled());
        // The order is phone, email, account, password, code.
        assertShown(a, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.GONE);

        click(a.findViewById(R.id.emailTab));
        // On other tabs the phone input is INVISIBLE rather than GONE, while the inputs of unused
        // tabs are GONE.
        assertShown(a, View.INVISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
        // A value of blanks only does not count as filled.
        a.emailInput.editText.setText("  ");
        assertFalse(login.isEnabled());
        a.emailInput.editText.setText("a@b.c");
        assertTrue(login.isEnabled());

        click(a.findViewById(R.id.accountTab));
        assertShown(a, View.INVISIBLE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE);
        a.accountInput.editText.setText(" ");
        assertFalse(login.isEnabled());
        a.accountInput.editText.setText("amy");
        assertTrue(login.isEnabled());

        // Code login, on the phone tab only: a code of exactly four characters.
        click(a.findViewById(R.id.phoneTab));
        click(a.findViewById(R.id.loginPhoneSwitch));
        // In code mode, the password is INVISIBLE and the code input shows.
        assertShown(a, View.VISIBLE, View.GONE, View.GONE, View.INVISIBLE, View.VISIBLE);
        a.smsCodeInput.editText.setText("123");
        assertFalse(login.isEnabled());
        a.smsCodeInput.editText.setText("1234");
        assertTrue(login.isEnabled());
        a.smsCodeInput.editText.setText("12345");
        assertFalse(login.isEnabled());
        click(a.findViewById(R.id.emailTab));
        // Moving to another tab leaves code mode, bringing the password back and hiding the code
        // input.
        assertShown(a, View.INVISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
    }

    static void assertShown(LoginActivity a, int phone, int email, int account, int password, int code) {
        assertEquals(phone, a.phoneInput.getVisibility());
        // The code switch shows only while the phone input is VISIBLE, and is GONE otherwise.
        assertEquals(phone == View.VISIBLE ? View.VISIBLE : View.GONE,
                a.findViewById(R.id.loginPhoneSwitch).getVisibility());
        assertEquals(email, a.emailInput.getVisibility());
        assertEquals(account, a.accountInput.getVisibility());
        assertEquals(password, a.passwordView.getVisibility());
        // The reset-password link follows the password field in the same way.
        assertEquals(password == View.VISIBLE ? View.VISIBLE : View.GONE, a.findViewById(R.id.resetPwd).getVisibility());
        assertEquals(code, a.smsCodeInput.getVisibility());
    }

    @Test
    public void whiteListExpiresWhenMissingOrTooFarAhead() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        long day = 86400000L, now = System.currentTimeMillis();
        // With no validity stored, the list counts as expired.
        assertTrue(a.presenter.isWhiteListExpired());
        prefs.prefs.edit().putLong(prefs.whiteListValidityKey, now + day).commit();
        assertFalse(a.presenter.isWhiteListExpired());
        // A validity eleven days ahead counts as expired while one day ahead does not, so the
        // accepted range ends somewhere between the two.
        prefs.prefs.edit().putLong(prefs.whiteListValidityKey, now + 11 * day).commit();
        assertTrue(a.presenter.isWhiteListExpired());
    }
}
