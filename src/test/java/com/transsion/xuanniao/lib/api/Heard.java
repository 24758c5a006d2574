/*
 * Records each callback of the listeners it creates as one string, in call order, so a test can
 * compare the whole sequence with a single assertEquals. Every factory method returns a new
 * listener that writes to this same list. Success entries hold a fixed word or the token, and
 * failures add the code and message, e.g. "token fail -1 " followed by the error text.
 */
package com.transsion.xuanniao.lib.api;

import com.transsion.xuanniao.lib.api.listener.GetTokenListener;
import com.transsion.xuanniao.lib.api.listener.LoginListener;
import com.transsion.xuanniao.lib.api.listener.LogoutListener;
import com.transsion.xuanniao.lib.api.listener.RefreshTokenListener;
import com.transsion.xuanniao.lib.api.listener.UserCenterListener;

import java.util.ArrayList;

/** The listeners a host hands to XNApiManager, writing what they hear to this list. */
class Heard extends ArrayList<String> {
    LoginListener login() {
        return new LoginListener() {
            public void onSuccess() { add("login ok"); }
            public void onFail(int code, String msg) { add("login fail " + code + " " + msg); }
        };
    }

    LogoutListener logout() {
        return new LogoutListener() {
            public void onSuccess() { add("logout ok"); }
            public void onFail(int code, String msg) { add("logout fail " + code + " " + msg); }
        };
    }

    GetTokenListener token() {
        return new GetTokenListener() {
            public void onSuccess(String token) { add("token " + token); }
            public void onFail(int code, String msg) { add("token fail " + code + " " + msg); }
        };
    }

    RefreshTokenListener refresh() {
        return new RefreshTokenListener() {
            public void onSuccess(String token) { add("refresh " + token); }
            public void onFail(int code, String msg) { add("refresh fail " + code + " " + msg); }
        };
    }

    UserCenterListener center() {
        // UserCenterListener has a single method taking an int type, so a lambda is enough;
        // leaving the center with back is recorded as "center 0".
        return type -> add("center " + type);
    }
}
