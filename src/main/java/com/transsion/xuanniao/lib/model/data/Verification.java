/*
 * Flat holder for both calls: scene and type choose the code, phone or email the target, and
 * ticket and code the check.
 */
package com.transsion.xuanniao.lib.model.data;

/**
 * Body of the code acquire and verify calls. type is "SMS" or "EMS".
 */
public class Verification {
    public String sceneCode;
    public String type;
    public String phone;
    public String email;
    public String ticket;
    public String code;
}
