/*
 * Last registration step. The ticket and code checked in step two arrive as extras and are rebuilt
 * into a VerificationCode. The password typed here is checked against a local rule, encrypted with
 * an embedded public key, and sent with them through the presenter's registerApi. finishRegistry,
 * the view method for a finished registration, packs the account and the encrypted password into a
 * Login for the caller.
 */
package com.transsion.xuanniao.lib.registry.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.registry.presenter.RegistryStepThreePresenter;
import app.registry.presenter.RegistryStepThreeView;
import app.ui.dialog.DebouncedClickListener;
import util.helper.ApiHelper;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.comm.widget.PasswordView;
import com.transsion.xuanniao.lib.model.data.Login;
import com.transsion.xuanniao.lib.model.data.Register;
import com.transsion.xuanniao.lib.model.data.VerificationCode;

/**
 * 注册第三步：设置密码并注册。Returns RESULT_OK with "params" = Login (the new account and its
 * encrypted password), which LoginActivity logs in with.
 */
public class RegistryStepThreeActivity extends BaseActivity implements RegistryStepThreeView {

    public RegistryStepThreePresenter presenter;
    public PasswordView passwordView;
    public String account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_registry_step_three);
        presenter = new RegistryStepThreePresenter();
        presenter.contextProvider = this;
        // Defaults to 3, the phone type, when the extra is missing.
        presenter.accountType = getIntent().getIntExtra("type", 3);
        account = getIntent().getStringExtra("account");
        presenter.verificationCode = new VerificationCode();
        presenter.verificationCode.ticket = getIntent().getStringExtra("ticket");
        presenter.verificationCode.code = getIntent().getStringExtra("code");
        // The channel name must match the account type from step one: "SMS" for a phone, "EMS" for
        // an email.
        presenter.verificationCode.type = presenter.accountType == 3 ? "SMS" : "EMS";
        passwordView = findViewById(R.id.pwdView);
        // The watcher only enables Next for non-empty text; the full rule is checked on click, in
        // register().
        passwordView.passwordEdit.addTextChangedListener(new PasswordWatcher());
        ClickListener l = new ClickListener();
        findViewById(R.id.back).setOnClickListener(l);
        findViewById(R.id.next).setOnClickListener(l);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.contextProvider = null;
    }

    @Override
    public String getPassword() {
        return passwordView.getText();
    }

    @Override
    public void finishRegistry() {
        Login login = new Login();
        // account is the step-one string as passed on, for example "44-7700900123" for a phone.
        if (presenter.accountType == 3) {
            login.phone = account;
        } else {
            login.email = account;
        }
        // This is the encrypted value set in register(), not the typed text; the caller logs in
        // with it.
        login.password = presenter.password;
        Intent data = new Intent();
        data.putExtra("params", login);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    public final void register() {
        // 8 to 16 letters and digits, neither all digits nor all letters
        String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";
        // Examples: "abc12345" passes; "12345678" (all digits), "abcdefgh" (all letters),
        // "abc_1234" (underscore) and "abc1234" (7 characters) all fail with the rule toast.
        if (!getPassword().matches(regex)) {
            showToast(getString(R.string.xn_password_rule));
            return;
        }
        try {
            // Stored on the presenter because finishRegistry later reads it from there.
            presenter.password = ApiHelper.encryptWithPublicKey(getPassword(),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");
        } catch (Exception e) {
            // If encryption throws, nothing is sent and loading is not shown, so Next can be
            // pressed again.
            e.printStackTrace();
            return;
        }
        // Loading starts only after the password has passed both the rule and encryption.
        showLoading();
        // Sends the account string, the type, the rebuilt VerificationCode and the encrypted
        // password; the callback is built on the presenter and parses a Register.
        presenter.registerApi.register(this, account, presenter.accountType, presenter.verificationCode,
                presenter.password, presenter.new RegisterSuccessCallback(this, Register.class));
    }

    public class ClickListener extends DebouncedClickListener {
        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.back) {
                finish();
            } else if (v.getId() == R.id.next) {
                register();
            }
        }
    }

    public class PasswordWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text enables Next.
            findViewById(R.id.next).setEnabled(getPassword().length() > 0);
        }
    }
}
