/*
 * Runs the login screen as the LoginView of a LoginPresenter. The activity fills the presenter's
 * fields (context, success toast, intent flags). The presenter reads the typed values back through
 * the getters here and calls navigateHome, showCaptchaSent or showBindPhone. The presenter's
 * loginType (3 phone, 2 email, 1 username) and captchaLoginEnabled are shared state: they pick
 * which inputs show and what the text watchers require before enabling the login and get-code
 * buttons. Sign-up, password reset, binding, auth and Google sign-in are started for a result and
 * handled in onActivityResult, and unmatched results go to the Facebook callback manager.
 */
package com.transsion.xuanniao.lib.login.view;

import app.ui.dialog.DebouncedClickListener;
import app.account.prefs.AccountPrefs;
import app.account.tracking.EventTracker;
import app.login.LoginPresenter;
import app.login.LoginView;
import app.login.ui.FacebookLogin;
import app.login.ui.FacebookLoginCallback;
import app.login.ui.GoogleSignInHolder;
import app.login.ui.PhoneInputListener;
import app.login.ui.SmsCodeInputListener;
import app.login.ui.XAppListener;
import util.helper.ApiHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.account.binding.view.BindingInfoActivity;
import com.transsion.xuanniao.lib.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.lib.api.XNApiManager;
import com.transsion.xuanniao.lib.api.app.AppConfig;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.comm.widget.EmailInput;
import com.transsion.xuanniao.lib.comm.widget.InputView;
import com.transsion.xuanniao.lib.comm.widget.PasswordView;
import com.transsion.xuanniao.lib.comm.widget.PhoneInput;
import com.transsion.xuanniao.lib.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.lib.model.data.Login;
import com.transsion.xuanniao.lib.pwd.view.SelectResetMethodActivity;
import com.transsion.xuanniao.lib.registry.view.RegistryStepOneActivity;

public class LoginActivity extends BaseActivity implements LoginView {
    /**
     * These codes tell the results apart in onActivityResult; Google sign-in uses the literal 9001
     * instead.
     */
    public int countrySelectRequestCode = 1101;
    public int signUpRequestCode = 1102;
    public int resetPwdRequestCode = 1103;
    public int bindingRequestCode = 1104;
    public int authRequestCode = 1105;

    public PhoneInput phoneInput;
    public SmsCodeInput smsCodeInput;
    public EmailInput emailInput;
    public InputView accountInput;
    public PasswordView passwordView;

    public GoogleSignInHolder googleHelper;
    public FacebookLogin facebookHelper;
    public LoginPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_login);

        presenter = new LoginPresenter();
        // The presenter reaches the activity through this field; onDestroy sets it back to null.
        presenter.contextProvider = this;
        // Used for the toast in navigateHome; a sign-up result replaces it with the sign-up
        // message.
        presenter.successMessage = getString(R.string.xn_login_successful);

        // Both extras default to false and choose between the three exits in navigateHome.
        presenter.toCenter = getIntent().getBooleanExtra("toCenter", false);
        presenter.needCallBack = getIntent().getBooleanExtra("needCallBack", false);

        // Refreshes the white list on start with a null tag, while the login paths pass
        // "to_login_tag".
        if (presenter.isMiPackage() && presenter.isWhiteListExpired()) {
            presenter.fetchWhiteList(null);
        }

        googleHelper = new GoogleSignInHolder();
        facebookHelper = new FacebookLogin();

        // One listener serves all nine buttons. Tab and mode switches are handled in
        // onClickFinished and everything else in onDebouncedClick.
        LoginClickListener loginClickListener = new LoginClickListener();
        findViewById(R.id.signUp).setOnClickListener(loginClickListener);
        findViewById(R.id.resetPwd).setOnClickListener(loginClickListener);
        findViewById(R.id.phoneTab).setOnClickListener(loginClickListener);
        findViewById(R.id.emailTab).setOnClickListener(loginClickListener);
        findViewById(R.id.accountTab).setOnClickListener(loginClickListener);
        findViewById(R.id.login).setOnClickListener(loginClickListener);
        findViewById(R.id.loginPhoneSwitch).setOnClickListener(loginClickListener);
        findViewById(R.id.googleLogin).setOnClickListener(loginClickListener);
        findViewById(R.id.facebookLogin).setOnClickListener(loginClickListener);

        ImageView logo = findViewById(R.id.logo);
        // -1 means no custom logo, so the layout's default image stays.
        int logoResId = XNApiManager.instance().getLogoResId();
        if (logoResId != -1) {
            logo.setImageResource(logoResId);
        }

        phoneInput = findViewById(R.id.phoneInput);
        smsCodeInput = findViewById(R.id.smsCodeInput);
        emailInput = findViewById(R.id.emailInput);
        accountInput = findViewById(R.id.accountInput);
        passwordView = findViewById(R.id.pwdView);

        // Every editable field gets its own watcher, so a change in any of them re-checks whether
        // login can be pressed.
        phoneInput.editText.addTextChangedListener(new LoginButtonWatcher());
        phoneInput.setCc("+" + presenter.countryCode);
        smsCodeInput.editText.addTextChangedListener(new LoginButtonWatcher());
        emailInput.editText.addTextChangedListener(new LoginButtonWatcher());
        passwordView.passwordEdit.addTextChangedListener(new LoginButtonWatcher());
        EditText accountEdit = accountInput.editText;
        if (accountEdit != null) {
            accountEdit.addTextChangedListener(new LoginButtonWatcher());
        }
        // The phone field also drives the get-code button through the 6-character rule in
        // isGetCodeEnabled.
        phoneInput.editText.addTextChangedListener(new SmsCodeWatcher());
        phoneInput.setInputListener(new PhoneInputListener(this));
        smsCodeInput.setSmsCodeListener(new SmsCodeInputListener(this));
        // Starts disabled because the phone field is still empty.
        smsCodeInput.setGetCodeEnable(false);

        if (presenter.isMiPackage()) {
            // For the isMiPackage build the third-party login row and its divider are hidden,
            // leaving only the built-in login types.
            findViewById(R.id.partyLoginL).setVisibility(View.GONE);
            findViewById(R.id.partyLoginDivision).setVisibility(View.GONE);
        }
        if (XNApiManager.instance().needShowGdpr()) {
            XNApiManager.instance().showGdpr(this, new XAppListener(this));
        }

        EventTracker tracker = EventTracker.TrackerHolder.instance;
        Bundle params = new Bundle();
        params.putString("app_id", XNApiManager.instance().getAppId());
        // Logs entry to the screen with the app id as a parameter.
        tracker.trackEvent("enter_login_page", 108860000023L, params);
    }

    @Override
    public void onDestroy() {
        presenter.contextProvider = null;
        // Stops a running SMS countdown so it does not keep ticking after the screen is gone.
        if (smsCodeInput.countDownTimer != null) {
            smsCodeInput.countDownTimer.cancel();
            smsCodeInput.countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == countrySelectRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The code is stored without "+" and shown with it, so getPhone can join it to the
                // number directly.
                presenter.countryCode = data.getStringExtra("key_cc");
                phoneInput.setCc("+" + presenter.countryCode);
            }
        } else if (requestCode == signUpRequestCode) {
            // After sign-up, login uses the returned params and saves the new account's masked
            // phone or email as the login name; the toast says sign-up rather than login succeeded.
            if (resultCode == Activity.RESULT_OK && data != null) {
                presenter.successMessage = getString(R.string.xn_sign_up_successful);
                Login params = (Login) data.getSerializableExtra("params");
                presenter.saveAccountName(params.phone != null ? ApiHelper.maskPhone(params.phone)
                        : ApiHelper.maskEmail(params.email));
                presenter.loginWithPassword(params);
            }
        } else if (requestCode == resetPwdRequestCode && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                // The reset screen picks the tab. A missing type gives -1, which matches none of
                // 1, 2 or 3, and updateTabs then hides every input.
                presenter.loginType = data.getIntExtra("type", -1);
                String account = data.getStringExtra("account");
                // Turned off so the phone tab shows the password field, not the SMS code, after a
                // reset.
                presenter.captchaLoginEnabled = false;

                if (presenter.loginType == 3) {
                    // The account arrives as "code-number", the same shape getPhone builds. For
                    // example, "234-8012345" sets the code to "234" and the field to "8012345".
                    String[] phone = account.split("-");
                    presenter.countryCode = phone[0];
                    phoneInput.setCc("+" + presenter.countryCode);
                    phoneInput.setText(phone[1]);
                } else {
                    emailInput.setText(account);
                }

                updateTabs();
            }
        } else if (requestCode == bindingRequestCode) {
            // Any binding result, whatever its resultCode, ends the login.
            presenter.finishLogin();
        } else if (requestCode == authRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful auth takes the same path as pressing the login button.
                if (presenter.isMiPackage() && presenter.isWhiteListExpired()) {
                    presenter.fetchWhiteList("to_login_tag");
                } else {
                    presenter.submitLogin();
                }
            } else {
                showToast(getString(R.string.xn_request_timeout));
            }
        } else if (requestCode == 9001) {
            // Google sign-in result
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed; otherwise the account's ID
                // token goes to the presenter with login type 2.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                presenter.loginWithThird(2, account.getIdToken());
            } catch (ApiException e) {
                showToast(getString(R.string.xn_google_exception_note));
            }
        } else {
            // Results not matched above are passed to the Facebook SDK, but only while a Facebook
            // login started by this screen is in progress.
            if (facebookHelper.loginInProgress && facebookHelper.callbackManager != null) {
                facebookHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Pressing back reports a failed login with the cancel message to the registered listeners
        // before the screen closes.
        XNApiManager.instance().getListeners().loginFail(XNApiManager.FAIL, getString(R.string.xn_cancel_login));
        super.onBackPressed();
    }

    @Override
    public String getPhone() {
        // Joins code and number with "-", for example "234" and "8012345" give "234-8012345".
        return presenter.countryCode + "-" + phoneInput.getText();
    }

    @Override
    public String getPassword() {
        return passwordView.getText();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getEmail() {
        return emailInput.getText();
    }

    @Override
    public String getUsername() {
        return accountInput.getText();
    }

    @Override
    public String getCaptchaCode() {
        return smsCodeInput.getText();
    }

    @Override
    public void navigateHome() {
        showToast(presenter.successMessage);
        // There are three exits: open the user center, notify the listeners, or return the saved
        // token to the caller. The last two close this screen.
        if (presenter.toCenter) {
            Intent intent = new Intent(LoginActivity.this, UserCenterActivity.class);
            // CLEAR_TOP reuses an existing user center already in the back stack instead of
            // stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            if (presenter.needCallBack) {
                XNApiManager.instance().getListeners().loginSuccess();
            } else {
                Intent data = new Intent();
                // The token is read back from AccountPrefs, where it was stored after login.
                data.putExtra(AppConfig.KEY_TOKEN, AccountPrefs.getInstance(this).getToken());
                setResult(Activity.RESULT_OK, data);
            }
            finish();
        }
    }

    @Override
    public void showCaptchaSent() {
        // While the countdown runs, smsCodeInput.counting makes isGetCodeEnabled return false, so
        // typing in the phone field cannot turn the button back on.
        smsCodeInput.setGetCodeEnable(false);
        smsCodeInput.startCountDown();
    }

    @Override
    public void showBindPhone() {
        Intent intent = new Intent(this, BindingInfoActivity.class);
        // Type 3 with loginBind asks the binding screen for a phone bound during login. Its result
        // comes back as bindingRequestCode and finishes the login.
        intent.putExtra("type", 3);
        intent.putExtra("loginBind", true);
        startActivityForResult(intent, bindingRequestCode);
    }

    public final void updateInputVisibility(boolean phoneTab) {
        // The SMS code field shows only on the phone tab in captcha mode. The password field then
        // goes INVISIBLE rather than GONE, so it keeps its space and the layout does not jump.
        if (phoneTab && presenter.captchaLoginEnabled) {
            passwordView.setVisibility(View.INVISIBLE);
            findViewById(R.id.resetPwd).setVisibility(View.GONE);
            smsCodeInput.setVisibility(View.VISIBLE);
        } else {
            passwordView.setVisibility(View.VISIBLE);
            findViewById(R.id.resetPwd).setVisibility(View.VISIBLE);
            smsCodeInput.setVisibility(View.GONE);
        }
    }

    public final boolean isGetCodeEnabled() {
        // A running countdown blocks a new request whatever the phone field holds.
        if (smsCodeInput.counting) {
            return false;
        }
        // At least 6 characters are needed after trimming, so "12345" keeps the button off and
        // "123456" turns it on.
        return phoneInput.getText().trim().length() >= 6;
    }

    public final void updateTabs() {
        // The keyboard is hidden first so the switch does not leave it open over a field that has
        // just disappeared.
        hideSoftInput(this);
        int loginType = presenter.loginType;

        boolean phone = loginType == 3;
        TextView tab = findViewById(R.id.phoneTab);
        if (phone) {
            phoneInput.setVisibility(View.VISIBLE);
            findViewById(R.id.loginPhoneSwitch).setVisibility(View.VISIBLE);
            applyTextAppearance(tab, R.style.font_black_16_t90);
        } else {
            // The phone input goes INVISIBLE to keep its space, while the email and username
            // inputs below use GONE.
            phoneInput.setVisibility(View.INVISIBLE);
            findViewById(R.id.loginPhoneSwitch).setVisibility(View.GONE);
            applyTextAppearance(tab, R.style.font_black_16_t50);
        }
        // Password or SMS code visibility follows the phone tab and the captcha mode.
        updateInputVisibility(phone);

        boolean email = loginType == 2;
        tab = findViewById(R.id.emailTab);
        if (email) {
            emailInput.setVisibility(View.VISIBLE);
            applyTextAppearance(tab, R.style.font_black_16_t90);
        } else {
            emailInput.setVisibility(View.GONE);
            applyTextAppearance(tab, R.style.font_black_16_t50);
        }

        boolean username = loginType == 1;
        tab = findViewById(R.id.accountTab);
        if (username) {
            accountInput.setVisibility(View.VISIBLE);
            applyTextAppearance(tab, R.style.font_black_16_t90);
        } else {
            accountInput.setVisibility(View.GONE);
            applyTextAppearance(tab, R.style.font_black_16_t50);
        }
    }

    public class SmsCodeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // The get-code button is re-evaluated on every edit of the phone number.
            smsCodeInput.setGetCodeEnable(isGetCodeEnabled());
        }
    }


    public class LoginButtonWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            boolean enable = false;
            int loginType = presenter.loginType;
            // On the phone tab, captcha mode needs a code of exactly 4 trimmed characters ("123"
            // keeps login off). Password mode needs a non-empty password without trimming.
            if (loginType == 3) {
                if (presenter.captchaLoginEnabled) {
                    enable = phoneInput.getText().trim().length() >= 1
                            && smsCodeInput.getText().trim().length() == 4;
                } else {
                    enable = phoneInput.getText().trim().length() >= 1
                            && passwordView.getText().length() > 0;
                }
            } else if (loginType == 2) {
                // Email and username both need non-empty trimmed text in their field and in the
                // password.
                enable = emailInput.getText().trim().length() > 0
                        && passwordView.getText().trim().length() > 0;
            } else if (loginType == 1) {
                enable = accountInput.getText().trim().length() > 0
                        && passwordView.getText().trim().length() > 0;
            }
            // Any other loginType leaves enable false, so the login button stays disabled.
            findViewById(R.id.login).setEnabled(enable);
        }
    }

    /**
     * The base class decides when each of its two callbacks runs. Screen launches and login
     * attempts are in onDebouncedClick, and tab and mode changes are in onClickFinished.
     */
    public class LoginClickListener extends DebouncedClickListener {
        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.signUp) {
                Intent intent = new Intent(LoginActivity.this, RegistryStepOneActivity.class);
                startActivityForResult(intent, signUpRequestCode);
            } else if (v.getId() == R.id.resetPwd) {
                Intent intent = new Intent(LoginActivity.this, SelectResetMethodActivity.class);
                startActivityForResult(intent, resetPwdRequestCode);
            } else if (v.getId() == R.id.login) {
                // The white list is refreshed with "to_login_tag" before the login is submitted
                // when it has expired; otherwise the login is submitted at once.
                if (presenter.isMiPackage() && presenter.isWhiteListExpired()) {
                    presenter.fetchWhiteList("to_login_tag");
                } else {
                    presenter.submitLogin();
                }
            } else if (v.getId() == R.id.googleLogin) {
                // The sign-in client is built on the first tap and reused. It asks for an ID token
                // for the configured client id and for the email.
                if (googleHelper.googleSignInClient == null) {
                    googleHelper.googleSignInClient = GoogleSignIn.getClient(LoginActivity.this,
                            new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                    .requestIdToken(XNApiManager.instance().getGoogleClientId())
                                    .requestEmail().build());
                }
                // 9001 is the Google sign-in request code
                startActivityForResult(googleHelper.googleSignInClient.getSignInIntent(), 9001);
            } else if (v.getId() == R.id.facebookLogin) {
                // The loginInProgress flag stops a second tap from registering another callback.
                // Each new attempt gets a fresh CallbackManager, which onActivityResult feeds.
                if (!facebookHelper.loginInProgress) {
                    facebookHelper.loginInProgress = true;
                    facebookHelper.callbackManager = CallbackManager.Factory.create();
                    LoginManager.getInstance().registerCallback(facebookHelper.callbackManager,
                            new FacebookLoginCallback(facebookHelper, presenter));
                    LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, facebookHelper.permissions);
                }
            }
        }

        @Override
        public void onClickFinished(View v) {
            if (v.getId() == R.id.phoneTab) {
                presenter.loginType = 3;
                updateTabs();
            } else if (v.getId() == R.id.emailTab) {
                presenter.loginType = 2;
                updateTabs();
            } else if (v.getId() == R.id.accountTab) {
                presenter.loginType = 1;
                updateTabs();
            } else if (v.getId() == R.id.loginPhoneSwitch) {
                // Toggles between SMS and password login on the phone tab. The label then offers
                // the other mode.
                presenter.captchaLoginEnabled = !presenter.captchaLoginEnabled;
                updateInputVisibility(true);
                TextView tab = findViewById(R.id.loginPhoneSwitch);
                if (presenter.captchaLoginEnabled) {
                    tab.setText(getString(R.string.xn_login_with_pwd));
                } else {
                    tab.setText(getString(R.string.xn_login_with_sms));
                }
                hideSoftInput(LoginActivity.this);
            }
        }
    }

}
