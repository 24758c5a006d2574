/*
 * Drives the login screen. It reads input from the LoginView through contextProvider and posts
 * password, third-party or SMS-captcha logins as JSON through the shared ApiClient. Every
 * successful login runs saveSession and then sendAccountRequest, whose AccountCallback saves the
 * account and either asks the view to bind a phone or calls finishLogin. In submitLogin, loginType
 * and captchaLoginEnabled pick the path, and the captcha path needs a successful requestCaptcha
 * first so that verificationCode holds a ticket. It also fetches the allowed-package list and
 * caches it encrypted with an expiry time.
 */
package app.login;

import app.account.prefs.AccountPrefs;
import app.account.tracking.EventTracker;
import app.api.account.AccountApi;
import app.api.account.LogoutApi;
import app.api.account.VerificationApi;
import util.helper.ApiHelper;
import app.base.mvp.ApiError;
import app.base.mvp.ContextHolder;
import app.base.net.ApiClient;
import app.base.net.RequestUtils;
import app.base.net.ResponseCallback;
import app.security.CryptoUtils;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.transsion.xuanniao.lib.api.XNApiManager;
import com.transsion.xuanniao.lib.login.view.LoginActivity;
import com.transsion.xuanniao.lib.model.data.Account;
import com.transsion.xuanniao.lib.model.data.CountryData;
import com.transsion.xuanniao.lib.model.data.Login;
import com.transsion.xuanniao.lib.model.data.LoginBySms;
import com.transsion.xuanniao.lib.model.data.LoginThird;
import com.transsion.xuanniao.lib.model.data.Verification;
import com.transsion.xuanniao.lib.model.data.VerificationCode;
import com.transsion.xuanniao.lib.model.data.WhiteList;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;

public class LoginPresenter extends ContextHolder<LoginView> {

    /**
     * Replaced by a new AccountApi on every sendAccountRequest, and AccountCallback.onRetry reuses
     * whichever instance is current at that moment.
     */
    public AccountApi requester;

    public VerificationApi captchaRequester;

    public LogoutApi logoutApi;

    /**
     * Null until the first successful captcha request stores its ticket here; while it is null,
     * submitCaptchaLogin returns without sending anything.
     */
    public VerificationCode verificationCode;

    // 登录方式：3 手机号，2 邮箱，其他为用户名
    public int loginType = 3;

    /**
     * Read from CountryData when the presenter is built and written back in finishLogin.
     */
    public String countryCode;

    /**
     * Only matters when loginType is 3; then submitLogin takes the SMS-captcha path instead of the
     * password path.
     */
    public boolean captchaLoginEnabled = false;

    public String pendingAccount;

    public boolean captchaSent;

    public boolean loginInProgress;

    public String successMessage;

    public boolean toCenter;

    public boolean needCallBack;

    public LoginPresenter() {
        logoutApi = new LogoutApi();
        captchaRequester = new VerificationApi("LOGIN");
        countryCode = CountryData.getCountryCode(XNApiManager.instance().getContext());
    }


    /**
     * Requests an SMS code for the phone currently typed in the view. On success the returned
     * ticket goes into verificationCode for the later captcha login, and onRetry simply issues the
     * request again.
     */
    public void requestCaptcha() {
        getActivity().showLoading();
        Bundle bundle = new Bundle();
        bundle.putString("app_id", XNApiManager.instance().getAppId());
        EventTracker.TrackerHolder.instance.trackEvent("login_send_captcha", 108860000026L, bundle);
        Verification verification = new Verification();
        verification.type = "SMS";
        verification.phone = contextProvider.getPhone();
        captchaRequester.acquireCode(getActivity(), verification, new ResponseCallback<VerificationCode>(getActivity(),
                VerificationCode.class) {

            @Override
            public void onRetry() {
                requestCaptcha();
            }

            @Override
            public void onSuccess(int resultCode, VerificationCode result, String tag) {
                getActivity().hideLoading();
                contextProvider.showCaptchaSent();

                // An existing instance is reused, so a resend only replaces the ticket; code and
                // type are filled in later by submitCaptchaLogin.
                if (verificationCode == null) {
                    verificationCode = new VerificationCode();
                }
                verificationCode.ticket = result.ticket;
                Bundle successBundle = new Bundle();
                successBundle.putString("app_id", XNApiManager.instance().getAppId());
                EventTracker.TrackerHolder.instance.trackEvent("login_send_captcha_success", 108860000027L,
                        successBundle);
            }
        });
    }

    /**
     * Posts the prepared Login as JSON to the password endpoint. The callback tag is loginType as
     * a string, for example "3" for phone or "2" for email.
     */
    public void loginWithPassword(final Login login) {
        getActivity().showLoading();
        EventTracker tracker = EventTracker.TrackerHolder.instance;
        Bundle bundle = new Bundle();
        bundle.putString("app_id", XNApiManager.instance().getAppId());
        // loginType picks the tracking event: 3 means phone, 2 means email, and any other value
        // means username. The success handler repeats the same split.
        if (loginType == 3)
            tracker.trackEvent("login_by_phone_pwd", 108860000024L, bundle);
        else if (loginType == 2)
            tracker.trackEvent("login_by_email_pwd", 108860000030L, bundle);
        else tracker.trackEvent("login_by_name_pwd", 108860000032L, bundle);
        LoginActivity activity = getActivity();
        ResponseCallback<Login> callback = new ResponseCallback<Login>(getActivity(),
                String.valueOf(loginType), Login.class) {
            @Override
            public void onRetry() {
                loginWithPassword(login);
            }

            @Override
            public void onSuccess(int resultCode, Login result, String tag) {
                // Tokens are stored before the account fetch below is started.
                saveSession(LoginPresenter.this, result);

                // A tag of "1" is rewritten to need_to_binding_phone, so AccountCallback will ask
                // for phone binding if the account has no phone. Any other tag leads straight to
                // finishLogin.
                if (String.valueOf(1).equals(tag)) {
                    tag = "need_to_binding_phone";
                }

                sendAccountRequest(LoginPresenter.this, tag);

                EventTracker successTracker = EventTracker.TrackerHolder.instance;
                Bundle successBundle = new Bundle();
                successBundle.putString("app_id", XNApiManager.instance().getAppId());
                if (loginType == 3)
                    successTracker.trackEvent("login_by_phone_pwd_success", 108860000025L, successBundle);
                else if (loginType == 2)
                    successTracker.trackEvent("login_by_email_pwd_success", 108860000031L, successBundle);
                else successTracker.trackEvent("login_by_name_pwd_success", 108860000033L, successBundle);
            }

            @Override
            public void onFailed(ApiError error, String tag) {
                // On failure, loading is hidden and the server's message is shown as a toast.
                getActivity().hideLoading();
                if (error.code != 400002) {
                    getActivity().showToast(error.message);
                    return;
                }
                getActivity().showToast(error.message);
            }
        };
        String url = ApiHelper.buildUrl("/xuanniao/login/password");
        try {
            Request.Builder builder = new Request.Builder().url(url);
            // A null login still sends a request, with an empty body.
            String body = "";
            if (login != null) {
                body = new Gson().toJson(login);
            }
            builder.post(RequestBody.create(RequestUtils.JSON_MEDIA_TYPE, body));
            // The call runs asynchronously and the callback handles the response. An exception
            // while building the request is only printed, and no call is made.
            ApiClient.getInstance(activity).httpClient.newCall(builder.build()).enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a LoginThird made from the provider type and token. Success always goes through
     * need_to_binding_phone, so an account without a phone is sent to phone binding. onRetry does
     * nothing.
     */
    public void loginWithThird(int type, String token) {
        getActivity().showLoading();
        LoginThird loginThird = new LoginThird(type, token);
        LoginActivity activity = getActivity();
        ResponseCallback<Login> callback = new ResponseCallback<Login>(getActivity(), Login.class) {

            @Override
            public void onRetry() {
            }

            @Override
            public void onSuccess(int resultCode, Login result, String tag) {
                saveSession(LoginPresenter.this, result);

                sendAccountRequest(LoginPresenter.this, "need_to_binding_phone");
            }
        };
        String url = ApiHelper.buildUrl("/xuanniao/login/third");
        try {
            Request.Builder builder = new Request.Builder().url(url);
            String body = new Gson().toJson(loginThird);
            builder.post(RequestBody.create(RequestUtils.JSON_MEDIA_TYPE, body));
            ApiClient.getInstance(activity).httpClient.newCall(builder.build()).enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the allowed-package list with an empty summary query parameter. On success it stores
     * the list AES-encrypted in AccountPrefs together with an expiry time.
     */
    public void fetchWhiteList(String tag) {
        getActivity().showLoading();
        Bundle bundle = new Bundle();
        bundle.putString("app_id", XNApiManager.instance().getAppId());
        EventTracker.TrackerHolder.instance.trackEvent("app_get_white_list", 108860000018L, bundle);
        LoginActivity activity = getActivity();
        String summary = "";
        ResponseCallback<WhiteList> callback = new ResponseCallback<WhiteList>(getActivity(), tag, WhiteList.class) {

            @Override
            public void onRetry() {
            }

            @Override
            public void onSuccess(int resultCode, WhiteList result, String tag) {
                Gson gson = new Gson();
                AccountPrefs prefs = AccountPrefs.getInstance(getActivity());
                String json = gson.toJson(result);
                try {
                    String encrypted = CryptoUtils.aesEncrypt(json, CryptoUtils.loadAesKey(getActivity()));
                    prefs.saveString(prefs.whiteListKey, encrypted);
                    // The expiry is the current time plus 864000000 ms, which is ten days;
                    // isWhiteListExpired checks against the same span.
                    long expiredTime = System.currentTimeMillis() + 864000000L;
                    prefs.ensureEditor();
                    prefs.editor.putLong(prefs.whiteListValidityKey, expiredTime);
                    Bundle saveBundle = new Bundle();
                    saveBundle.putString("app_id", XNApiManager.instance().getAppId());
                    EventTracker.TrackerHolder.instance.trackEvent("save_white_list_success", 108860000022L,
                            saveBundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // commit sits outside the try, so the tag handling below still runs when
                // encryption or storage throws.
                prefs.commit();
                // The tag decides what comes next: "to_login_tag" continues into submitLogin, and
                // any other tag just hides loading.
                if ("to_login_tag".equals(tag)) {
                    submitLogin();
                } else {
                    getActivity().hideLoading();
                }
                Bundle successBundle = new Bundle();
                successBundle.putString("app_id", XNApiManager.instance().getAppId());
                EventTracker.TrackerHolder.instance.trackEvent("app_get_white_list_success", 108860000019L,
                        successBundle);
            }

            @Override
            public void onFailed(ApiError error, String tag) {
                getActivity().hideLoading();
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("summary", summary);
        RequestUtils requestUtils = new RequestUtils();
        String url = ApiHelper.buildUrl("/xuanniao/customer/allow-packages");
        try {
            Request.Builder builder = new Request.Builder().url(requestUtils.appendParams(url, params));
            ApiClient.getInstance(activity).httpClient.newCall(builder.build()).enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cache counts as valid only when the stored expiry is in the future and no more than
     * 864000000 ms ahead. A missing value reads as 0 and counts as expired. An expiry further
     * ahead, for example after the clock moves back, also counts as expired. Example: expiry
     * T+864000000 checked at T+1000 is 863999000 ahead, so the list is not expired.
     */
    public boolean isWhiteListExpired() {
        AccountPrefs prefs = AccountPrefs.getInstance(getActivity());
        long whiteListValidity = prefs.prefs.getLong(prefs.whiteListValidityKey, 0L);

        long currentTime = System.currentTimeMillis();

        boolean valid = whiteListValidity > currentTime
                && whiteListValidity - currentTime <= 864000000L;
        return !valid;
    }

    /**
     * Stores the refresh token, token and openId from a login response with one commit. The method
     * is static so that the anonymous callbacks can pass in their enclosing presenter.
     */
    public static void saveSession(LoginPresenter presenter, Login loginResult) {
        AccountPrefs prefs = AccountPrefs.getInstance(presenter.getActivity());
        prefs.saveString(prefs.refreshTokenKey, loginResult.refreshToken);

        prefs.saveString(prefs.tokenKey, loginResult.token);

        prefs.saveString(prefs.openIdKey, loginResult.openId);
        prefs.commit();
    }

    /**
     * Last step of every login: saves countryCode, registers the saved login name and token with
     * the API manager, marks the user as logged in and navigates home. It reads the name and token
     * back from AccountPrefs, so saveAccountName and saveSession must have run first.
     */
    public void finishLogin() {
        //save country code.
        CountryData.saveCountryCode(getActivity(), countryCode);

        AccountPrefs accountPrefs = AccountPrefs.getInstance(getActivity());
        XNApiManager.instance().addSetAccount(accountPrefs.getLoginName(), accountPrefs.getToken());

        accountPrefs.saveBoolean(accountPrefs.isLoggedInKey, true);
        accountPrefs.commit();

        contextProvider.navigateHome();

    }

    /**
     * Starts the account fetch with an AccountCallback that carries the tag, and that tag decides
     * whether phone binding may be requested.
     */
    public static void sendAccountRequest(LoginPresenter presenter, String tag) {
        presenter.requester = new AccountApi();
        presenter.requester.fetchAccount(presenter.getActivity(),
                presenter.new AccountCallback(presenter.getActivity(), tag, Account.class));
    }

    /**
     * Compares the host app's package name with one fixed value.
     */
    public boolean isMiPackage() {
        String packageName = ApiHelper.getPackageName(getActivity());
        return "com.rlk.mi".equals(packageName);
    }

    /**
     * Email and phone are masked only for the saved account name. The request carries them as
     * typed.
     */
    public final void submitLogin() {
        // Captcha login applies only to phone type with captchaLoginEnabled. Every other case
        // builds a password Login whose email, phone or username field matches loginType, and
        // saves a masked display name.
        if (loginType == 3 && captchaLoginEnabled) {
            submitCaptchaLogin();
        } else {
            Login login = new Login();

            if (loginType == 2) {
                login.email = contextProvider.getEmail();
                saveAccountName(ApiHelper.maskEmail(login.email));
            } else if (loginType == 3) {
                login.phone = contextProvider.getPhone();
                saveAccountName(ApiHelper.maskPhone(login.phone));
            } else {
                login.username = contextProvider.getUsername();
                saveAccountName(login.username);
            }

            try {
                // The password is encrypted with this embedded public key. If encryption throws,
                // the error is printed and the Login is still sent, without the encrypted password
                // being assigned.
                String publicKey = "MIGf" +
                        "MA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM" +
                        "+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNc" +
                        "uVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixv" +
                        "MYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXS" +
                        "xObaPFgOEF0GwIDAQAB";
                login.password = ApiHelper.encryptWithPublicKey(contextProvider.getPassword(),
                        publicKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            loginWithPassword(login);
        }
    }

    /**
     * Fills the typed code and the SMS type into the stored verificationCode and saves the masked
     * phone as the account name. It then posts the phone together with the verification as a
     * LoginBySms.
     */
    public final void submitCaptchaLogin() {
        if (verificationCode == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("app_id", XNApiManager.instance().getAppId());
        EventTracker.TrackerHolder.instance.trackEvent("login_by_phone_captcha", 108860000028L, bundle);
        verificationCode.code = contextProvider.getCaptchaCode();
        verificationCode.type = "SMS";

        getActivity().showLoading();
        saveAccountName(ApiHelper.maskPhone(contextProvider.getPhone()));
        LoginActivity activity = getActivity();
        ResponseCallback<Login> callback = new ResponseCallback<Login>(getActivity(), Login.class) {

            @Override
            public void onRetry() {
                submitCaptchaLogin();
            }

            @Override
            public void onSuccess(int resultCode, Login result, String tag) {
                // Loading is hidden right away here, while the password path keeps it shown until
                // AccountCallback hides it.
                getActivity().hideLoading();
                saveSession(LoginPresenter.this, result);
                sendAccountRequest(LoginPresenter.this, tag);
                Bundle successBundle = new Bundle();
                successBundle.putString("app_id", XNApiManager.instance().getAppId());
                EventTracker.TrackerHolder.instance.trackEvent("login_by_phone_captcha_success", 108860000029L,
                        successBundle);
            }
        };
        LoginBySms loginBySms = new LoginBySms();
        loginBySms.phone = contextProvider.getPhone();
        loginBySms.verification = verificationCode;
        String url = ApiHelper.buildUrl("/xuanniao/login/verification");
        try {
            Request.Builder builder = new Request.Builder().url(url);
            String body = new Gson().toJson(loginBySms);
            builder.post(RequestBody.create(RequestUtils.JSON_MEDIA_TYPE, body));
            ApiClient.getInstance(activity).httpClient.newCall(builder.build()).enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Commits immediately, so the name stays stored even if the login request that follows fails.
     */
    public final void saveAccountName(String account) {
        AccountPrefs prefs = AccountPrefs.getInstance(getActivity());
        prefs.saveString(prefs.loginNameKey, account);
        prefs.commit();
    }

    /**
     * Casts the view's context to LoginActivity, so a view hosted in any other context throws
     * ClassCastException here.
     */
    public final LoginActivity getActivity() {
        return (LoginActivity) contextProvider.getContext();
    }

    /**
     * Handles the account fetch that ends each login. bindingTag keeps the original tag so that
     * onRetry can build an identical callback.
     */
    public class AccountCallback extends ResponseCallback<Account> {

        public String bindingTag;

        public AccountCallback(Context context, String tag, Class<Account> clazz) {
            super(context, tag, clazz);
            bindingTag = tag;
        }

        @Override
        public void onRetry() {
            // A retry creates a new callback with the same tag and reuses the current requester.
            requester.fetchAccount(getActivity(), new AccountCallback(getActivity(), bindingTag, Account.class));
        }

        @Override
        public void onSuccess(int resultCode, Account result, String tag) {
            getActivity().hideLoading();

            Gson gson = new Gson();
            AccountPrefs prefs = AccountPrefs.getInstance(getActivity());
            // The account is saved as JSON and committed before the next step is chosen.
            prefs.saveAccount(getActivity(), gson.toJson(result));
            prefs.commit();

            // Only the binding tag can stop the login here: a null or empty phone shows the
            // bind-phone screen, and in every other case the login finishes.
            if ("need_to_binding_phone".equals(tag)) {
                final String phone = result.phone;
                if (phone == null || "".equals(phone)) {
                    contextProvider.showBindPhone();
                } else {
                    finishLogin();
                }
            } else {
                finishLogin();
            }
        }
    }
}
