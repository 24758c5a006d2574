/*
 * Holds one callback per account operation and passes results from the login, logout, token,
 * white-list and user-center flows to whichever caller registered them. Each add method replaces
 * the previous listener instead of keeping a list. Login and logout listeners are cleared after
 * their first result, so each request is answered once; the other listeners stay until replaced.
 * When XNApiManager reports haveNewApk, login, logout and user-center results are also sent
 * through ContentResolver queries to AppConfig URIs, and each returned cursor is closed without
 * being read. Logout success and token refresh also update the account set kept by XNApiManager.
 */
package com.transsion.xuanniao.lib.api.listener;

import app.account.prefs.AccountPrefs;
import util.helper.ApiHelper;

import com.transsion.xuanniao.lib.api.XNApiManager;
import com.transsion.xuanniao.lib.api.app.AppConfig;

public class Listeners {
    public LoginListener loginListener;
    public UserCenterListener userCenterListener;
    public LogoutListener logoutListener;
    public RefreshTokenListener refreshTokenListener;
    public GetTokenListener getTokenListener;
    public WhitListListener whitListListener;

    /**
     * Reads the stored login name from AccountPrefs; logoutSuccess and refreshTokenSuccess use it
     * to key the account set.
     */
    private String loginName(){
        return AccountPrefs.getInstance(XNApiManager.instance().getContext()).getLoginName();
    }

    /**
     * Overwrites any earlier login listener, so only the most recent caller is told the outcome.
     */
    public void addLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void addUserCenterListener(UserCenterListener userCenterListener) {
        this.userCenterListener = userCenterListener;
    }

    public void addLogoutListener(LogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    public void addRefreshTokenListener(RefreshTokenListener refreshTokenListener) {
        this.refreshTokenListener = refreshTokenListener;
    }

    public void addGetTokenListener(GetTokenListener getTokenListener) {
        this.getTokenListener = getTokenListener;
    }

    public void addWhitListListener(WhitListListener whitListListener) {
        this.whitListListener = whitListListener;
    }

    public void loginSuccess(){
        if (loginListener != null) {
            if (XNApiManager.instance().haveNewApk()) {
                String token = AccountPrefs.getInstance(XNApiManager.instance().getContext()).getToken();
                String refreshToken = AccountPrefs.getInstance(XNApiManager.instance().getContext()).getRefreshToken();
                // The current token and refresh token are passed as the query's projection array,
                // which is how they reach the URI_SHARE provider; selection and sort arguments are
                // all null.
                ApiHelper.closeQuietly(XNApiManager.instance().getContext().getContentResolver().query(AppConfig.URI_SHARE, new String[]{token, refreshToken}, null, null, null, null));
            }
            loginListener.onSuccess();
            // Cleared after use, so a second loginSuccess or loginFail without a new registration
            // does nothing.
            loginListener = null;
        }
    }

    public void loginFail(int errorCode, String errorMsg){
        if (loginListener != null) {
            loginListener.onFail(errorCode, errorMsg);
            loginListener = null;
        }
    }

    /**
     * Type 1 triggers the path-update query and type 2 the logout query; any other type skips both
     * queries but still reaches the listener, which is not cleared afterwards.
     */
    public void userCenterCallBack(int type){
        if (userCenterListener != null) {
            if (XNApiManager.instance().haveNewApk()) {
                if (type == 1) {
                    ApiHelper.closeQuietly(XNApiManager.instance().getContext().getContentResolver().query(AppConfig.URI_PATH_UPDATE, null, null, null, null, null));
                } else if (type == 2) {
                    ApiHelper.closeQuietly(XNApiManager.instance().getContext().getContentResolver().query(AppConfig.URI_LOGOUT, null, null, null, null, null));
                }
            }
            userCenterListener.callBack(type);
        }
    }

    public void logoutSuccess(){
        if (logoutListener != null) {
            if (XNApiManager.instance().haveNewApk()) {
                ApiHelper.closeQuietly(XNApiManager.instance().getContext().getContentResolver().query(AppConfig.URI_LOGOUT, null, null, null, null, null));
            }
            logoutListener.onSuccess();
            logoutListener = null;
        }
        // Runs even when no logout listener is registered, so every logout success removes the
        // account-set entry for the stored login name.
        XNApiManager.instance().removeSetAccount(loginName());
    }

    public void logoutFail(int errorCode, String errorMsg){
        if (logoutListener != null) {
            logoutListener.onFail(errorCode, errorMsg);
            logoutListener = null;
        }
    }

    /**
     * The listener is kept after the call, so later refreshes report to the same caller until it
     * is replaced.
     */
    public void refreshTokenSuccess(String token){
        if (refreshTokenListener != null) {
            refreshTokenListener.onSuccess(token);
        }
        // Runs whether or not a listener exists and records the new token under the current login
        // name.
        XNApiManager.instance().addSetAccount(loginName(), token);
    }

    public void refreshTokenFail(int errorCode, String errorMsg){
        if (refreshTokenListener != null) {
            refreshTokenListener.onFail(errorCode, errorMsg);
        }
    }

    public void getTokenSuccess(String token){
        if (getTokenListener != null) {
            getTokenListener.onSuccess(token);
        }
    }

    public void getTokenFail(int errorCode, String errorMsg){
        if (getTokenListener != null) {
            getTokenListener.onFail(errorCode, errorMsg);
        }
    }

    public void getWhiteListSuccess() {
        if (whitListListener != null) {
            whitListListener.onSuccess();
        }
    }

    public void getWhiteListFail() {
        if (whitListListener != null) {
            whitListListener.onFail();
        }
    }
}
