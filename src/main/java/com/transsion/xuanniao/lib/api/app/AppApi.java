/*
 * Implements the account calls by talking to the account app's content provider and the account
 * server. Login, logout, user center and getToken first run the white-list poll and act only on
 * its success; refusals and timeouts are reported through the shared Listeners. Tokens flow from
 * the provider into local AccountPrefs via syncLoginStatus, are sent to the server for logout and
 * refresh, and a refreshed pair is written back to prefs and passed to the provider. Every result
 * reaches the caller through XNApiManager's Listeners, not through return values.
 */
package com.transsion.xuanniao.lib.api.app;

import app.account.prefs.AccountPrefs;
import app.account.tracking.EventTracker;
import util.helper.ApiHelper;
import app.base.mvp.ApiError;
import app.base.net.ApiClient;
import app.base.net.RequestUtils;
import app.base.net.ResponseCallback;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.google.gson.Gson;
import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.lib.api.IApi;
import com.transsion.xuanniao.lib.api.WhiteListManager;
import com.transsion.xuanniao.lib.api.XNApiManager;
import com.transsion.xuanniao.lib.api.listener.Listeners;
import com.transsion.xuanniao.lib.login.view.LoginActivity;
import com.transsion.xuanniao.lib.model.data.Login;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

public class AppApi implements IApi {

    @Override
    public void login(final Activity activity) {
        // When already logged in, success is reported at once, without the white-list check. The
        // provider's tokens are copied into local prefs first, as loginSuccess shares those back.
        if (isLoggedIn()) {
            syncLoginStatus(getContext());
            apiListeners().loginSuccess();
        } else {
            EventTracker tracker = EventTracker.TrackerHolder.instance;
            // Verification is reported before polling starts; pass, refuse or timeout is reported
            // from whichever callback fires.
            tracker.reportWhitelistVerification();
            // Starting a check replaces any pending white-list callback, so an earlier call still
            // waiting gets no result.
            WhiteListManager.instance().startCheckWhiteList(new WhiteListManager.CheckCall() {
                @Override
                public void onSuccess(Context context) {
                    // Only the login screen is opened here, with needCallBack set; no login result
                    // is reported from this method.
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("needCallBack", true);
                    activity.startActivity(intent);
                    tracker.reportWhitelistPass();
                }

                @Override
                public void onFail(Context context) {
                    // Refusal and timeout both report FAIL with the same white-list error text, so
                    // listeners cannot tell them apart.
                    apiListeners().loginFail(XNApiManager.FAIL,
                            XNApiManager.instance().getContext().getString(R.string.xn_white_check_error)
                    );
                    tracker.reportWhitelistRefuse();
                }

                @Override
                public void timeOut(Context context) {
                    apiListeners().loginFail(XNApiManager.FAIL,
                            XNApiManager.instance().getContext().getString(R.string.xn_white_check_error)
                    );
                    tracker.reportWhitelistTimeout();
                }
            });
        }
    }

    @Override
    public void logout() {
        // When not logged in, logout succeeds at once with no white-list check or server call.
        if (isLoggedIn()) {
            EventTracker tracker = EventTracker.TrackerHolder.instance;
            tracker.reportWhitelistVerification();
            WhiteListManager.instance().startCheckWhiteList(new WhiteListManager.CheckCall() {
                @Override
                public void onSuccess(Context context) {
                    // The logout request carries the provider's token, copied into local prefs.
                    syncLoginStatus(context);
                    postLogout();
                    tracker.reportWhitelistPass();
                }

                @Override
                public void onFail(Context context) {
                    apiListeners().logoutFail(XNApiManager.FAIL,
                            XNApiManager.instance().getContext().getString(R.string.xn_logout_error));
                    tracker.reportWhitelistRefuse();
                }

                @Override
                public void timeOut(Context context) {
                    apiListeners().logoutFail(XNApiManager.FAIL,
                            XNApiManager.instance().getContext().getString(R.string.xn_logout_error));
                    tracker.reportWhitelistTimeout();
                }
            });
        } else {
            apiListeners().logoutSuccess();
        }
    }

    /**
     * Sends the logout request to the account server; only a successful response clears local
     * tokens and reports logoutSuccess, while a failure reports logoutFail and leaves prefs as
     * they were.
     */
    private void postLogout() {
        Context context = getContext();
        ResponseCallback<ApiError> responseCallback = new ResponseCallback<ApiError>(getContext(), ApiError.class) {

            @Override
            public void onSuccess(int code, ApiError data, String message) {
                logoutResult();
            }

            @Override
            public void onFailed(ApiError errorData, String errorMsg) {
                apiListeners().logoutFail(XNApiManager.FAIL, XNApiManager.instance().getContext().getString(R.string.xn_logout_error));
            }

            @Override
            public void onRetry() {
                // A retry issues the whole request again with a new callback.
                postLogout();
            }

        };

        RequestUtils requestUtils = new RequestUtils();
        String url = ApiHelper.buildUrl("/xuanniao/login/logout");
        try {
            // OkHttp sends this as a GET, with parameters appended by RequestUtils; exceptions
            // while building or enqueuing are only printed, and then no listener is called.
            Request.Builder builder = new Request.Builder().url(requestUtils.appendParams(url, null));
            ApiClient.getInstance(context).httpClient.newCall(builder.build()).enqueue(responseCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears both tokens and the logged-in flag in one commit before telling listeners, so local
     * prefs already reflect the logout when logoutSuccess runs.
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
    public boolean isLoggedIn() {
        // Any row from the logged Uri counts as logged in; the row contents are not read. A null
        // cursor or zero rows mean logged out.
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = resolver.query(AppConfig.URI_IS_LOGGED, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } else {
            return false;

        }

    }

    @Override
    public void enterUserCenter(final Activity activity) {
        // Unlike login, no logged-in check runs first; the user center opens once the white-list
        // passes, after provider tokens are synced into prefs.
        EventTracker tracker = EventTracker.TrackerHolder.instance;
        tracker.reportWhitelistVerification();
        WhiteListManager.instance().startCheckWhiteList(new WhiteListManager.CheckCall() {
            @Override
            public void onSuccess(Context context) {
                syncLoginStatus(context);
                Intent intent = new Intent(activity, UserCenterActivity.class);
                intent.putExtra("needCallBack", true);
                activity.startActivity(intent);
                tracker.reportWhitelistPass();
            }

            @Override
            public void onFail(Context context) {
                // Refusal and timeout both report userCenterCallBack with 0.
                XNApiManager.instance().getListeners()
                        .userCenterCallBack(0);
                tracker.reportWhitelistRefuse();
            }

            @Override
            public void timeOut(Context context) {
                XNApiManager.instance().getListeners()
                        .userCenterCallBack(0);
                tracker.reportWhitelistTimeout();
            }
        });
    }

    @Override
    public void getToken() {
        EventTracker tracker = EventTracker.TrackerHolder.instance;
        tracker.reportWhitelistVerification();
        WhiteListManager.instance().startCheckWhiteList(new WhiteListManager.CheckCall() {
            @Override
            public void onSuccess(Context context) {
                ContentResolver resolver = context.getContentResolver();
                // The token is read fresh from the provider, not from local prefs, and prefs are
                // not updated here.
                Cursor cursor = resolver.query(AppConfig.URI_TOKEN, null, null, null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToNext();
                        String token = cursor.getString(cursor.getColumnIndex(AppConfig.KEY_TOKEN));
                        cursor.close();
                        XNApiManager.instance().getListeners().getTokenSuccess(token);
                    } else {
                        cursor.close();
                        XNApiManager.instance().getListeners()
                                .getTokenFail(XNApiManager.FAIL, context.getString(R.string.xn_get_token_error));
                    }
                } else {
                    XNApiManager.instance().getListeners()
                            .getTokenFail(XNApiManager.FAIL, context.getString(R.string.xn_get_token_error));
                }
                // Pass is reported once the white-list passed, even when the token lookup then
                // failed.
                tracker.reportWhitelistPass();
            }

            @Override
            public void onFail(Context context) {
                // A white-list refusal uses the white-check error text while a missing token uses
                // the get-token text, so listeners can tell the two apart.
                XNApiManager.instance().getListeners()
                        .getTokenFail(XNApiManager.FAIL, context.getString(R.string.xn_white_check_error));
                tracker.reportWhitelistRefuse();
            }

            @Override
            public void timeOut(Context context) {
                XNApiManager.instance().getListeners()
                        .getTokenFail(XNApiManager.FAIL, context.getString(R.string.xn_white_check_error));
                tracker.reportWhitelistTimeout();
            }
        });

    }

    /**
     * Refreshes without any white-list check. Provider tokens are first synced into prefs so the
     * request carries the latest pair, sent as a JSON body like {"refreshToken":r,"token":t}.
     * Exceptions while building or enqueuing are only printed, and then no listener is called.
     */
    private void postRefreshToken() {
        syncLoginStatus(getContext());

        Context context = getContext();
        AccountPrefs prefs = AccountPrefs.getInstance(getContext());
        String refreshToken = prefs.getRefreshToken();
        String token = prefs.getToken();
        ResponseCallback<Login> responseCallback = new ResponseCallback<Login>(getContext(), Login.class) {

            @Override
            public void onSuccess(int code, Login data, String message) {
                // The new pair is committed to prefs before being read back, so the values shared
                // next match what was stored.
                AccountPrefs prefs = AccountPrefs.getInstance(XNApiManager.instance().getContext());
                prefs.saveString(prefs.tokenKey, data.token);
                prefs.saveString(prefs.refreshTokenKey, data.refreshToken);
                prefs.commit();

                String token = prefs.getToken();
                String refreshToken = prefs.getRefreshToken();
                // The new pair is handed back to the provider by querying the share URI with token
                // and refresh token in the projection argument. The returned cursor is only closed.
                ApiHelper.closeQuietly(XNApiManager.instance().getContext().getContentResolver().query(AppConfig.URI_SHARE, new String[] { token, refreshToken }, null, null, null, null));

                apiListeners().refreshTokenSuccess(data.token);
            }

            @Override
            public void onFailed(ApiError errorData, String errorMsg) {
                // The server's own error code and message are passed on, not FAIL.
                apiListeners().refreshTokenFail(errorData.code, errorData.message);
            }

            // A retry request is ignored, so no second refresh is sent.
            @Override
            public void onRetry() {
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("refreshToken", refreshToken);
        params.put("token", token);
        String url = ApiHelper.buildUrl("/xuanniao/login/refresh");
        try {
            Request.Builder builder = new Request.Builder().url(url);
            String requestBodyStr = new Gson().toJson(params);
            RequestBody requestBody = RequestBody.create(RequestUtils.JSON_MEDIA_TYPE, requestBodyStr);
            builder.post(requestBody);
            ApiClient.getInstance(context).httpClient.newCall(builder.build()).enqueue(responseCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshToken() {
        postRefreshToken();
    }

    /**
     * Sync data from cp.
     * 
     * @param context the context
     */
    private void syncLoginStatus(Context context) {
        // Copies token and refresh token from the provider's first token row into AccountPrefs and
        // marks logged in, in one commit. Example: a row with token t and refresh_token r leaves
        // prefs holding t, r and true; a null cursor or no rows leave prefs unchanged.
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(AppConfig.URI_TOKEN, null, null, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                String token = cursor.getString(cursor.getColumnIndex(AppConfig.KEY_TOKEN));
                String refreshToken = cursor.getString(cursor.getColumnIndex(AppConfig.KEY_REFRESH_TOKEN));
                cursor.close();

                AccountPrefs prefs = AccountPrefs.getInstance(context);
                prefs.saveString(prefs.tokenKey, token);
                prefs.saveString(prefs.refreshTokenKey, refreshToken);
                prefs.saveBoolean(prefs.isLoggedInKey, true);
                prefs.commit();
            } else {
                cursor.close();
            }
        }
    }

    /**
     * Listeners and context come from the XNApiManager singleton, so init must run before any
     * method here.
     */
    private Listeners apiListeners() {
        return XNApiManager.instance().getListeners();
    }

    private Context getContext() {
        return XNApiManager.instance().getContext();
    }

}
