/*
 * Takes the new password and hands submission to SetPwdPresenter, picking one of two calls by
 * whether an old password came in the intent. start() packs the Register, title and old password
 * into extras. onCreate copies them onto the presenter before any click can submit. The presenter
 * reads the typed text through getPassword, and close() shows a toast and returns RESULT_OK to the
 * screen that started this one.
 */
package com.transsion.xuanniao.lib.pwd.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.password.presenter.SetPwdPresenter;
import app.password.presenter.SetPwdView;
import app.ui.dialog.DebouncedClickListener;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.comm.widget.PasswordView;
import com.transsion.xuanniao.lib.model.data.Register;

/**
 * Last step of setting, resetting or changing a password. With an old password ("password" extra)
 * the change is sent with it, otherwise the verified "params" Register resets it. RESULT_OK once
 * the server took the new password.
 */
public class SetPwdActivity extends BaseActivity implements SetPwdView {

  public SetPwdPresenter presenter;
  public PasswordView pwdView;

  /**
   * Opens this screen for a result. params is the verified Register, or null when oldPassword is
   * given.
   */
  public static void start(Activity activity, Register params, String title, String oldPassword,
      int requestCode) {
    // Null extras are allowed here; a null password comes back as null from getStringExtra, which
    // is the value the click handler tests.
    Intent intent = new Intent(activity, SetPwdActivity.class);
    intent.putExtra("params", params);
    intent.putExtra("title", title);
    intent.putExtra("password", oldPassword);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.xn_activity_password);
    presenter = new SetPwdPresenter();
    presenter.contextProvider = this;
    // Null in change mode, because VerifyPwdActivity passes null params.
    presenter.register = (Register) getIntent().getSerializableExtra("params");
    // A null value makes Next call submitNewPassword, and a non-null value makes it call
    // submitPassword.
    presenter.password = getIntent().getStringExtra("password");
    ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
    pwdView = findViewById(R.id.pwdView);
    // The hint states the rule the presenter checks before sending.
    pwdView.passwordEdit.setHint(getString(R.string.xn_password_rule));
    ((TextView) findViewById(R.id.next)).setText(getString(R.string.xn_ok));
    findViewById(R.id.back).setOnClickListener(new SubmitClickListener());
    findViewById(R.id.next).setOnClickListener(new SubmitClickListener());
  }

  @Override public void onDestroy() {
    super.onDestroy();
    presenter.contextProvider = null;
  }

  @Override public String getPassword() {
    return pwdView.getText();
  }

  @Override public void close() {
    // The toast is shown before finish and stays visible after this screen closes.
    showToast(getString(R.string.xn_setting_successful));
    setResult(RESULT_OK);
    finish();
  }

  @Override public Context getContext() {
    return this;
  }

  public class SubmitClickListener extends DebouncedClickListener {
    @Override public void onDebouncedClick(View v) {
      if (v.getId() == R.id.back) {
        finish();
      } else if (presenter.password != null) {
        presenter.submitPassword();
      } else {
        presenter.submitNewPassword();
      }
    }
  }
}
