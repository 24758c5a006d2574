/*
 * Serializable, so it can travel as the "params" extra that SelectChangeMethodActivity reads.
 */
package com.transsion.xuanniao.lib.model.data;

import java.io.Serializable;

/**
 * Phone or email with its checked code: the body of register, bind and password reset.
 */
public class Register implements Serializable {
    public String phone;
    public String email;
    public String password;
    public VerificationCode verification;
}
