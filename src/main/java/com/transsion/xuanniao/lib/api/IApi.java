package com.transsion.xuanniao.lib.api;

import android.app.Activity;

/**
 * API
 */
public interface IApi {

    /**
     * login
     */
    void login(final Activity activity);

    /** Log out. */
    void logout();

    /**
     * isLoggedIn
     */
    boolean isLoggedIn();

    /**
     * enterUserCenter
     */
    void enterUserCenter(Activity activity);

    /**
     * getToken
     */
    void getToken();

    /**
     * refresh token
     */
    void refreshToken();
}
