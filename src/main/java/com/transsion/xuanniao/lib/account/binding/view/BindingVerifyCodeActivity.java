/*
 * Confirms the new phone or email with a code, as the second step after BindingInfoActivity.
 * onCreate builds the presenter with scene BIND and copies the type and account extras into it. It
 * then requests a code at once. onCodeSent disables the get-code control and starts its countdown.
 * The next button stays disabled until the code field holds non-blank text. A click on next runs
 * bindAccount, which can read the code through getCode. onBindSuccess shows a toast, sets
 * RESULT_OK and finishes, which BindingInfoActivity handles under request 3001.
 */
package com.transsion.xuanniao.lib.account.binding.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.account.binding.input.SmsCodeInputListener;
import app.account.binding.presenter.VerifyCodePresenter;
import app.account.binding.presenter.VerifyCodeView;
import app.ui.dialog.DebouncedClickListener;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.comm.widget.SmsCodeInput;

public class BindingVerifyCodeActivity extends BaseActivity implements VerifyCodeView {

  public VerifyCodePresenter presenter;
  public SmsCodeInput smsCodeInput;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.xn_activity_binding_phone_verify_code);
    presenter = new VerifyCodePresenter("BIND");
    presenter.contextProvider = this;
    presenter.accountType = getIntent().getIntExtra("type", -1);
    // The target is the combined account string from BindingInfoActivity, for example
    // 234-8012345678 for a phone.
    presenter.target = getIntent().getStringExtra("account");
    findViewById(R.id.next).setOnClickListener(new VerifyClickListener());
    findViewById(R.id.back).setOnClickListener(new VerifyClickListener());
    // Type 3 gets the phone title; every other type, including a missing extra, gets the email
    // title.
    if (presenter.accountType == 3) {
      ((TextView) findViewById(R.id.title)).setText(getString(R.string.xn_phone_verify_title));
    } else {
      ((TextView) findViewById(R.id.title)).setText(getString(R.string.xn_email_verify_title));
    }
    smsCodeInput = findViewById(R.id.smsCodeInput);
    smsCodeInput.editText.addTextChangedListener(new CodeTextWatcher());
    smsCodeInput.setSmsCodeListener(new SmsCodeInputListener(this));
    // Sent only after the views and listeners are set up, since the presenter may answer through
    // onCodeSent, which touches smsCodeInput.
    presenter.sendCode();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    presenter.contextProvider = null;
  }

  @Override public String getCode() {
    return smsCodeInput.getText();
  }

  @Override public void onBindSuccess() {
    showToast(getString(R.string.xn_setting_successful));
    // RESULT_OK is what makes BindingInfoActivity return the bound account to its own caller; no
    // data intent is attached here.
    setResult(RESULT_OK);
    finish();
  }

  @Override public void onCodeSent() {
    smsCodeInput.setGetCodeEnable(false);
    smsCodeInput.startCountDown();
  }

  @Override public Context getContext() {
    return this;
  }

  public class VerifyClickListener extends DebouncedClickListener {

    private final Activity activity = BindingVerifyCodeActivity.this;

    @Override public void onDebouncedClick(View v) {
      if (v.getId() == R.id.next) {
        presenter.bindAccount();
      } else if (v.getId() == R.id.back) {
        activity.finish();
      }
    }
  }

  public class CodeTextWatcher implements TextWatcher {

    private final Activity activity = BindingVerifyCodeActivity.this;

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override public void afterTextChanged(Editable s) {
      // Whitespace-only input keeps next disabled; any non-blank character enables it.
      activity.findViewById(R.id.next).setEnabled(smsCodeInput.getText().trim().length() > 0);
    }
  }
}
