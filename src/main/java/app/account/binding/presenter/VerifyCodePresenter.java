/*
 * Drives the verify-code step of binding a phone or email. sendCode asks the verification API for
 * a code and, on success, keeps the returned ticket in the shared Verification object. bindAccount
 * later reads that ticket, together with the code the user typed, and posts both as a JSON
 * Register body to the bind endpoint. So sendCode must succeed first for bindAccount to carry a
 * ticket. Account type 3 means phone with SMS, and any other value means email with EMS. Each step
 * logs a tracking event.
 */
package app.account.binding.presenter;

import app.api.account.AccountApi;
import app.api.account.VerificationApi;
import util.helper.ApiHelper;
import app.base.mvp.ApiError;
import app.base.mvp.ContextHolder;
import app.base.net.ApiClient;
import app.base.net.RequestUtils;
import app.base.net.ResponseCallback;
import app.account.prefs.AccountPrefs;
import app.account.tracking.EventTracker;

import android.os.Bundle;

import com.google.gson.Gson;
import com.transsion.xuanniao.lib.account.binding.view.BindingVerifyCodeActivity;
import com.transsion.xuanniao.lib.api.XNApiManager;
import com.transsion.xuanniao.lib.model.data.Register;
import com.transsion.xuanniao.lib.model.data.Verification;
import com.transsion.xuanniao.lib.model.data.VerificationCode;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * @see BindingVerifyCodeActivity
 */
public class VerifyCodePresenter extends ContextHolder<VerifyCodeView> {
  public String target;
  public VerificationApi model;
  public AccountApi bindingModel;
  public int accountType;

  /**
   * Reused across sendCode calls. It carries the type and target out to the API, and the ticket
   * back from it.
   */
  public Verification verification;

  public VerifyCodePresenter(String target) {
    this.model = new VerificationApi(target);
    this.bindingModel = new AccountApi();
    this.verification = new Verification();
  }

  /**
   * 获取验证码
   */
  public void sendCode() {
    getActivity().showLoading();

    // For example, accountType 3 gives SMS and fills the phone field, while 2 gives EMS and fills
    // the email field.
    verification.type = (accountType == 3)
        ? "SMS"
        : "EMS";

    if (accountType == 3) {
      this.verification.phone = target;
      EventTracker tracker = EventTracker.TrackerHolder.instance;
      Bundle bundle = new Bundle();
      bundle.putString("app_id", XNApiManager.instance().getAppId());
      tracker.trackEvent("bing_phone_send_captcha", 108860000047L, bundle);
    } else {
      this.verification.email = target;
      EventTracker tracker = EventTracker.TrackerHolder.instance;
      Bundle bundle = new Bundle();
      bundle.putString("app_id", XNApiManager.instance().getAppId());
      tracker.trackEvent("bing_email_send_captcha", 108860000053L, bundle);
    }

    model.acquireCode(getActivity(), verification,
        new ResponseCallback(getActivity(), VerificationCode.class) {
          @Override
          public void onRetry() {
            // A retry repeats the whole send, including the loading indicator and the send
            // tracking event.
            sendCode();
          }

          @Override
          public void onSuccess(int code, Object data, String msg) {
            VerificationCode verificationCode = (VerificationCode) data;
            getActivity().hideLoading();
            contextProvider.onCodeSent();
            // The ticket ties the later bind request to this sent code. A newer successful send
            // replaces it.
            verification.ticket = verificationCode.ticket;
            EventTracker tracker = EventTracker.TrackerHolder.instance;

            if (accountType == 3) {
              Bundle bundle = new Bundle();
              bundle.putString("app_id", XNApiManager.instance().getAppId());
              tracker.trackEvent("bing_phone_send_captcha_success", 108860000048L, bundle);
            } else if (accountType == 2) {
              Bundle bundle = new Bundle();
              bundle.putString("app_id", XNApiManager.instance().getAppId());
              tracker.trackEvent("bing_email_send_captcha_success", 108860000054L, bundle);
            }
          }
        });
  }

  /**
   * 执行绑定
   */
  public void bindAccount() {
    getActivity().showLoading();

    // The code is read from the view at bind time, so the user must have entered it before this is
    // called.
    VerificationCode vc = new VerificationCode();
    vc.type = (accountType == 3) ? "SMS" : "EMS";
    vc.code = contextProvider.getCode();
    vc.ticket = verification.ticket;

    Register register = new Register();
    register.verification = vc;
    if (accountType == 3) {
      register.phone = target;

      EventTracker tracker = EventTracker.TrackerHolder.instance;
      Bundle bundle = new Bundle();
      bundle.putString("app_id", XNApiManager.instance().getAppId());
      tracker.trackEvent("bing_phone", 108860000049L, bundle);

    } else {
      register.email = target;

      EventTracker tracker = EventTracker.TrackerHolder.instance;
      Bundle bundle = new Bundle();
      bundle.putString("app_id", XNApiManager.instance().getAppId());
      tracker.trackEvent("bing_email", 108860000055L, bundle);
    }

    BindingVerifyCodeActivity activity = getActivity();
    ResponseCallback callback = new ResponseCallback(getActivity(), ApiError.class) {
      @Override
      public void onRetry() {
        // A retry rebuilds the request from scratch and reads the current code from the view
        // again.
        bindAccount();
      }

      @Override
      public void onSuccess(int code, Object data, String msg) {
        getActivity().hideLoading();
        contextProvider.onBindSuccess();
        AccountPrefs prefs = AccountPrefs.getInstance(getActivity());
        // Marks account info as modified once binding succeeds, and the cached account as stale so
        // the user center loads it afresh.
        prefs.saveBoolean(prefs.modifyInfoKey, true);
        prefs.saveBoolean(prefs.needToUpdateInfoKey, true);
        prefs.commit();

        EventTracker tracker = EventTracker.TrackerHolder.instance;

        // Success is tracked only for types 3 and 2. Other types send no success event.
        if (accountType == 3) {
          Bundle bundle = new Bundle();
          bundle.putString("app_id", XNApiManager.instance().getAppId());
          tracker.trackEvent("bing_phone_success", 108860000050L, bundle);
        } else if (accountType == 2) {
          Bundle bundle = new Bundle();
          bundle.putString("app_id", XNApiManager.instance().getAppId());
          tracker.trackEvent("bing_email_success", 108860000056L, bundle);
        }
      }
    };

    // The request is built here and enqueued on the shared ApiClient's OkHttp client, so the
    // callback runs asynchronously.
    String url = ApiHelper.buildUrl("/xuanniao/account/bind");
    try {
      Request.Builder builder = new Request.Builder().url(url);
      String json = new Gson().toJson(register);
      builder.post(RequestBody.create(RequestUtils.JSON_MEDIA_TYPE, json));
      ApiClient.getInstance(activity).httpClient.newCall(builder.build()).enqueue(callback);
    } catch (Exception e) {
      // If building or enqueueing throws, the error is only printed and the callback is not
      // invoked.
      e.printStackTrace();
    }
  }

  /**
   * The cast requires the view's context to be a BindingVerifyCodeActivity, otherwise a
   * ClassCastException is thrown.
   */
  public final BindingVerifyCodeActivity getActivity() {
    return (BindingVerifyCodeActivity) contextProvider.getContext();
  }
}
