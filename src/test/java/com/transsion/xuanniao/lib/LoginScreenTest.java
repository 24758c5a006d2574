package com.transsion.xuanniao.lib;

import static org.junit.Assert.assertNotNull;

import com.transsion.xuanniao.lib.login.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    @Test
    public void loginScreenOpensWithViewsBound() throws Exception {
        TestHost.start();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(activity.phoneInput.editText);
        assertNotNull(activity.passwordView.passwordEdit);
    }
}
