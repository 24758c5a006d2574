/*
 * Callback for a login request: success with no data, or an error code and message.
 */
package com.transsion.xuanniao.lib.api.listener;

public interface LoginListener {
    void onSuccess();
    void onFail(int errorCode, String errorMsg);
}
