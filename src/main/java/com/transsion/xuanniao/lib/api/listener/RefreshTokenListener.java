/*
 * Callback for a token refresh: receives the new token, or an error code and message.
 */
package com.transsion.xuanniao.lib.api.listener;

public interface RefreshTokenListener {
    void onSuccess(String token);
    void onFail(int errorCode, String errorMsg);
}
