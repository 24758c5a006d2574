/*
 * Runs the forgotten-password flow in two requests. Choosing phone or email opens
 * VerifyAccountActivity with a type, and its verified Register is stored on the presenter. That
 * Register goes to SetPwdActivity, and once the new password is set the account is returned to the
 * caller. The 7002 branch reads the Register stored by the 7001 branch, so the two results must
 * arrive in that order.
 */
package com.transsion.xuanniao.lib.pwd.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.password.presenter.PwdAccountPresenter;
import app.password.presenter.PwdAccountView;
import app.ui.dialog.DebouncedClickListener;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.model.data.Register;
import com.transsion.xuanniao.lib.verify.view.VerifyAccountActivity;

/**
 * Forgotten password: reset by phone (type 3) or email (type 2). VerifyAccountActivity checks the
 * account and its code and returns the verified Register, SetPwdActivity sets the new password,
 * and LoginActivity gets "type" and "account" back with RESULT_OK.
 */
public class SelectResetMethodActivity extends BaseActivity implements PwdAccountView {

  public PwdAccountPresenter presenter;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.xn_activity_select_method);
    // contextProvider is set here and cleared in onDestroy, so the presenter never keeps a
    // reference to a destroyed activity.
    presenter = new PwdAccountPresenter();
    presenter.contextProvider = this;
    ((TextView) findViewById(R.id.title)).setText(getString(R.string.xn_pwd_reset_title));
    ((TextView) findViewById(R.id.methodOne)).setText(getString(R.string.xn_pwd_by_phone));
    ((TextView) findViewById(R.id.methodTwo)).setText(getString(R.string.xn_pwd_by_email));
    // One debounced listener serves all three views and tells them apart by view id.
    MethodClickListener l = new MethodClickListener();
    findViewById(R.id.back).setOnClickListener(l);
    findViewById(R.id.methodOne).setOnClickListener(l);
    findViewById(R.id.methodTwo).setOnClickListener(l);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    presenter.contextProvider = null;
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled or failed step leaves this screen open, so another method can be picked.
    if (resultCode != RESULT_OK) {
      return;
    }
    // 7001: the account and its code were verified; 7002: the new password was set.
    if (requestCode == 7001 && data != null) {
      // Kept on the presenter because the 7002 branch later reads its phone and email.
      presenter.register = (Register) data.getSerializableExtra("params");
      SetPwdActivity.start(this, presenter.register, getString(R.string.xn_pwd_reset_title), null,
          7002);
    } else if (requestCode == 7002) {
      // A phone account stays in "countryCode-number" form, which LoginActivity splits.
      boolean phone = presenter.register.phone != null;
      Intent intent = new Intent();
      // The type follows which field of the verified Register is filled: a phone such as
      // "44-7700900123" gives type 3 with that string, and a null phone gives type 2 with the
      // email.
      intent.putExtra("type", phone ? 3 : 2);
      intent.putExtra("account", phone ? presenter.register.phone : presenter.register.email);
      setResult(RESULT_OK, intent);
      finish();
    }
  }

  @Override public Context getContext() {
    return this;
  }

  public class MethodClickListener extends DebouncedClickListener {
    @Override public void onDebouncedClick(View v) {
      if (v.getId() == R.id.back) {
        finish();
      } else {
        Intent intent = new Intent(SelectResetMethodActivity.this, VerifyAccountActivity.class);
        // Any view other than back ends up here, so methodOne maps to 3 (phone) and every other
        // view maps to 2 (email).
        intent.putExtra("type", v.getId() == R.id.methodOne ? 3 : 2);
        startActivityForResult(intent, 7001);
      }
    }
  }
}
