/*
 * Receives the integer result type that Listeners forwards from the user center.
 */
package com.transsion.xuanniao.lib.api.listener;

public interface UserCenterListener {
    void callBack(int type);
}
