/*
 * Stand-in for the Facebook SDK's FacebookCallback (sign-in service stand-in): the three outcomes
 * of a login.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
