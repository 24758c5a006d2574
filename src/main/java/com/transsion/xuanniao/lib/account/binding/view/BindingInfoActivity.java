/*
 * Lets the user enter a new phone number or email address to bind, then checks it before moving on
 * to code verification. The presenter holds the screen state: account type, loginBind flag and
 * country code. This activity is the presenter's contextProvider from onCreate until onDestroy.
 * The text watchers enable the next button once the input looks complete. A click on next asks the
 * presenter's model whether the account exists, with the reply going to an ExistCallback.
 * onCheckPassed opens BindingVerifyCodeActivity, and a successful result from it is passed back to
 * this screen's caller.
 */
package com.transsion.xuanniao.lib.account.binding.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.account.binding.input.CountryInputListener;
import app.account.binding.presenter.BindingPresenter;
import app.account.binding.presenter.BindingView;
import app.account.binding.presenter.ExistCallback;
import api.config.WebPageConfig.WebLinkProvider;
import api.config.WebPageConfig.WebPageInfo;
import app.account.tracking.EventTracker;
import app.ui.dialog.DebouncedClickListener;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.account.web.WebViewActivity;
import com.transsion.xuanniao.lib.api.XNApiManager;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.comm.widget.EmailInput;
import com.transsion.xuanniao.lib.comm.widget.PhoneInput;
import com.transsion.xuanniao.lib.model.data.Exist;

public class BindingInfoActivity extends BaseActivity implements BindingView {

  /**
   * Shared screen state: accountType chooses phone or email handling everywhere, loginBind toggles
   * the extra links, and countryCode feeds both the prefix label and getPhone.
   */
  public BindingPresenter presenter;
  public PhoneInput phoneInput;
  public EmailInput emailInput;
  /**
   * Request code for a country-code result; onActivityResult reads the new code from the key_cc
   * extra under it.
   */
  public int countryCodeRequest = 3002;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.xn_activity_binding_info);
    presenter = new BindingPresenter();
    presenter.contextProvider = this;
    // A missing type extra gives -1, which takes the email branch below like any value other than
    // 3.
    presenter.accountType = getIntent().getIntExtra("type", -1);
    presenter.loginBind = getIntent().getBooleanExtra("loginBind", false);
    phoneInput = findViewById(R.id.phoneInput);
    emailInput = findViewById(R.id.emailInput);
    phoneInput.editText.addTextChangedListener(new NextButtonWatcher());
    phoneInput.setInputListener(new CountryInputListener(this));
    emailInput.editText.addTextChangedListener(new NextButtonWatcher());
    ActionClickListener l = new ActionClickListener();
    findViewById(R.id.back).setOnClickListener(l);
    findViewById(R.id.next).setOnClickListener(l);
    findViewById(R.id.termService).setOnClickListener(l);
    findViewById(R.id.privacyPolicy).setOnClickListener(l);
    findViewById(R.id.skip).setOnClickListener(l);
    // type 3 binds a phone number, anything else an email address
    if (presenter.accountType == 3) {
      ((TextView) findViewById(R.id.title)).setText(getString(R.string.xn_new_phone_title));
      ((TextView) findViewById(R.id.inputNote)).setText(getString(R.string.xn_new_mobile_note));
      // The prefix label is a plus sign followed by the presenter's current country code, so code
      // 234 shows +234.
      phoneInput.setCc("+" + presenter.countryCode);
      phoneInput.setVisibility(View.VISIBLE);
    } else {
      ((TextView) findViewById(R.id.title)).setText(getString(R.string.xn_new_email_title));
      ((TextView) findViewById(R.id.inputNote)).setText(getString(R.string.xn_new_email_note));
      emailInput.setVisibility(View.VISIBLE);
    }
    // The skip button and the terms-and-privacy line appear only when loginBind was passed as
    // true; otherwise they are removed from the layout.
    findViewById(R.id.skip).setVisibility(presenter.loginBind ? View.VISIBLE : View.GONE);
    findViewById(R.id.agreePrefix).setVisibility(presenter.loginBind ? View.VISIBLE : View.GONE);
    findViewById(R.id.termService).setVisibility(presenter.loginBind ? View.VISIBLE : View.GONE);
    findViewById(R.id.and).setVisibility(presenter.loginBind ? View.VISIBLE : View.GONE);
    findViewById(R.id.privacyPolicy).setVisibility(presenter.loginBind ? View.VISIBLE : View.GONE);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Clears the presenter's link back to this activity so later presenter work no longer reaches
    // a destroyed screen.
    presenter.contextProvider = null;
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 3001 is the request started by onCheckPassed; only a successful verification returns the
    // account to this screen's caller, while any other result keeps the user here to edit the
    // input.
    if (requestCode == 3001) {
      if (resultCode == RESULT_OK) {
        Intent intent = new Intent();
        intent.putExtra("account", getPhone());
        setResult(RESULT_OK, intent);
        finish();
      }
    } else if (requestCode == countryCodeRequest) {
      if (resultCode == RESULT_OK) {
        presenter.countryCode = data.getStringExtra("key_cc");
        phoneInput.setCc("+" + presenter.countryCode);
      }
    }
  }

  /**
   * For phones the account is country code, hyphen, digits: code 234 with input 8012345678 gives
   * 234-8012345678; for email it is the raw input.
   */
  @Override public String getPhone() {
    if (presenter.accountType == 3) {
      return presenter.countryCode + "-" + phoneInput.getText();
    } else {
      return emailInput.getText();
    }
  }

  /**
   * Both the type and the combined account string are forwarded, so the verify screen targets
   * exactly what getPhone returned.
   */
  @Override public void onCheckPassed() {
    Intent intent = new Intent(this, BindingVerifyCodeActivity.class);
    intent.putExtra("type", presenter.accountType);
    intent.putExtra("account", getPhone());
    startActivityForResult(intent, 3001);
  }

  @Override public Context getContext() {
    return this;
  }

  public class NextButtonWatcher implements TextWatcher {

    private final Activity activity = BindingInfoActivity.this;

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Recomputed after every edit of either field, but only the field matching accountType is
     * judged.
     */
    @Override public void afterTextChanged(Editable s) {
      boolean enable = false;
      if (presenter.accountType == 3) {
        // Phone input needs at least 7 characters: 6 keeps next disabled, 7 enables it.
        enable = phoneInput.getText().length() > 6;
      } else {
        enable = emailInput.getText().matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.([A-Za-z]{2,6})$");
      }
      activity.findViewById(R.id.next).setEnabled(enable);
    }
  }

  public class ActionClickListener extends DebouncedClickListener {
    private final BindingInfoActivity activity = BindingInfoActivity.this;

    @Override public void onDebouncedClick(View v) {
      if (v.getId() == R.id.back) {
        activity.finish();
      } else if (v.getId() == R.id.next) {
        BindingPresenter bindingPresenter = activity.presenter;
        // contextProvider is this activity, so the checked account is the same getPhone value
        // later sent to the verify screen.
        String account = bindingPresenter.contextProvider.getPhone();
        bindingPresenter.getActivity().showLoading();
        EventTracker tracker = EventTracker.TrackerHolder.instance;
        int type = bindingPresenter.accountType;
        // Only types 3 and 2 are tracked; any other type still runs the existence check without an
        // event.
        if (type == 3) {
          Bundle bundle = new Bundle();
          bundle.putString("app_id", XNApiManager.instance().getAppId());
          tracker.trackEvent("bing_phone_does_account_exist", 108860000045L, bundle);
        } else if (type == 2) {
          Bundle bundle = new Bundle();
          bundle.putString("app_id", XNApiManager.instance().getAppId());
          tracker.trackEvent("bing_email_does_account_exist", 108860000051L, bundle);
        }
        // The existence result is delivered to the ExistCallback, which is given the presenter,
        // the activity and the Exist class to parse into.
        bindingPresenter.model.checkAccountExists(bindingPresenter.getActivity(),
            bindingPresenter.accountType, account,
            new ExistCallback(bindingPresenter, bindingPresenter.getActivity(), Exist.class));
      } else if (v.getId() == R.id.privacyPolicy) {
        openWebPage(activity, WebLinkProvider.instance.getPage("privacy_policy"));
      } else if (v.getId() == R.id.termService) {
        openWebPage(activity, WebLinkProvider.instance.getPage("terms_service"));
      } else if (v.getId() == R.id.skip) {
        activity.finish();
      }
    }
  }

  public static void openWebPage(BindingInfoActivity activity, @Nullable WebPageInfo info) {
    // A missing page entry makes the tap do nothing rather than open an empty web view.
    if (info == null) {
      return;
    }
    Intent intent = new Intent(activity, WebViewActivity.class);
    intent.putExtra("title", info.title);
    intent.putExtra("url", info.url);
    activity.startActivity(intent);
  }

}
