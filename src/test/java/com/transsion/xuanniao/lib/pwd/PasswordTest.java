/*
 * Walks the password flows screen by screen against the stub server. The flows are: reset from the
 * login screen or from the reset picker, set a missing password from account security, and change
 * a password by the old password or by a phone code. Each step builds the next screen from the
 * intent the previous one started (open), then finishes it and hands its result back (back), so
 * screens must be opened and closed in the order the app starts them. The static helpers wrap the
 * repeated steps: entering a sent code, typing and submitting a password, and opening account
 * security once its password row has loaded.
 */
package com.transsion.xuanniao.lib.pwd;

import static com.transsion.xuanniao.lib.TestHost.back;
import static com.transsion.xuanniao.lib.TestHost.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.TestHost;
import com.transsion.xuanniao.lib.account.center.view.AccountSecurityActivity;
import com.transsion.xuanniao.lib.login.view.LoginActivity;
import com.transsion.xuanniao.lib.model.data.Account;
import com.transsion.xuanniao.lib.pwd.view.SelectChangeMethodActivity;
import com.transsion.xuanniao.lib.pwd.view.SelectResetMethodActivity;
import com.transsion.xuanniao.lib.pwd.view.SetPwdActivity;
import com.transsion.xuanniao.lib.pwd.view.VerifyPwdActivity;
import com.transsion.xuanniao.lib.verify.view.VerifyAccountActivity;
import com.transsion.xuanniao.lib.verify.view.VerifyAccountNoteActivity;
import com.transsion.xuanniao.lib.verify.view.VerifyCodeActivity;
import com.transsion.xuanniao.stub.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /**
     * Phones join the country code and the number with a hyphen, the same form that addAccount and
     * enterCode take.
     */
    static final String PHONE = "86-13800000000", EMAIL = "ann@example.com";

    static void click(Activity activity, int id) {
        TestHost.click(activity.findViewById(id));
    }

    /** Checks the code the server sent; the code screen finishes with it. */
    static VerifyCodeActivity enterCode(VerifyCodeActivity code, String contact) {
        // The code screen sends its code request on opening; waiting for the ticket ensures a code
        // has been issued before TestHost.enterCode types it for contact.
        TestHost.await(() -> code.presenter.verification.ticket != null);
        TestHost.enterCode(code, contact);
        return code;
    }

    static SetPwdActivity setPassword(SetPwdActivity set, String password) {
        // Only types and taps next, with no waiting: a weak password only shows a toast, so each
        // caller decides whether to wait for finishing or to check a toast.
        set.pwdView.passwordEdit.setText(password);
        click(set, R.id.next);
        return set;
    }

    /** Account security for a logged-in account, once it knows whether a password is set. */
    static AccountSecurityActivity security(String phone, String email) {
        Account account = new Account();
        account.phone = phone;
        account.email = email;
        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class,
                new Intent().putExtra("params", account)).setup().get();
        // The row is ready either when its red point appears (no password) or when the presenter
        // learns that a password exists; waiting on either covers both account states.
        TextView pwd = security.findViewById(R.id.pwd);
        TestHost.await(() -> pwd.getCompoundDrawables()[0] != null
                || security.accountPresenter.passwordExists);
        return security;
    }

    @Test
    public void resetFromLoginScreenFillsTheAccount() throws Exception {
        AccountServer server = TestHost.start();
        AccountServer.Account account = server.addAccount(PHONE, EMAIL, null, "old");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.resetPwd);
        SelectResetMethodActivity select = open(login, SelectResetMethodActivity.class);
        click(select, R.id.methodOne);
        VerifyAccountActivity verify = open(select, VerifyAccountActivity.class);
        // Tapping the country code starts a picker; answering that started intent with RESULT_OK
        // and key_cc 86 selects the country without building the picker screen.
        verify.phoneInput.countryCodeView.performClick();
        shadowOf(verify).receiveResult(shadowOf(verify).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("key_cc", "86"));
        verify.phoneInput.editText.setText("13800000000");
        click(verify, R.id.next);
        // Next first checks the account on the server, so the code screen starts only after that
        // answer arrives.
        TestHost.await(() -> shadowOf(verify).peekNextStartedActivity() != null);
        // The code screen finishes once the code checks out, then verify finishes back into
        // select, which goes on to start SetPwdActivity.
        back(verify, enterCode(open(verify, VerifyCodeActivity.class), PHONE));
        back(select, verify);
        SetPwdActivity set = setPassword(open(select, SetPwdActivity.class), "abc12345");
        TestHost.await(set::isFinishing);
        // The stub's account object shows the stored password, so a value other than "old" proves
        // that the reset reached the server.
        assertNotEquals("old", account.password);
        back(select, set);
        back(login, select);

        // The login screen is refilled from the reset's result: loginType 3, country 86 shown as
        // +86, the national number, and both the phone and password inputs visible.
        assertEquals(3, login.presenter.loginType);
        assertEquals("86", login.presenter.countryCode);
        assertEquals("+86", login.phoneInput.getCc());
        assertEquals("13800000000", login.phoneInput.getText());
        assertEquals(View.VISIBLE, login.phoneInput.getVisibility());
        assertEquals(View.VISIBLE, login.passwordView.getVisibility());
    }

    @Test
    public void resetRefusesUnknownAccountAndWeakPassword() throws Exception {
        AccountServer server = TestHost.start();
        AccountServer.Account account = server.addAccount(PHONE, EMAIL, null, "old");
        SelectResetMethodActivity select = Robolectric.buildActivity(SelectResetMethodActivity.class).setup().get();
        click(select, R.id.methodTwo);
        VerifyAccountActivity verify = open(select, VerifyAccountActivity.class);
        verify.emailInput.editText.setText("nobody@example.com");
        click(verify, R.id.next);
        // An email with no account is refused by a toast before any code is sent, so no screen is
        // started.
        String notExists = select.getString(R.string.xn_account_not_exists);
        TestHost.await(() -> notExists.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(verify).peekNextStartedActivity());

        verify.emailInput.editText.setText(EMAIL);
        click(verify, R.id.next);
        TestHost.await(() -> shadowOf(verify).peekNextStartedActivity() != null);
        back(verify, enterCode(open(verify, VerifyCodeActivity.class), EMAIL));
        back(select, verify);
        SetPwdActivity set = open(select, SetPwdActivity.class);
        // The samples are all digits, all letters, and seven characters. Each must produce the
        // password-rule toast, and resetting the toast first ensures the check sees this attempt's
        // toast, not the one before it.
        for (String weak : new String[]{"12345678", "abcdefgh", "abc1234"}) {
            ShadowToast.reset();
            setPassword(set, weak);
            assertEquals(set.getString(R.string.xn_password_rule), ShadowToast.getTextOfLatestToast());
        }
        // The password is still "old" and the screen stays open, so none of the weak attempts
        // reached the server.
        assertEquals("old", account.password);
        assertTrue(!set.isFinishing());

        setPassword(set, "abc12345");
        TestHost.await(set::isFinishing);
        back(select, set);
        // After the email reset, select's result carries type 2 and the email as the account.
        assertEquals(2, shadowOf(select).getResultIntent().getIntExtra("type", 0));
        assertEquals(EMAIL, shadowOf(select).getResultIntent().getStringExtra("account"));
    }

    @Test
    public void setPasswordFromAccountSecurityByEmailCode() throws Exception {
        AccountServer server = TestHost.start();
        AccountServer.Account account = server.addAccount(PHONE, EMAIL, null, "old");
        TestHost.login("phone", PHONE);
        // Clearing the password after login makes account security see an account without one, so
        // the row shows a red point and the flow sets a password rather than changing it.
        account.password = null;
        AccountSecurityActivity security = security(PHONE, EMAIL);
        TextView pwd = security.findViewById(R.id.pwd);
        assertNotNull(pwd.getCompoundDrawables()[0]);

        click(security, R.id.pwdL);
        VerifyAccountNoteActivity note = open(security, VerifyAccountNoteActivity.class);
        TextView target = note.findViewById(R.id.inputNote);
        // The note screen first targets the phone (its text has no @); the switch is visible
        // because an email is bound too, and tapping it moves the target to the email.
        assertTrue(!target.getText().toString().contains("@"));
        assertEquals(View.VISIBLE, note.findViewById(R.id.switchType).getVisibility());
        click(note, R.id.switchType);
        assertTrue(target.getText().toString().contains("@example.com"));
        click(note, R.id.next);
        back(note, enterCode(open(note, VerifyCodeActivity.class), EMAIL));
        back(security, note);
        SetPwdActivity set = setPassword(open(security, SetPwdActivity.class), "abc12345");
        TestHost.await(set::isFinishing);
        back(security, set);

        assertNotNull(account.password);
        // Once a password exists, the row reads change and its red point is gone, without the
        // screen being reopened.
        assertEquals(security.getString(R.string.xn_change), pwd.getText().toString());
        assertNull(pwd.getCompoundDrawables()[0]);
    }

    @Test
    public void changePasswordFromAccountSecurityByOldPasswordThenByPhoneCode() throws Exception {
        AccountServer server = TestHost.start();
        // Only a phone is bound, which the second half relies on to find the email switch hidden.
        AccountServer.Account account = server.addAccount(PHONE, null, null, "old");
        TestHost.login("phone", PHONE);
        AccountSecurityActivity security = security(PHONE, null);
        click(security, R.id.pwdL);
        SelectChangeMethodActivity select = open(security, SelectChangeMethodActivity.class);
        click(select, R.id.methodOne);
        VerifyPwdActivity verify = open(select, VerifyPwdActivity.class);
        // Verifying by the old password leads straight to SetPwdActivity, with no code step in
        // between.
        verify.pwdView.passwordEdit.setText("old12345");
        click(verify, R.id.next);
        TestHost.await(() -> shadowOf(verify).peekNextStartedActivity() != null);
        SetPwdActivity set = setPassword(open(verify, SetPwdActivity.class), "new12345");
        TestHost.await(set::isFinishing);
        assertNotEquals("old", account.password);
        back(verify, set);
        back(select, verify);
        // The change picker reports RESULT_OK once the new password is set.
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        // With a code instead: only the phone is bound, so there is no switch to email.
        String changed = account.password;
        click(security, R.id.pwdL);
        SelectChangeMethodActivity select2 = open(security, SelectChangeMethodActivity.class);
        click(select2, R.id.methodTwo);
        VerifyAccountNoteActivity note = open(select2, VerifyAccountNoteActivity.class);
        assertEquals(View.GONE, note.findViewById(R.id.switchType).getVisibility());
        click(note, R.id.next);
        back(note, enterCode(open(note, VerifyCodeActivity.class), PHONE));
        back(select2, note);
        SetPwdActivity set2 = setPassword(open(select2, SetPwdActivity.class), "abc12345");
        TestHost.await(set2::isFinishing);
        assertNotEquals(changed, account.password);
        back(select2, set2);
        assertEquals(Activity.RESULT_OK, shadowOf(select2).getResultCode());
    }
}
