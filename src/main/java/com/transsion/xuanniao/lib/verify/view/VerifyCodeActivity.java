/*
 * Code screen shared by the reset and binding flows. start() packs type, account, scene and title.
 * onCreate gives the scene to VerificationPresenter, fills its verification object with the
 * account as phone or email, and sends the first code. getCode supplies the typed text. onCodeSent
 * starts the resend countdown. onVerified copies the verification fields into a new Register
 * returned as "params".
 */
package com.transsion.xuanniao.lib.verify.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ui.dialog.DebouncedClickListener;
import app.verify.account.VerificationPresenter;
import app.verify.account.VerificationView;
import app.verify.code.VerifyCodeListener;
import util.helper.ApiHelper;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.lib.model.data.Register;
import com.transsion.xuanniao.lib.model.data.VerificationCode;

/**
 * Sends a code for the "scene" extra to "account" (phone in "countryCode-number" form for type 3,
 * email for type 2) and checks it. RESULT_OK returns "params": a Register with the account and the
 * checked code, which the password screens send on.
 */
public class VerifyCodeActivity extends BaseActivity implements VerificationView {

  public VerificationPresenter presenter;
  public SmsCodeInput smsCodeInput;

  public static void start(Activity activity, int type, String account, String scene,
      String title, int requestCode) {
    Intent intent = new Intent(activity, VerifyCodeActivity.class);
    intent.putExtra("type", type);
    intent.putExtra("account", account);
    intent.putExtra("scene", scene);
    intent.putExtra("title", title);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.xn_activity_verify_code);
    // The scene is fixed when the presenter is built and is used for every send and check on this
    // screen.
    presenter = new VerificationPresenter(getIntent().getStringExtra("scene"));
    presenter.contextProvider = this;
    presenter.type = getIntent().getIntExtra("type", 3);
    presenter.account = getIntent().getStringExtra("account");
    // Only one of phone and email is set. SelectResetMethodActivity uses register.phone != null to
    // choose between type 3 and type 2.
    if (presenter.type == 3) {
      presenter.verification.phone = presenter.account;
    } else {
      presenter.verification.email = presenter.account;
    }
    ((TextView) findViewById(R.id.inputNote)).setText(getString(R.string.xn_pwd_code_sent,
        presenter.type == 3 ? ApiHelper.maskPhone(presenter.account) : ApiHelper.maskEmail(presenter.account)));
    ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
    findViewById(R.id.back).setOnClickListener(new CodeClickListener());
    findViewById(R.id.next).setOnClickListener(new CodeClickListener());
    smsCodeInput = findViewById(R.id.smsCodeInput);
    smsCodeInput.setSmsCodeListener(new VerifyCodeListener(this));
    // The code is sent on opening, after smsCodeInput is set for onCodeSent.
    presenter.sendCode();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    presenter.contextProvider = null;
  }

  @Override public void onCodeSent() {
    // The get-code control stays disabled while SmsCodeInput runs the countdown.
    smsCodeInput.setGetCodeEnable(false);
    smsCodeInput.startCountDown();
  }

  @Override public void onVerified() {
    // Ticket, code and type are copied field by field into new objects for the result.
    VerificationCode code = new VerificationCode();
    code.ticket = presenter.verification.ticket;
    code.code = presenter.verification.code;
    code.type = presenter.verification.type;
    Register register = new Register();
    register.verification = code;
    // One of these two is null, depending on the type set in onCreate.
    register.phone = presenter.verification.phone;
    register.email = presenter.verification.email;
    Intent intent = new Intent();
    intent.putExtra("params", register);
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override public String getCode() {
    // Returned as typed, with no trim.
    return smsCodeInput.getText();
  }

  @Override public Context getContext() {
    return this;
  }

  public class CodeClickListener extends DebouncedClickListener {
    @Override public void onDebouncedClick(View v) {
      if (v.getId() == R.id.back) {
        finish();
      } else if (v.getId() == R.id.next) {
        // The presenter reads the code through getCode; onVerified ends the screen with the
        // result.
        presenter.verifyCode();
      }
    }
  }
}
