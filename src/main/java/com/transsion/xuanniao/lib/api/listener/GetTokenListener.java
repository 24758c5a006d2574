/*
 * Callback for a token lookup: the token on success, or an error code and message.
 */
package com.transsion.xuanniao.lib.api.listener;

public interface GetTokenListener {
    void onSuccess(String token);
    void onFail(int errorCode, String errorMsg);
}
