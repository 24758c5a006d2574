/*
 * Callback for a white-list fetch, with no data on success or failure.
 */
package com.transsion.xuanniao.lib.api.listener;

public interface WhitListListener {
    void onSuccess();
    void onFail();
}
