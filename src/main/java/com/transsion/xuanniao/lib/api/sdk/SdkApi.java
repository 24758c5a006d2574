/*
 * Implements IApi from stored account state in AccountPrefs, two account screens and two HTTP
 * calls, and reports every outcome through the shared Listeners held by XNApiManager. login and
 * enterUserCenter start LoginActivity or UserCenterActivity with the needCallBack extra. A user
 * who is already logged in gets loginSuccess at once instead. logout calls the logout endpoint
 * and, on success, wipes the stored tokens and login flag before notifying. refreshToken posts the
 * stored tokens as JSON and saves the returned token. Both requests are enqueued on the ApiClient
 * OkHttp client, so their results arrive later through ResponseCallback.
 */
package com.transsion.xuanniao.lib.api.sdk;

import util.helper.ApiHelper;
import app.account.prefs.AccountPrefs;
import app.base.mvp.ApiError;
import app.base.net.ApiClient;
import app.base.net.RequestUtils;
import app.base.net.ResponseCallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.lib.api.IApi;
import com.transsion.xuanniao.lib.api.XNApiManager;
import com.transsion.xuanniao.lib.api.listener.Listeners;
import com.transsion.xuanniao.lib.login.view.LoginActivity;
import com.transsion.xuanniao.lib.model.data.Login;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;

public class SdkApi implements IApi {
    private Context getContext() {
        return XNApiManager.instance().getContext();
    }

    private Listeners apiListeners() {
        return XNApiManager.instance().getListeners();
    }

    @Override
    public void login(Activity activity) {
        // No screen opens; loginSuccess fires straight away, which also shares the stored tokens
        // when haveNewApk is true.
        if (isLoggedIn()) {
            // 已经登录了
            apiListeners().loginSuccess();
        } else {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.putExtra("needCallBack", true);
            activity.startActivity(intent);
        }
    }

    private void postLogout() {
        Context context = getContext();
        ResponseCallback<ApiError> callback = new ResponseCallback<ApiError>(getContext(), ApiError.class) {
            @Override
            public void onSuccess(int code, ApiError response, String message) {
                logoutResult();
            }

            @Override
            public void onRetry() {
                // A retry builds a fresh request and callback by calling postLogout again.
                postLogout();
            }

            @Override
            public void onFailed(ApiError response, String message) {
                // Failure is reported with the fixed XNApiManager.FAIL code and a localized
                // message, not the server's error.
                apiListeners().logoutFail(XNApiManager.FAIL, SdkApi.this.getContext().getString(R.string.xn_logout_error));
            }
        };
        // With no parameters, appendParams leaves the URL as built, and the request stays OkHttp's
        // default GET.
        HashMap<String, String> postParams = null;
        RequestUtils utils = new RequestUtils();
        String url = ApiHelper.buildUrl("/xuanniao/login/logout");
        try {
            Request.Builder requestBuilder = new Request.Builder()
                    .url(utils.appendParams(url, postParams));
            Call call = ApiClient.getInstance(context).httpClient
                    .newCall(requestBuilder.build());
            call.enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The token, refresh token and logged-in flag are overwritten before logoutSuccess runs, so
     * listeners already see the logged-out state.
     */
    private void logoutResult() {
        AccountPrefs prefs = AccountPrefs.getInstance(getContext());
        prefs.saveString(prefs.tokenKey, "");
        prefs.saveString(prefs.refreshTokenKey, "");
        prefs.saveBoolean(prefs.isLoggedInKey, false);
        prefs.commit();
        apiListeners().logoutSuccess();
    }

    @Override
    public void logout() {
        if (isLoggedIn()) {
            // 已经登录了
             postLogout();
        } else {
            // When not logged in, success is reported without a request; logoutSuccess still
            // removes the account-set entry.
            apiListeners().logoutSuccess();
        }
    }

    @Override
    public void getToken() {
        // Reports the stored token with no network call and no failure path, even when nobody is
        // logged in.
        String token = AccountPrefs.getInstance(getContext()).getToken();
        XNApiManager.instance().getListeners().getTokenSuccess(token);
    }

    @Override
    public boolean isLoggedIn() {
        return AccountPrefs.getInstance(getContext()).isLoggedIn();
    }

    @Override
    public void enterUserCenter(Activity activity) {
        Intent intent = new Intent(activity, UserCenterActivity.class);
        intent.putExtra("needCallBack", true);
        activity.startActivity(intent);
    }

    private void postRefreshToken() {
        Context context = getContext();
        // Both tokens are read once, when the request is built.
        String refreshToken = AccountPrefs.getInstance(getContext()).getRefreshToken();
        String accessToken  = AccountPrefs.getInstance(getContext()).getToken();
        ResponseCallback<Login> callback = new ResponseCallback<Login>(getContext(), Login.class) {
            @Override
            public void onSuccess(int code, Login response, String message) {
                AccountPrefs prefs = AccountPrefs.getInstance(SdkApi.this.getContext());
                // Only the access token is replaced; the stored refresh token is left as it was.
                prefs.saveString(prefs.tokenKey, response.token);
                prefs.commit();
                apiListeners().refreshTokenSuccess(response.token);
            }

            @Override
            public void onRetry() {
            }

            @Override
            public void onFailed(ApiError response, String message) {
                // Unlike logout, failure forwards the server's own error code and message.
                apiListeners().refreshTokenFail(response.code, response.message);
            }
        };
        // Serialized by Gson into a JSON object with the keys refreshToken and token, sent as the
        // POST body.
        Map<String, Object> postParams = new HashMap<>();
        postParams.put("refreshToken", refreshToken);
        postParams.put("token", accessToken);

        String url = ApiHelper.buildUrl("/xuanniao/login/refresh");
        try {
            Request.Builder requestBuilder = new Request.Builder().url(url);
            String requestParams = new Gson().toJson(postParams);
            requestBuilder.post(RequestBody.create(RequestUtils.JSON_MEDIA_TYPE, requestParams));
            Call call = ApiClient.getInstance(context).httpClient
                    .newCall(requestBuilder.build());
            call.enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshToken() {
        postRefreshToken();
    }
}
