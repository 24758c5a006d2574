/*
 * First step of changing the password of a signed-in account. The typed current password goes to
 * VerifyPwdPresenter. When the presenter calls proceed(), the same text is forwarded to
 * SetPwdActivity as the old password under request 7201. Only an OK result for that request closes
 * this screen with OK. Backing out of the second screen returns here, so the old password can be
 * retyped or the flow left.
 */
package com.transsion.xuanniao.lib.pwd.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.password.presenter.VerifyPwdPresenter;
import app.password.presenter.VerifyPwdView;
import app.ui.dialog.DebouncedClickListener;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.comm.widget.PasswordView;

/**
 * Checks the current password; once the server accepts it, SetPwdActivity takes the new one and
 * sends both. RESULT_OK when the password was changed.
 */
public class VerifyPwdActivity extends BaseActivity implements VerifyPwdView {

  public VerifyPwdPresenter presenter;
  public PasswordView pwdView;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.xn_activity_password);
    presenter = new VerifyPwdPresenter();
    presenter.contextProvider = this;
    ((TextView) findViewById(R.id.title)).setText(getString(R.string.xn_pwd_change_title));
    pwdView = findViewById(R.id.pwdView);
    // The layout is shared with SetPwdActivity; only the title and hint differ here.
    pwdView.passwordEdit.setHint(getString(R.string.xn_pwd_old_hint));
    findViewById(R.id.back).setOnClickListener(new VerifyClickListener());
    findViewById(R.id.next).setOnClickListener(new VerifyClickListener());
  }

  @Override public void onDestroy() {
    super.onDestroy();
    presenter.contextProvider = null;
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 7201: SetPwdActivity changed the password.
    if (requestCode == 7201 && resultCode == RESULT_OK) {
      setResult(RESULT_OK);
      finish();
    }
  }

  @Override public String getPassword() {
    // proceed() reads this text again, so the field must still hold the verified password when the
    // presenter calls proceed().
    return pwdView.getText();
  }

  @Override public void proceed() {
    // The checked password goes along as the old one for SetPwdPresenter.submitPassword.
    SetPwdActivity.start(this, null, getString(R.string.xn_pwd_change_title), getPassword(), 7201);
  }

  @Override public Context getContext() {
    return this;
  }

  public class VerifyClickListener extends DebouncedClickListener {
    @Override public void onDebouncedClick(View v) {
      if (v.getId() == R.id.back) {
        finish();
      } else if (v.getId() == R.id.next) {
        presenter.verifyPassword();
      }
    }
  }
}
