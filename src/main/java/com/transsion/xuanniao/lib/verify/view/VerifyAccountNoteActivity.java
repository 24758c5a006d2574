/*
 * Shows the signed-in account's phone or email with nothing to type. The phone and email arrive in
 * the intent. showTarget masks the value for the current type and writes it into the note. Next
 * passes the unmasked value, the type and the caller's scene and title to VerifyCodeActivity under
 * request 7401. status and account are always updated together, so the value sent belongs to the
 * type shown.
 */
package com.transsion.xuanniao.lib.verify.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ui.dialog.DebouncedClickListener;
import app.verify.account.AccountContract;
import app.verify.account.AccountState;
import util.helper.ApiHelper;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;

/**
 * Verifies the signed-in account before a password or binding change: shows where the code goes
 * ("phone" for type 3, "email" for type 2, switchable when "showSwitch"), and VerifyCodeActivity
 * checks it under "scene". RESULT_OK carries that screen's "params"; under "BIND" an account
 * with no phone and no email gets RESULT_OK at once, with nothing to verify.
 */
public class VerifyAccountNoteActivity extends BaseActivity implements AccountContract {

  /**
   * status holds the type in use, account its phone or email.
   */
  public AccountState presenter;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.xn_activity_verify_account_note);
    presenter = new AccountState();
    presenter.contextProvider = this;
    // Defaults to 3, the phone type, when the extra is missing.
    presenter.status = getIntent().getIntExtra("type", 3);
    presenter.phone = getIntent().getStringExtra("phone");
    presenter.email = getIntent().getStringExtra("email");
    // Under BIND an account with no phone and no email has nothing to verify: it goes on at once.
    if ("BIND".equals(getIntent().getStringExtra("scene")) && TextUtils.isEmpty(presenter.phone)
        && TextUtils.isEmpty(presenter.email)) {
      // The return skips the view setup below. RESULT_OK is set with no Intent, so the caller
      // receives null data in this case.
      setResult(RESULT_OK);
      finish();
      return;
    }
    ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
    // The switch stays hidden when the "showSwitch" extra is missing.
    findViewById(R.id.switchType).setVisibility(
        getIntent().getBooleanExtra("showSwitch", false) ? View.VISIBLE : View.GONE);
    NoteClickListener l = new NoteClickListener();
    findViewById(R.id.back).setOnClickListener(l);
    findViewById(R.id.switchType).setOnClickListener(l);
    findViewById(R.id.next).setOnClickListener(l);
    showTarget();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    presenter.contextProvider = null;
  }

  public void showTarget() {
    boolean phone = presenter.status == 3;
    // Recomputed on every call, including after a switch, so account always matches status.
    presenter.account = phone ? presenter.phone : presenter.email;
    ((TextView) findViewById(R.id.inputNote)).setText(getString(R.string.xn_pwd_code_note,
        phone ? ApiHelper.maskPhone(presenter.account) : ApiHelper.maskEmail(presenter.account)));
    ((TextView) findViewById(R.id.switchType)).setText(
        getString(phone ? R.string.xn_pwd_use_email : R.string.xn_pwd_use_phone));
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 7401: the code was checked; its "params" go back to the caller.
    if (requestCode == 7401 && resultCode == RESULT_OK) {
      setResult(RESULT_OK, data);
      finish();
    }
  }

  @Override public Context getContext() {
    return this;
  }

  public class NoteClickListener extends DebouncedClickListener {
    /**
     * Shorthand for the enclosing activity, used for finish, the intent and as the starter of the
     * code screen.
     */
    private final VerifyAccountNoteActivity activity = VerifyAccountNoteActivity.this;

    @Override public void onDebouncedClick(View v) {
      if (v.getId() == R.id.back) {
        activity.finish();
      } else if (v.getId() == R.id.switchType) {
        // Reachable only while the switch is visible; the type flips between 3 and 2 and the note
        // is redrawn.
        presenter.status = presenter.status == 3 ? 2 : 3;
        showTarget();
      } else if (v.getId() == R.id.next) {
        // scene and title are read again from this screen's intent and passed on unchanged.
        VerifyCodeActivity.start(activity, presenter.status, presenter.account,
            activity.getIntent().getStringExtra("scene"),
            activity.getIntent().getStringExtra("title"), 7401);
      }
    }
  }
}
