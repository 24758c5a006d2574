/*
 * A single flag: whether the account already has a password.
 */
package com.transsion.xuanniao.lib.model.data;

/**
 * Result of /xuanniao/password/exist.
 */
public class Pwd {
    public boolean exist;
}
