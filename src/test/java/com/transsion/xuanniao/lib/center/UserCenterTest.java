/*
 * Drives UserCenterActivity as the host reaches it through enterUserCenter, with codes collecting
 * each value the host's listener receives. Without a session, the screen first starts the login
 * screen for a result and closes on cancel, or on success when isFinish is set. With a session, it
 * loads the account from the server, caches it encrypted in AccountPrefs and shows the cached copy
 * on later entries. Further tests cover a cache in the older IV scheme, binding a phone, signing
 * out and the edit-info round trip.
 */
package com.transsion.xuanniao.lib.center;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.TestHost;
import com.transsion.xuanniao.lib.account.binding.view.BindingInfoActivity;
import com.transsion.xuanniao.lib.account.binding.view.BindingVerifyCodeActivity;
import com.transsion.xuanniao.lib.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.lib.account.center.view.UserInfoActivity;
import com.transsion.xuanniao.lib.api.XNApiManager;
import com.transsion.xuanniao.lib.login.view.LoginActivity;
import com.transsion.xuanniao.stub.AccountServer;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.account.prefs.AccountPrefs;
import app.security.CryptoUtils;
import app.ui.dialog.GenderSelectDialog;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * The server keys accounts by this code-dash-number form, used in addAccount, login and
     * account().
     */
    static final String PHONE = "86-13800000000";
    /**
     * The listener's values in order, e.g. 2 after a cancelled login and 1 after the account was
     * edited.
     */
    final List<Integer> codes = new ArrayList<>();
    AccountServer server;

    /** A logged-in account named Ann. */
    void loggedIn() throws Exception {
        server = TestHost.start();
        // addAccount returns the stored account, and its nickname is set on it in place.
        server.addAccount(PHONE, null, null, "pw").nickname = "Ann";
        TestHost.login("phone", PHONE);
    }

    /** The host enters the user center; the screen it starts is built from that intent. */
    ActivityController<UserCenterActivity> enter() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // codes::add serves as the UserCenterListener, boxing each int it receives.
        XNApiManager.instance().enterUserCenter(host, codes::add);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(UserCenterActivity.class, intent).setup();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void loginComesFirstAndCancelCloses() throws Exception {
        TestHost.start();
        ActivityController<UserCenterActivity> controller = enter();
        ShadowActivity center = shadowOf(controller.get());
        // With no session, the center starts LoginActivity for a result as soon as it is created.
        ShadowActivity.IntentForResult login = center.getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // A cancelled login finishes the center, and once it is destroyed the host has heard 2.
        center.receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        assertEquals(Arrays.asList(2), codes);
    }

    @Test
    public void closeAfterLoginFlagClosesOnLogin() throws Exception {
        TestHost.start();
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent().putExtra("isFinish", true)).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(center).getNextStartedActivityForResult();
        // With isFinish set, a successful login closes the center straight away.
        shadowOf(center).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(center.isFinishing());
    }

    @Test
    public void showsLoadedThenCachedAccount() throws Exception {
        loggedIn();
        UserCenterActivity center = enter().get();
        // The nickname appears only after the account has loaded from the server.
        TestHost.await(() -> "Ann".equals(text(center, R.id.nickname)));
        AccountPrefs prefs = AccountPrefs.getInstance(center);
        String cached = prefs.prefs.getString(prefs.accountKey, "");
        // The cached text is neither empty nor does it contain the nickname, which shows the
        // account is stored encrypted.
        assertFalse(cached, cached.isEmpty() || cached.contains("Ann"));

        server.account(PHONE).nickname = "Bob";
        // Checked right after setup, before any server reply, the new screen shows the cached
        // nickname rather than the server's new one.
        assertEquals("Ann", text(enter().get(), R.id.nickname));
        // each save has its own IV: the same account is stored as other text
        assertNotEquals(cached, prefs.prefs.getString(prefs.accountKey, ""));

        // an account cached with the key as its IV, as before, still shows
        byte[] key = CryptoUtils.loadAesKey(center);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        byte[] old = cipher.doFinal(new Gson().toJson(center.presenter.account).getBytes());
        // The older cache was encoded as Base64 with NO_WRAP and NO_PADDING, and the reader must
        // still accept it.
        prefs.saveString(prefs.accountKey, Base64.encodeToString(old, Base64.NO_WRAP | Base64.NO_PADDING));
        prefs.commit();
        assertEquals("Ann", text(enter().get(), R.id.nickname));
    }

    @Test
    public void bindingReloadsTheCachedAccount() throws Exception {
        server = TestHost.start();
        server.addAccount(null, "ann@mail.com", null, "pw");
        TestHost.login("email", "ann@mail.com");
        UserCenterActivity first = enter().get();
        // Waits until the account has loaded, and so has been cached, before the binding changes
        // it.
        TestHost.await(() -> first.presenter.account != null);
        // a phone bound as the login screen binds it, after the account was cached
        BindingInfoActivity info = Robolectric.buildActivity(BindingInfoActivity.class,
                new Intent().putExtra("type", 3)).setup().get();
        // The number is typed without a country code; the code awaited below carries a 1- prefix,
        // so the flow adds it.
        info.phoneInput.editText.setText("6505550123");
        info.findViewById(R.id.next).performClick();
        // The verify screen is started only after a request answers; peek leaves it queued so that
        // open can take it.
        TestHost.await(() -> shadowOf(info).peekNextStartedActivity() != null);
        BindingVerifyCodeActivity bind = TestHost.open(info, BindingVerifyCodeActivity.class);
        // enterCode reads the server's latest code, so the test waits until one has been sent.
        TestHost.await(() -> server.lastCode("1-6505550123") != null);
        TestHost.enterCode(bind, "1-6505550123");

        UserCenterActivity again = enter().get();
        // A new center shows the bound phone, so binding refreshed the cached account instead of
        // leaving the old copy.
        TestHost.await(() -> "1-6505550123".equals(again.presenter.account.phone));
    }

    @Test
    public void signOutClearsTokensAndReopensLogin() throws Exception {
        loggedIn();
        UserCenterActivity center = enter().get();
        TestHost.await(() -> "Ann".equals(text(center, R.id.nickname)));
        center.findViewById(R.id.signOut).performClick();
        // the latest screen started for a result is the login screen
        TestHost.await(() -> LoginActivity.class.getName().equals(
                shadowOf(center).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        AccountPrefs prefs = AccountPrefs.getInstance(center);
        // Signing out empties both tokens and clears the logged-in state.
        assertEquals("", prefs.getToken());
        assertEquals("", prefs.getRefreshToken());
        assertFalse(XNApiManager.instance().isLoggedIn());
        // Signing out reports 2 to the host, the same value as a cancelled login.
        assertEquals(Arrays.asList(2), codes);
    }

    @Test
    public void failedSignOutShowsNote() throws Exception {
        loggedIn();
        UserCenterActivity center = enter().get();
        TestHost.await(() -> "Ann".equals(text(center, R.id.nickname)));
        // With the server stopped, the logout request fails.
        server.stop();
        center.findViewById(R.id.signOut).performClick();
        // A failed sign-out shows the logout-fail toast, keeps the session and hides the loading
        // dialog.
        TestHost.await(() -> center.getString(R.string.xn_logout_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(XNApiManager.instance().isLoggedIn());
        assertFalse(center.loadingDialog.isShowing());
    }

    @Test
    public void leavingInfoReturnsAccountAndReportsChange() throws Exception {
        loggedIn();
        ActivityController<UserCenterActivity> controller = enter();
        UserCenterActivity center = controller.get();
        TestHost.await(() -> "Ann".equals(text(center, R.id.nickname)));
        center.findViewById(R.id.editInfoL).performClick();
        // editInfoL starts UserInfoActivity for a result, and that intent builds the info screen.
        Intent toInfo = shadowOf(center).getNextStartedActivityForResult().intent;
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, toInfo).setup().get();
        info.findViewById(R.id.genderL).performClick();
        GenderSelectDialog dialog = (GenderSelectDialog) ShadowDialog.getLatestDialog();
        // Clicking the row at position 1 sets the account's gender to 2, as the await below
        // confirms.
        dialog.listView.performItemClick(dialog.listView.getChildAt(1), 1, 1);
        TestHost.await(() -> info.presenter.account.gender == 2);
        info.findViewById(R.id.back).performClick();
        // The info screen's result is handed to the center by hand, as the framework would deliver
        // it.
        shadowOf(center).receiveResult(toInfo, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertEquals(2, center.presenter.account.gender);
        // the change flag is taken once: read into the screen, cleared in the prefs
        AccountPrefs prefs = AccountPrefs.getInstance(center);
        // The flag is read into the screen, and the stored flag is now false, so it is not read a
        // second time.
        assertTrue(center.accountChanged);
        assertFalse(prefs.prefs.getBoolean(prefs.modifyInfoKey, true));
        controller.pause().stop().destroy();
        // Only when the center is destroyed does the host hear 1, which reports the changed
        // account.
        assertEquals(Arrays.asList(1), codes);
    }
}
