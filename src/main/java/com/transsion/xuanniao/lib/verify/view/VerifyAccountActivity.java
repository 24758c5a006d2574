/*
 * Account step of the forgotten-password flow. The type from the previous screen picks which input
 * is shown. Next builds the account string and asks the presenter's model whether it exists.
 * onAccountExists then opens VerifyCodeActivity for the RESET_PASSWORD scene under request 7301.
 * The presenter keeps type, country code and the account last checked, so the code screen gets
 * exactly the string that passed the check.
 */
package com.transsion.xuanniao.lib.verify.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ui.dialog.DebouncedClickListener;
import app.verify.account.AccountExistCallback;
import app.verify.account.AccountPresenter;
import app.verify.account.AccountView;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.comm.widget.EmailInput;
import com.transsion.xuanniao.lib.comm.widget.PhoneInput;
import com.transsion.xuanniao.lib.login.view.CountrySelectActivity;
import com.transsion.xuanniao.lib.model.data.Exist;

/**
 * Forgotten password: takes the phone (type 3) or email (type 2) of the account, checks that it
 * exists and verifies it with a code. RESULT_OK hands the code screen's "params" back.
 */
public class VerifyAccountActivity extends BaseActivity implements AccountView {

  public AccountPresenter presenter;
  public PhoneInput phoneInput;
  public EmailInput emailInput;
  /**
   * Country picker result; 7301 is the code screen.
   */
  public int countryCodeRequest = 7302;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.xn_activity_verify_account);
    presenter = new AccountPresenter();
    presenter.contextProvider = this;
    // Defaults to 3, the phone type, when the extra is missing.
    presenter.type = getIntent().getIntExtra("type", 3);
    ((TextView) findViewById(R.id.title)).setText(getString(R.string.xn_pwd_reset_title));
    phoneInput = findViewById(R.id.phoneInput);
    emailInput = findViewById(R.id.emailInput);
    // There is no switch on this screen, so the type from the intent holds throughout; only its
    // input is made visible.
    if (presenter.type == 3) {
      phoneInput.setCc("+" + presenter.countryCode);
      // The picker opens under countryCodeRequest, and its "key_cc" result is read in
      // onActivityResult.
      phoneInput.setInputListener(new PhoneInput.CountryCodeListener() {
        @Override public void onCountryCodeClick() {
          startActivityForResult(new Intent(VerifyAccountActivity.this,
              CountrySelectActivity.class), countryCodeRequest);
        }
      });
      phoneInput.setVisibility(View.VISIBLE);
    } else {
      emailInput.setVisibility(View.VISIBLE);
    }
    findViewById(R.id.back).setOnClickListener(new AccountClickListener());
    findViewById(R.id.next).setOnClickListener(new AccountClickListener());
  }

  @Override public void onDestroy() {
    super.onDestroy();
    presenter.contextProvider = null;
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Returning early means data is read only after OK; a cancelled picker keeps the previous
    // country code.
    if (resultCode != RESULT_OK) {
      return;
    }
    if (requestCode == 7301) {
      // data is passed on unchanged: the code screen's Register.
      setResult(RESULT_OK, data);
      finish();
    } else if (requestCode == countryCodeRequest) {
      presenter.countryCode = data.getStringExtra("key_cc");
      // Stored bare and shown with "+", so "44" appears as "+44" and the account becomes "44-…".
      phoneInput.setCc("+" + presenter.countryCode);
    }
  }

  /**
   * Phone in "countryCode-number" form, or the email as typed.
   */
  @Override public String getAccount() {
    if (presenter.type == 3) {
      return presenter.countryCode + "-" + phoneInput.getText();
    }
    return emailInput.getText();
  }

  @Override public void onAccountExists() {
    // Uses the account saved at click time, not a fresh read of the input, so edits made after
    // Next don't change where the code goes.
    VerifyCodeActivity.start(this, presenter.type, presenter.account, "RESET_PASSWORD",
        getString(R.string.xn_pwd_reset_title), 7301);
  }

  @Override public Context getContext() {
    return this;
  }

  public class AccountClickListener extends DebouncedClickListener {
    @Override public void onDebouncedClick(View v) {
      if (v.getId() == R.id.back) {
        finish();
      } else if (v.getId() == R.id.next) {
        // Loading is shown before the request; AccountExistCallback gets the presenter and this
        // activity and parses an Exist.
        showLoading();
        // Saved before the request, because onAccountExists reads it afterwards.
        presenter.account = getAccount();
        presenter.model.checkAccountExists(VerifyAccountActivity.this, presenter.type,
            presenter.account, new AccountExistCallback(presenter, VerifyAccountActivity.this,
                Exist.class));
      }
    }
  }
}
