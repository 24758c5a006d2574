/*
 * Shows the account's security settings and starts the flows that set or change the password and
 * bind or replace the phone and email. The Account arrives as the Serializable params extra.
 * Results update it, and it goes back to the caller as params on back. Each flow is a chain of
 * activities linked by request codes. For a phone, a VerifyAccountNoteActivity result under 6003
 * leads to BindingInfoActivity under 6005, and its account string becomes the new phone. Email
 * runs the same way with 6004 and 6006. Password setup runs 6002 then 6001. showAccount persists
 * the account as JSON and then redraws each row.
 */
package com.transsion.xuanniao.lib.account.center.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.account.presenter.AccountSecurityPresenter;
import app.account.presenter.AccountSecurityView;
import app.account.prefs.AccountPrefs;
import app.account.tracking.EventTracker;
import app.ui.dialog.DebouncedClickListener;
import app.ui.dialog.TwoButtonDialog;

import com.google.gson.Gson;
import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.account.binding.view.BindingInfoActivity;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.model.data.Account;
import com.transsion.xuanniao.lib.pwd.view.SelectChangeMethodActivity;
import com.transsion.xuanniao.lib.pwd.view.SetPwdActivity;
import com.transsion.xuanniao.lib.verify.view.VerifyAccountNoteActivity;

public class AccountSecurityActivity extends BaseActivity implements AccountSecurityView {

  /**
   * The presenter carries the account, the passwordExists flag and the bind-level and contact
   * lookups that the intents below send on.
   */
  public AccountSecurityPresenter accountPresenter;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.xn_activity_account_security);
    accountPresenter = new AccountSecurityPresenter();
    accountPresenter.contextProvider = this;
    accountPresenter.account = (Account) getIntent().getSerializableExtra("params");
    // Called only after the account is set, so the presenter's check can work on the account
    // passed in.
    accountPresenter.checkPasswordExists();
    findViewById(R.id.back).setOnClickListener(new ItemClickListener());
    findViewById(R.id.pwdL).setOnClickListener(new ItemClickListener());
    findViewById(R.id.phoneL).setOnClickListener(new ItemClickListener());
    findViewById(R.id.emailL).setOnClickListener(new ItemClickListener());
  }

  @Override public void onDestroy() {
    super.onDestroy();
    accountPresenter.contextProvider = null;
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The hardware back key returns the possibly updated account the same way returnResult does,
    // so either exit hands back edits.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Intent intent = new Intent();
      intent.putExtra("params", accountPresenter.account);
      setResult(RESULT_OK, intent);
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every chained step continues only on RESULT_OK; a cancelled step leaves the account and
    // screen unchanged.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }
    switch (requestCode) {
      case 6001:
        // Setting or changing the password succeeded, so the row switches to its change label.
        accountPresenter.passwordExists = true;
        showAccount(accountPresenter.account);
        break;
      case 6002:
        // The verification screen's params extra is handed to SetPwdActivity unchanged, and its
        // result returns under 6001 like a password change.
        if (data != null) {
          Intent intent = new Intent(this, SetPwdActivity.class);
          intent.putExtra("params", data.getSerializableExtra("params"));
          intent.putExtra("title",
              getResources().getString(R.string.xn_setting_pwd));
          startActivityForResult(intent, 6001);
        }
        break;
      // Verification for a phone passed; type 3 opens the phone-entry form, whose result comes
      // back under 6005.
      case 6003:
        Intent phoneIntent = new Intent(this, BindingInfoActivity.class);
        phoneIntent.putExtra("type", 3);
        startActivityForResult(phoneIntent, 6005);
        break;
      case 6004:
        Intent emailIntent = new Intent(this, BindingInfoActivity.class);
        emailIntent.putExtra("type", 2);
        startActivityForResult(emailIntent, 6006);
        break;
      case 6005: {
        // The returned phone is the combined form, such as 234-8012345678, and is shown and saved
        // as such.
        String phone = data.getStringExtra("account");
        Account account = accountPresenter.account;
        // A null account skips the update, but showAccount below still receives it.
        if (account != null) {
          account.phone = phone;
        }
        showAccount(accountPresenter.account);
        break;
      }
      case 6006: {
        String email = data.getStringExtra("account");
        Account account = accountPresenter.account;
        if (account != null) {
          account.email = email;
        }
        showAccount(accountPresenter.account);
        break;
      }
    }
  }

  @Override public Context getContext() {
    return this;
  }

  @Override public void showAccount(Account account) {
    // Each redraw also writes the whole account as JSON to AccountPrefs and commits it, so stored
    // data follows every change shown.
    Gson gson = new Gson();
    AccountPrefs preference = AccountPrefs.getInstance(this);
    preference.saveAccount(this, gson.toJson(account));
    preference.commit();

    TextView username = findViewById(R.id.username);
    // An empty or null username hides the whole username row instead of showing a blank value.
    if (account.username != null && !"".equals(account.username)) {
      username.setText(account.username);
    } else {
      findViewById(R.id.usernameL).setVisibility(View.GONE);
    }

    TextView pwd = findViewById(R.id.pwd);
    if (accountPresenter.passwordExists) {
      pwd.setText(getString(R.string.xn_change));
      pwd.setCompoundDrawables(null, null, null, null);
    } else {
      // A red dot beside the password, phone or email row marks that item as not yet set.
      pwd.setCompoundDrawables(getRedPointDrawable(), null, null, null);
    }

    TextView phone = findViewById(R.id.phone);
    if (account.phone != null && !"".equals(account.phone)) {
      phone.setText(account.phone);
      phone.setCompoundDrawables(null, null, null, null);
    } else {
      phone.setCompoundDrawables(getRedPointDrawable(), null, null, null);
    }

    TextView email = findViewById(R.id.email);
    if (account.email != null && !"".equals(account.email)) {
      email.setText(account.email);
      email.setCompoundDrawables(null, null, null, null);
    } else {
      email.setCompoundDrawables(getRedPointDrawable(), null, null, null);
    }
  }

  public final Drawable getRedPointDrawable() {
    Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.red_point);
    // setCompoundDrawables draws with the drawable's own bounds, so a fixed 48 by 48 pixel box is
    // set before use.
    drawable.setBounds(0, 0, 48, 48);
    return drawable;
  }

  public static void returnResult(AccountSecurityActivity activity) {
    Intent intent = new Intent();
    intent.putExtra("params", activity.accountPresenter.account);
    activity.setResult(Activity.RESULT_OK, intent);
    activity.finish();
  }

  public static void startBindPhone(AccountSecurityActivity activity) {
    Intent intent = new Intent(activity, VerifyAccountNoteActivity.class);
    // The presenter's bind level, current phone and email and the showSwitch flag let the
    // verification screen offer the contacts already on the account.
    intent.putExtra("type", activity.accountPresenter.getBindLevel());
    intent.putExtra("title",
        activity.accountPresenter.hasPhone() ? activity.getString(R.string.xn_change_phone)
            : activity.getString(R.string.xn_new_phone_title));
    intent.putExtra("phone", activity.accountPresenter.getPhone());
    intent.putExtra("email", activity.accountPresenter.getEmail());
    intent.putExtra("scene", "BIND");
    intent.putExtra("showSwitch", activity.accountPresenter.hasPhoneAndEmail());
    // Request 6003 makes a successful verification continue into BindingInfoActivity for a phone.
    activity.startActivityForResult(intent, 6003);
  }

  public static void showReplaceDialog(AccountSecurityActivity activity,
      TwoButtonDialog.ButtonListener buttonListener) {
    TwoButtonDialog dialog = new TwoButtonDialog(activity);
    dialog.message = activity.getString(R.string.xn_replace_note);
    dialog.listener = buttonListener;
    dialog.show();
  }

  public static void startBindEmail(AccountSecurityActivity activity) {
    Intent intent = new Intent(activity, VerifyAccountNoteActivity.class);
    intent.putExtra("type", activity.accountPresenter.getBindLevel());
    intent.putExtra("title",
        activity.accountPresenter.hasEmail() ? activity.getString(R.string.xn_change_email)
            : activity.getString(R.string.xn_new_email_title));
    intent.putExtra("phone", activity.accountPresenter.getPhone());
    intent.putExtra("email", activity.accountPresenter.getEmail());
    intent.putExtra("scene", "BIND");
    intent.putExtra("showSwitch", activity.accountPresenter.hasPhoneAndEmail());
    // Request 6004 continues into the email form, mirroring startBindPhone.
    activity.startActivityForResult(intent, 6004);
  }

  public class ItemClickListener extends DebouncedClickListener {
    private final AccountSecurityActivity activity = AccountSecurityActivity.this;

    @Override public void onDebouncedClick(View v) {
      if (v.getId() == R.id.back) {
        returnResult(activity);
      } else if (v.getId() == R.id.pwdL) {
        // An existing password goes to a choice of change methods, while a missing one first needs
        // account verification under the RESET_PASSWORD scene.
        if (activity.accountPresenter.passwordExists) {
          Intent intent = new Intent(activity, SelectChangeMethodActivity.class);
          intent.putExtra("type", activity.accountPresenter.getBindLevel());
          intent.putExtra("phone", activity.accountPresenter.getPhone());
          intent.putExtra("email", activity.accountPresenter.getEmail());
          activity.startActivityForResult(intent, 6001);
        } else {
          Intent intent = new Intent(activity, VerifyAccountNoteActivity.class);
          intent.putExtra("type", activity.accountPresenter.getBindLevel());
          intent.putExtra("title",
              activity.getResources().getString(R.string.xn_setting_pwd));
          intent.putExtra("scene", "RESET_PASSWORD");
          intent.putExtra("phone", activity.accountPresenter.getPhone());
          intent.putExtra("email", activity.accountPresenter.getEmail());
          intent.putExtra("showSwitch", activity.accountPresenter.hasPhoneAndEmail());
          activity.startActivityForResult(intent, 6002);
        }
      } else if (v.getId() == R.id.phoneL) {
        // Replacing a bound phone needs confirmation in the dialog first; cancelling does nothing,
        // while confirming records a change event and starts the same flow as a first binding.
        if (activity.accountPresenter.hasPhone()) {
          showReplaceDialog(activity, new TwoButtonDialog.ButtonListener() {
            @Override public void onOk() {
              EventTracker.TrackerHolder.instance.enterVerificationPage("changPhone");
              startBindPhone(activity);
            }

            @Override public void onCancel() {

            }
          });
        } else {
          EventTracker.TrackerHolder.instance.enterVerificationPage("bingPhone");
          startBindPhone(activity);
        }
      } else if (v.getId() == R.id.emailL) {
        // Email follows the phone rule: confirm before replacing, and go straight to verification
        // when none is bound.
        if (activity.accountPresenter.hasEmail()) {
          showReplaceDialog(activity, new TwoButtonDialog.ButtonListener() {
            @Override public void onOk() {
              EventTracker.TrackerHolder.instance.enterVerificationPage("changEmail");
              startBindEmail(activity);
            }

            @Override public void onCancel() {

            }
          });
        } else {
          EventTracker.TrackerHolder.instance.enterVerificationPage("bingEmail");
          startBindEmail(activity);
        }
      }
    }
  }
}
