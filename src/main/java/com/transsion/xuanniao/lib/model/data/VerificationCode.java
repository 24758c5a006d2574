/*
 * Serializable, so it can be carried inside Register across intent extras.
 */
package com.transsion.xuanniao.lib.model.data;

import java.io.Serializable;

/**
 * The ticket the server gives for a sent code, with the code typed and its type ("SMS"/"EMS").
 */
public class VerificationCode implements Serializable {
    public String ticket;
    public String code;
    public String type;
}
