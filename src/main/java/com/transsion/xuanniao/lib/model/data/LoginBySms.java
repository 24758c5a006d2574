/*
 * The phone, plus the ticket and code pair from VerificationCode.
 */
package com.transsion.xuanniao.lib.model.data;

/**
 * Body of /xuanniao/login/verification.
 */
public class LoginBySms {
    public String phone;
    public VerificationCode verification;
}
