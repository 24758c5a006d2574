/*
 * Tests the account security screen reached the way a host reaches it: XNApiManager enters the
 * user center, which opens security. Each test logs an account in on the stub server, then checks
 * the rows' text and red points, or binds a new phone or email. Binding runs in two fixed halves.
 * verifyIdentity proves the current contact with a BIND code, and bindNew checks and confirms the
 * new contact. Each half finishes its screens back into security so the rows update. next() builds
 * whichever screen was started last and waits until its loading dialog is gone, which the later
 * steps rely on.
 */
package com.transsion.xuanniao.lib.security;

import static com.transsion.xuanniao.lib.TestHost.back;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.TestHost;
import com.transsion.xuanniao.lib.account.binding.view.BindingInfoActivity;
import com.transsion.xuanniao.lib.account.binding.view.BindingVerifyCodeActivity;
import com.transsion.xuanniao.lib.account.center.view.AccountSecurityActivity;
import com.transsion.xuanniao.lib.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.lib.api.XNApiManager;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.verify.view.VerifyAccountNoteActivity;
import com.transsion.xuanniao.lib.verify.view.VerifyCodeActivity;
import com.transsion.xuanniao.stub.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ui.dialog.SingleButtonDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {
    /**
     * Kept by openSecurity so a test can return to the user center and check what it learned from
     * security.
     */
    UserCenterActivity center;

    /** Logged in, the host enters the user center and taps account security. */
    AccountSecurityActivity openSecurity() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The result callback is left empty; only the intent that enterUserCenter starts is used,
        // to build the user center.
        XNApiManager.instance().enterUserCenter(host, code -> { });
        center = Robolectric.buildActivity(UserCenterActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Waits for the user center to load the account before tapping the security row.
        TestHost.await(() -> center.presenter.account != null);
        center.findViewById(R.id.safeL).performClick();
        return next(AccountSecurityActivity.class, center);
    }

    /** Builds the screen that from started last and waits out its first request. */
    static <T extends BaseActivity> T next(Class<T> type, Activity from) {
        T a = TestHost.open(from, type);
        // A null dialog means the screen never showed one; otherwise wait until it is hidden
        // again, after its first request is answered.
        TestHost.await(() -> a.loadingDialog == null || !a.loadingDialog.isShowing());
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean redPoint(Activity a, int id) {
        // Index 0 of the compound drawables is the left slot, so a drawable there is the red point
        // and null means none.
        return ((TextView) a.findViewById(id)).getCompoundDrawables()[0] != null;
    }

    @Test
    public void missingPasswordAndPhoneShowRedPoints() throws Exception {
        AccountServer server = TestHost.start();
        server.addAccount(null, "a@b.com", "ann", "pw");
        TestHost.login("email", "a@b.com");
        // Removing the password after login leaves an account with only an email and a username,
        // so the password and phone rows both show red points.
        server.account("a@b.com").password = null;
        AccountSecurityActivity security = openSecurity();

        assertEquals("ann", text(security, R.id.username));
        assertTrue(redPoint(security, R.id.pwd));
        assertTrue(redPoint(security, R.id.phone));
        assertEquals("a@b.com", text(security, R.id.email));
        assertFalse(redPoint(security, R.id.email));
    }

    @Test
    public void replacesPhone() throws Exception {
        AccountServer server = TestHost.start();
        server.addAccount("86-13800000000", "ann@mail.com", null, "pw");
        TestHost.login("phone", "86-13800000000");
        AccountSecurityActivity security = openSecurity();

        security.findViewById(R.id.phoneL).performClick();
        // A bound phone is not replaced at once: a confirm dialog with the replace note comes
        // first, and ok goes on.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(security.getString(R.string.xn_replace_note), text(dialog, R.id.message));
        dialog.findViewById(R.id.ok).performClick();

        // Identity is proved with the email rather than the phone being replaced; the @ makes
        // verifyIdentity switch the note screen to email.
        verifyIdentity(security, "ann@mail.com");
        BindingInfoActivity info = next(BindingInfoActivity.class, security);
        info.phoneInput.editText.setText("5550001234");
        bindNew(security, info, "1-5550001234");
        assertEquals("1-5550001234", text(security, R.id.phone));
        // The stub's account holds the new phone too, so the change was stored and not only shown.
        assertEquals("1-5550001234", server.accounts.get("u1").phone);

        security.findViewById(R.id.back).performClick();
        back(center, security);
        assertEquals("1-5550001234", center.presenter.account.phone);
        // Going back from security hands the new phone to the user center, which sets
        // accountChanged.
        assertTrue(center.accountChanged);
    }

    @Test
    public void showsAccountAndBindsEmail() throws Exception {
        AccountServer server = TestHost.start();
        server.addAccount("86-13800000000", null, null, "pw");
        TestHost.login("phone", "86-13800000000");
        AccountSecurityActivity security = openSecurity();
        // No username was set, so its row is hidden.
        assertEquals(View.GONE, security.findViewById(R.id.usernameL).getVisibility());
        assertEquals(security.getString(R.string.xn_change), text(security, R.id.pwd));
        assertFalse(redPoint(security, R.id.pwd));
        assertEquals("86-13800000000", text(security, R.id.phone));
        assertFalse(redPoint(security, R.id.phone));
        assertTrue(redPoint(security, R.id.email));

        security.findViewById(R.id.emailL).performClick();
        verifyIdentity(security, "86-13800000000");
        BindingInfoActivity info = next(BindingInfoActivity.class, security);
        info.emailInput.editText.setText("ann@mail.com");
        bindNew(security, info, "ann@mail.com");
        assertEquals("ann@mail.com", text(security, R.id.email));
        assertFalse(redPoint(security, R.id.email));
        assertEquals("ann@mail.com", server.accounts.get("u1").email);
    }

    @Test
    public void accountWithNoPhoneOrEmailBindsAPhone() throws Exception {
        AccountServer server = TestHost.start();
        server.addAccount(null, null, "ann", "pw");
        TestHost.login("username", "ann");
        AccountSecurityActivity security = openSecurity();
        security.findViewById(R.id.phoneL).performClick();
        // nothing to verify: the note screen goes on at once
        back(security, next(VerifyAccountNoteActivity.class, security));
        BindingInfoActivity info = next(BindingInfoActivity.class, security);
        info.phoneInput.editText.setText("6505550123");
        bindNew(security, info, "1-6505550123");
        assertEquals("1-6505550123", text(security, R.id.phone));
    }

    /** The note screen sends a BIND code to the contact (switching to email when it is that one). */
    static void verifyIdentity(AccountSecurityActivity security, String contact) {
        VerifyAccountNoteActivity note = next(VerifyAccountNoteActivity.class, security);
        // Every bind flow opens the note screen with scene BIND.
        assertEquals("BIND", note.getIntent().getStringExtra("scene"));
        // The note screen starts on the phone, so an email contact needs the switch first.
        if (contact.contains("@")) {
            note.findViewById(R.id.switchType).performClick();
        }
        TestHost.click(note.findViewById(R.id.next));
        VerifyCodeActivity code = next(VerifyCodeActivity.class, note);
        TestHost.enterCode(code, contact);
        back(note, code);
        back(security, note);
    }

    /** Next on the typed contact: checked as free, a code sent to it and the binding made. */
    static void bindNew(AccountSecurityActivity security, BindingInfoActivity info, String contact) {
        // Next enables only for a well-formed contact, as the refusal test shows with an
        // incomplete email.
        assertTrue(info.findViewById(R.id.next).isEnabled());
        info.findViewById(R.id.next).performClick();
        // Waits for the free-contact check to finish before building the code screen that it
        // starts.
        TestHost.await(() -> !info.loadingDialog.isShowing());
        BindingVerifyCodeActivity bind = next(BindingVerifyCodeActivity.class, info);
        TestHost.enterCode(bind, contact);
        back(info, bind);
        back(security, info);
    }

    @Test
    public void refusesTakenContactsAndCancelledReplacement() throws Exception {
        AccountServer server = TestHost.start();
        server.addAccount("86-13800000000", null, null, "pw");
        server.addAccount("1-5550001234", "bob@mail.com", null, "pw");
        TestHost.login("phone", "86-13800000000");
        AccountSecurityActivity security = openSecurity();
        security.findViewById(R.id.phoneL).performClick();
        // Cancelling the replace dialog must start nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertNull(shadowOf(security).getNextStartedActivity());

        // Built directly, with no identity step, because the refusal comes from the contact check
        // alone.
        BindingInfoActivity phone = Robolectric.buildActivity(BindingInfoActivity.class,
                new Intent().putExtra("type", 3)).setup().get();
        phone.phoneInput.editText.setText("5550001234");
        phone.findViewById(R.id.next).performClick();
        // A phone already on another account ends in a single-button dialog with the associated
        // message, and no code screen starts.
        TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof SingleButtonDialog);
        assertEquals(phone.getString(R.string.xn_phone_associated),
                ((SingleButtonDialog) ShadowDialog.getLatestDialog()).messageText);
        assertNull(shadowOf(phone).getNextStartedActivity());

        BindingInfoActivity email = Robolectric.buildActivity(BindingInfoActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        // An incomplete address keeps next disabled; the full address belongs to the second
        // account, so it is refused like the phone.
        email.emailInput.editText.setText("bob@mail");
        assertFalse(email.findViewById(R.id.next).isEnabled());
        email.emailInput.editText.setText("bob@mail.com");
        email.findViewById(R.id.next).performClick();
        TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof SingleButtonDialog);
        assertEquals(email.getString(R.string.xn_email_associated),
                ((SingleButtonDialog) ShadowDialog.getLatestDialog()).messageText);
    }

    /**
     * Works like text(Activity, int) but reads a view inside a dialog, such as the message of the
     * replace confirmation.
     */
    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
