/*
 * Plain holder of the profile fields. Being Serializable lets the whole account travel as a single
 * intent extra.
 */
package com.transsion.xuanniao.lib.model.data;

import java.io.Serializable;

/**
 * The account returned by /xuanniao/account/get. It is cached as JSON in AccountPrefs and passed
 * between the user center screens as the "params" extra.
 */
public class Account implements Serializable {
    public String username;
    public String nickname;
    public String avatar;
    public String phone;
    public String email;
    // 1 male, 2 female, 0 not set
    public int gender;
    public String birthday;
    public String country;
}
