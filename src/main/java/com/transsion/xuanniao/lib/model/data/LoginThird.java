/*
 * The constructor sets the provider type and that provider's token in one step.
 */
package com.transsion.xuanniao.lib.model.data;

/**
 * Body of /xuanniao/login/third. type 1 is Facebook, 2 is Google.
 */
public class LoginThird {
    public int type;
    public String token;

    public LoginThird(int type, String token) {
        this.type = type;
        this.token = token;
    }
}
