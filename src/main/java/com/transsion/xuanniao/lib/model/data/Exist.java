/*
 * Plain holder: whether the account exists, plus its masked phone and email.
 */
package com.transsion.xuanniao.lib.model.data;

/**
 * Result of /xuanniao/account/exist, with the account's masked phone and email.
 */
public class Exist {
    public boolean exist;
    public String anemicPhone;
    public String anemicEmail;
}
