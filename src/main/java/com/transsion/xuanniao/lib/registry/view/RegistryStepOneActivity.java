/*
 * Collects the new account's phone or email, keeps Next enabled only while the visible input looks
 * valid, and asks RegistryStepOnePresenter whether the account already exists. The presenter holds
 * the account type (3 phone, 2 email) and the country code. The activity reads both to choose the
 * input shown, the account string and the validation used. When proceed() is called, step two
 * opens under request 1202, and an OK coming back through that request is passed up unchanged.
 */
package com.transsion.xuanniao.lib.registry.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import app.registry.listener.CountryPickListener;
import app.registry.presenter.RegistryStepOnePresenter;
import app.registry.presenter.RegistryStepOneView;
import app.ui.dialog.DebouncedClickListener;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.comm.widget.EmailInput;
import com.transsion.xuanniao.lib.comm.widget.PhoneInput;

/**
 * 注册第一步：输入手机号或邮箱，检查账号是否已存在。A RESULT_OK from the later steps is handed on
 * to LoginActivity with its "params" (Login).
 */
public class RegistryStepOneActivity extends BaseActivity implements RegistryStepOneView {

    /**
     * onActivityResult tells the country picker result apart from the step-two result by these two
     * request codes.
     */
    public int countryCodeRequestCode = 1201;
    public int nextStepRequestCode = 1202;

    public RegistryStepOnePresenter presenter;
    public PhoneInput phoneInput;
    public EmailInput emailInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_registry_step_one);
        presenter = new RegistryStepOnePresenter();
        presenter.contextProvider = this;
        phoneInput = findViewById(R.id.phoneInput);
        emailInput = findViewById(R.id.emailInput);
        // The country code is kept without "+", the plus is only shown.
        phoneInput.setCc("+" + presenter.countryCode);
        phoneInput.setInputListener(new CountryPickListener(this));
        // Both inputs share the watcher, which checks only the input for the current type, so
        // edits to the hidden input cannot enable Next.
        phoneInput.editText.addTextChangedListener(new NextButtonWatcher());
        emailInput.editText.addTextChangedListener(new NextButtonWatcher());
        ActionClickListener l = new ActionClickListener();
        findViewById(R.id.back).setOnClickListener(l);
        findViewById(R.id.next).setOnClickListener(l);
        findViewById(R.id.switchType).setOnClickListener(l);
        // Sets visibility, switch text and Next state for the presenter's starting accountType.
        updateType();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.contextProvider = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == countryCodeRequestCode) {
            if (resultCode == RESULT_OK) {
                // data is read only after RESULT_OK. The code is stored bare, so "44" is shown as
                // "+44" and later builds "44-…".
                presenter.countryCode = data.getStringExtra("key_cc");
                phoneInput.setCc("+" + presenter.countryCode);
            }
        } else if (requestCode == nextStepRequestCode && resultCode == RESULT_OK) {
            // 注册完成，把登录参数交回登录页
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Phone as "countryCode-number", e.g. "44-7700900123"; email as typed.
     */
    @Override
    public String getAccount() {
        if (presenter.accountType == 3) {
            return presenter.countryCode + "-" + phoneInput.getText();
        } else {
            return emailInput.getText();
        }
    }

    @Override
    public void proceed() {
        Intent intent = new Intent(this, RegistryStepTwoActivity.class);
        intent.putExtra("type", presenter.accountType);
        // Step two receives the same string that was checked for existence.
        intent.putExtra("account", getAccount());
        startActivityForResult(intent, nextStepRequestCode);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * type 3 shows the phone input, 2 the email input.
     */
    public final void updateType() {
        // The keyboard is hidden because the focused input may be about to become GONE.
        hideSoftInput(this);
        boolean phone = presenter.accountType == 3;
        phoneInput.setVisibility(phone ? View.VISIBLE : View.GONE);
        emailInput.setVisibility(phone ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.switchType)).setText(getString(phone
                ? R.string.xn_registry_by_email : R.string.xn_registry_by_phone));
        // Checked again because the newly shown input may already hold text.
        findViewById(R.id.next).setEnabled(isAccountValid());
    }

    public final boolean isAccountValid() {
        if (presenter.accountType == 3) {
            // Phone accounts are checked only by length: more than 6 characters. "1234567" passes
            // and "123456" fails; digits are not checked here.
            return phoneInput.getText().length() > 6;
        }
        return emailInput.getText().matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.([A-Za-z]{2,6})$");
    }

    public class NextButtonWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit of either input.
            findViewById(R.id.next).setEnabled(isAccountValid());
        }
    }

    public class ActionClickListener extends DebouncedClickListener {
        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.back) {
                finish();
            } else if (v.getId() == R.id.next) {
                // Only the existence check is started here; whether proceed() follows is left to
                // the presenter.
                presenter.checkAccountExists();
            }
        }

        @Override
        public void onClickFinished(View v) {
            // The type flips between 3 and 2 and the screen is redrawn; text already typed in each
            // input stays, since the inputs are only hidden.
            if (v.getId() == R.id.switchType) {
                presenter.accountType = presenter.accountType == 3 ? 2 : 3;
                updateType();
            }
        }
    }
}
