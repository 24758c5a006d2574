/*
 * Just the list of allowed package names.
 */
package com.transsion.xuanniao.lib.model.data;

import java.util.ArrayList;

/**
 * Result of /xuanniao/customer/allow-packages, stored encrypted in AccountPrefs.
 */
public class WhiteList {
    public ArrayList<String> packages;
}
