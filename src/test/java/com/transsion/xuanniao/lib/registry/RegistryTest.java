/*
 * Runs sign-up through its three screens against the stub server: contact entry, code entry with a
 * resend countdown, and password entry. start() wraps the server with an interceptor that logs
 * every request path into sent, so a test can count calls to an endpoint. The first test follows
 * sign-up from the login screen to a logged-in state with the new login name saved. The second
 * checks that a taken email and weak passwords stop the flow before the register request goes out.
 */
package com.transsion.xuanniao.lib.registry;

import static com.transsion.xuanniao.lib.TestHost.back;
import static com.transsion.xuanniao.lib.TestHost.click;
import static com.transsion.xuanniao.lib.TestHost.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.TestHost;
import com.transsion.xuanniao.lib.api.XNApiManager;
import com.transsion.xuanniao.lib.login.view.CountrySelectActivity;
import com.transsion.xuanniao.lib.login.view.LoginActivity;
import com.transsion.xuanniao.lib.registry.view.RegistryStepOneActivity;
import com.transsion.xuanniao.lib.registry.view.RegistryStepThreeActivity;
import com.transsion.xuanniao.lib.registry.view.RegistryStepTwoActivity;
import com.transsion.xuanniao.stub.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.account.prefs.AccountPrefs;

@RunWith(RobolectricTestRunner.class)
public class RegistryTest {
    static final String PHONE = "44-7700900123", EMAIL = "new@example.com";
    /** Paths of the requests the library sent, in order. */
    final List<String> sent = new ArrayList<>();

    /**
     * These tests must use this rather than TestHost.start, or sent stays empty; the interceptor
     * records the path and then passes the request on unchanged.
     */
    AccountServer start() throws Exception {
        AccountServer server = TestHost.start();
        TestHost.intercept(chain -> {
            sent.add(chain.request().url().encodedPath());
            return chain.proceed(chain.request());
        });
        return server;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signUpFromLoginScreenLogsTheNewAccountIn() throws Exception {
        AccountServer server = start();
        AccountPrefs prefs = AccountPrefs.getInstance(RuntimeEnvironment.getApplication());
        // Seeding an earlier user's login name lets the final check prove that sign-up overwrites
        // it.
        prefs.saveString(prefs.loginNameKey, "+1 212***11"); // an earlier user's
        prefs.commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.signUp));
        RegistryStepOneActivity one = open(login, RegistryStepOneActivity.class);
        // Tapping the country code must start CountrySelectActivity; answering it with key_cc 44
        // picks the country without building the picker.
        click(one.phoneInput.findViewById(R.id.cc));
        Intent picker = shadowOf(one).getNextStartedActivity();
        assertEquals(CountrySelectActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(one).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("key_cc", "44"));
        one.phoneInput.editText.setText("7700900123");
        click(one.findViewById(R.id.next));
        // Next checks that the phone is free before starting step two, so the test waits for that
        // start.
        TestHost.await(() -> shadowOf(one).peekNextStartedActivity() != null);

        // Step two sends a REGISTER code on opening and counts down; get-code sends another after it.
        RegistryStepTwoActivity two = open(one, RegistryStepTwoActivity.class);
        TestHost.await(() -> two.presenter.verification.ticket != null);
        assertNotNull(server.lastCode(PHONE));
        // Opening step two already sent a code and started the countdown, so get-code stays
        // disabled until the countdown ends.
        assertTrue(two.smsCodeInput.counting);
        assertFalse(two.smsCodeInput.getCodeView.isEnabled());
        String firstTicket = two.presenter.verification.ticket;
        // Advances the main looper by 61 seconds so the countdown runs out; get-code enables
        // again, and tapping it must yield a ticket other than firstTicket.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(two.smsCodeInput.getCodeView.isEnabled());
        click(two.smsCodeInput.getCodeView);
        TestHost.await(() -> !firstTicket.equals(two.presenter.verification.ticket));
        assertTrue(two.smsCodeInput.counting);
        // lastCode gives the code from the second request, so the newest ticket is the one
        // checked.
        two.smsCodeInput.editText.setText(server.lastCode(PHONE));
        click(two.findViewById(R.id.next));
        TestHost.await(() -> shadowOf(two).peekNextStartedActivity() != null);

        RegistryStepThreeActivity three = open(two, RegistryStepThreeActivity.class);
        three.passwordView.passwordEdit.setText("abc12345");
        click(three.findViewById(R.id.next));
        TestHost.await(three::isFinishing);
        // The country picked (44) is in the new account; the password went as an RSA-1024 block.
        assertEquals(128, Base64.decode(server.account(PHONE).password, Base64.DEFAULT).length);

        // Finishing each step in turn returns to login, which finishes itself with the success
        // toast, a logged-in manager and the masked login name of the new phone.
        back(two, three);
        back(one, two);
        back(login, one);
        TestHost.await(login::isFinishing);
        assertEquals(login.getString(R.string.xn_sign_up_successful), toast());
        assertTrue(XNApiManager.instance().isLoggedIn());
        assertEquals("+44 770***23", prefs.getLoginName());
    }

    @Test
    public void takenAccountAndWeakPasswordsAreRefused() throws Exception {
        AccountServer server = start();
        server.addAccount(null, "taken@example.com", null, "pw");
        RegistryStepOneActivity one = Robolectric.buildActivity(RegistryStepOneActivity.class).setup().get();
        // Switches step one from phone input to email input.
        click(one.findViewById(R.id.switchType));
        one.emailInput.editText.setText("taken@example.com");
        click(one.findViewById(R.id.next));
        String exists = one.getString(R.string.xn_account_exists_note);
        TestHost.await(() -> exists.equals(toast()));
        // A taken email only shows a toast: no step two starts and step one stays open.
        assertNull(shadowOf(one).peekNextStartedActivity());
        assertFalse(one.isFinishing());

        // A new email goes on: the REGISTER code goes to it.
        one.emailInput.editText.setText(EMAIL);
        click(one.findViewById(R.id.next));
        TestHost.await(() -> shadowOf(one).peekNextStartedActivity() != null);
        RegistryStepTwoActivity two = open(one, RegistryStepTwoActivity.class);
        TestHost.await(() -> two.presenter.verification.ticket != null);
        assertEquals("REGISTER", two.presenter.verification.sceneCode);
        two.smsCodeInput.editText.setText(server.lastCode(EMAIL));
        click(two.findViewById(R.id.next));
        TestHost.await(() -> shadowOf(two).peekNextStartedActivity() != null);
        RegistryStepThreeActivity three = open(two, RegistryStepThreeActivity.class);
        // The fourth sample contains an underscore; passing weak as the assertion message names
        // whichever sample was not refused.
        for (String weak : new String[]{"12345678", "abcdefgh", "abc1234", "abc_12345"}) {
            ShadowToast.reset();
            three.passwordView.passwordEdit.setText(weak);
            click(three.findViewById(R.id.next));
            assertEquals(weak, three.getString(R.string.xn_password_rule), toast());
        }
        assertFalse(three.isFinishing());
        // Only the good password goes out: one register request, the email's account made.
        three.passwordView.passwordEdit.setText("abc12345");
        click(three.findViewById(R.id.next));
        TestHost.await(three::isFinishing);
        // sent holds the path of every request, so exactly one register path proves that none of
        // the weak passwords left the screen.
        assertEquals(1, sent.stream().filter("/xuanniao/registration/register"::equals).count());
        assertNotNull(server.account(EMAIL));
    }
}
