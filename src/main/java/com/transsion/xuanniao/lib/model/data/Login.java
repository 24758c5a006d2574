/*
 * One class serves both directions. Requests fill an identifier and the password, and responses
 * fill token, refreshToken and openId; fields a message lacks stay null.
 */
package com.transsion.xuanniao.lib.model.data;

import java.io.Serializable;

/**
 * Body of /xuanniao/login/password (one of phone, email or username, with the RSA-encrypted
 * password) and the tokens the login and refresh calls return.
 */
public class Login implements Serializable {
    public String phone;
    public String email;
    public String username;
    public String password;
    public String token;
    public String refreshToken;
    public String openId;
}
