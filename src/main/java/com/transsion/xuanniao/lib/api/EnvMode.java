/*
 * Environment codes passed to init; only ONLINE turns analytics test mode off.
 */
package com.transsion.xuanniao.lib.api;

/**
 * env mode
 */
public class EnvMode {
    public static final int DEVELOP = 1;
    public static final int TEST = 2;
    public static final int PRE = 3;
    public static final int ONLINE = 4;
    public static final int DEVELOP_INDIA = 5;
}
