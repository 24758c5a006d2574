/*
 * Sets up a PwdInfoPresenter from the intent's type and phone, fills the title and two option
 * labels, and routes taps through one debounced listener. The first option opens VerifyPwdActivity
 * with request 7102. The second opens VerifyAccountNoteActivity with 7101; an OK result there
 * carries a Register, which opens SetPwdActivity, again with 7102. Any OK result for 7102 finishes
 * this screen with RESULT_OK. Results that are not OK are ignored, so the screen stays open.
 */
package com.transsion.xuanniao.lib.pwd.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.password.presenter.PwdInfoPresenter;
import app.password.presenter.PwdInfoView;
import app.ui.dialog.DebouncedClickListener;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.model.data.Register;
import com.transsion.xuanniao.lib.verify.view.VerifyAccountNoteActivity;

/**
 * Change password with the current password (VerifyPwdActivity) or with a code sent to the
 * account's phone or email (VerifyAccountNoteActivity, then SetPwdActivity). RESULT_OK once the
 * password changed.
 */
public class SelectChangeMethodActivity extends BaseActivity implements PwdInfoView {

  /**
   * Holds type, phone and the verified Register. Its contextProvider points at this activity until
   * onDestroy.
   */
  public PwdInfoPresenter presenter;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.xn_activity_select_method);
    presenter = new PwdInfoPresenter();
    presenter.contextProvider = this;
    // type defaults to 3 when absent and is passed unchanged to the verify screen.
    presenter.type = getIntent().getIntExtra("type", 3);
    presenter.phone = getIntent().getStringExtra("phone");
    ((TextView) findViewById(R.id.title)).setText(getString(R.string.xn_pwd_change_title));
    ((TextView) findViewById(R.id.methodOne)).setText(getString(R.string.xn_pwd_by_old));
    ((TextView) findViewById(R.id.methodTwo)).setText(getString(R.string.xn_pwd_by_code));
    MethodClickListener l = new MethodClickListener();
    findViewById(R.id.back).setOnClickListener(l);
    findViewById(R.id.methodOne).setOnClickListener(l);
    findViewById(R.id.methodTwo).setOnClickListener(l);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // After destroy, the presenter no longer refers to this activity.
    presenter.contextProvider = null;
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled or failed child leaves this screen open without setting a result.
    if (resultCode != RESULT_OK) {
      return;
    }
    // 7101: the code was verified; 7102: the password was changed (either way).
    if (requestCode == 7101 && data != null) {
      // The verified Register, with its contact and checked code, is handed to SetPwdActivity,
      // which reports back under 7102.
      presenter.register = (Register) data.getSerializableExtra("params");
      SetPwdActivity.start(this, presenter.register, getString(R.string.xn_pwd_change_title), null,
          7102);
    } else if (requestCode == 7102) {
      setResult(RESULT_OK);
      finish();
    }
  }

  /**
   * Supplies the Context that PwdInfoView requires.
   */
  @Override public Context getContext() {
    return this;
  }

  public class MethodClickListener extends DebouncedClickListener {
    private final SelectChangeMethodActivity activity = SelectChangeMethodActivity.this;

    /**
     * Called through DebouncedClickListener's onDebouncedClick hook.
     */
    @Override public void onDebouncedClick(View v) {
      if (v.getId() == R.id.back) {
        activity.finish();
      } else if (v.getId() == R.id.methodOne) {
        // No extras are passed. An OK result from this screen goes straight to the 7102 branch.
        activity.startActivityForResult(new Intent(activity, VerifyPwdActivity.class), 7102);
      } else if (v.getId() == R.id.methodTwo) {
        // The email is read from the launching intent on each tap; unlike phone, it is not kept on
        // the presenter.
        String email = activity.getIntent().getStringExtra("email");
        Intent intent = new Intent(activity, VerifyAccountNoteActivity.class);
        intent.putExtra("type", presenter.type);
        intent.putExtra("title", activity.getString(R.string.xn_pwd_change_title));
        intent.putExtra("scene", "RESET_PASSWORD");
        intent.putExtra("phone", presenter.phone);
        intent.putExtra("email", email);
        // The switch is offered only when both contacts are present. For example, a phone of
        // "5550100200" with a null email gives false.
        intent.putExtra("showSwitch", !TextUtils.isEmpty(presenter.phone) && !TextUtils.isEmpty(email));
        activity.startActivityForResult(intent, 7101);
      }
    }
  }
}
