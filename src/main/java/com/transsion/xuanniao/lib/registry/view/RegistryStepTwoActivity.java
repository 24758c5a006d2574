/*
 * Second registration step. Opening the screen sends a code to the account from step one through
 * the presenter. finishCaptchaStep then disables the get-code control and starts its countdown.
 * Next copies the typed code into the presenter's verification object, which holds the ticket from
 * the send, and asks verificationApi to check it. goToNextStep passes type, account, ticket and
 * code to step three under request 1203; an OK from there, carrying the Login, goes straight back
 * to step one.
 */
package com.transsion.xuanniao.lib.registry.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import app.registry.listener.SmsCodeListener;
import app.registry.presenter.RegistryStepTwoPresenter;
import app.registry.presenter.RegistryStepTwoView;
import app.ui.dialog.DebouncedClickListener;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.lib.model.data.VerificationCode;

/**
 * 注册第二步：向手机或邮箱发送验证码并校验。Extras "type" and "account" come from step one; the
 * ticket and the checked code go on to step three.
 */
public class RegistryStepTwoActivity extends BaseActivity implements RegistryStepTwoView {

    public int nextStepRequestCode = 1203;

    public RegistryStepTwoPresenter presenter;
    public SmsCodeInput smsCodeInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_registry_step_two);
        presenter = new RegistryStepTwoPresenter();
        presenter.contextProvider = this;
        // Defaults to 3, the phone type, when the extra is missing.
        presenter.accountType = getIntent().getIntExtra("type", 3);
        presenter.contact = getIntent().getStringExtra("account");
        ((TextView) findViewById(R.id.title)).setText(getString(presenter.accountType == 3
                ? R.string.xn_phone_verify_title : R.string.xn_email_verify_title));
        ((TextView) findViewById(R.id.inputNote)).setText(getString(R.string.xn_pwd_code_sent, getContact()));
        ClickListener l = new ClickListener();
        findViewById(R.id.back).setOnClickListener(l);
        findViewById(R.id.next).setOnClickListener(l);
        smsCodeInput = findViewById(R.id.smsCodeInput);
        smsCodeInput.editText.addTextChangedListener(new CodeTextWatcher());
        smsCodeInput.setSmsCodeListener(new SmsCodeListener(this));
        // 打开即发送验证码，smsCodeInput 已赋值
        presenter.sendCaptcha();
    }

    @Override
    public void onDestroy() {
        presenter.contextProvider = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel from step three leaves this screen open, so the code can be re-entered or sent
        // again.
        if (requestCode == nextStepRequestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public String getContact() {
        return presenter.contact;
    }

    @Override
    public void finishCaptchaStep() {
        // Called once a send has gone through; SmsCodeInput turns off its get-code control and
        // runs the countdown.
        smsCodeInput.setGetCodeEnable(false);
        smsCodeInput.startCountDown();
    }

    @Override
    public void goToNextStep() {
        Intent intent = new Intent(this, RegistryStepThreeActivity.class);
        intent.putExtra("type", presenter.accountType);
        intent.putExtra("account", getContact());
        // The ticket comes from the send and the code from the Next click, both on
        // presenter.verification.
        intent.putExtra("ticket", presenter.verification.ticket);
        intent.putExtra("code", presenter.verification.code);
        startActivityForResult(intent, nextStepRequestCode);
    }

    @Override
    public Context getContext() {
        return this;
    }

    public class ClickListener extends DebouncedClickListener {
        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.back) {
                finish();
            } else if (v.getId() == R.id.next) {
                // Loading is shown before the request; the callback is built on the presenter and
                // parses a VerificationCode.
                showLoading();
                // The code is checked against the ticket of the last successful send.
                presenter.verification.code = smsCodeInput.getText().trim();
                presenter.verificationApi.verifyCode(RegistryStepTwoActivity.this, presenter.verification,
                        presenter.new VerifyCodeCallback(RegistryStepTwoActivity.this, VerificationCode.class));
            }
        }
    }

    public class CodeTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Uses the same trim as the click, so spaces alone never enable Next.
            findViewById(R.id.next).setEnabled(smsCodeInput.getText().trim().length() > 0);
        }
    }
}
