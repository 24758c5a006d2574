/*
 * Plain holder of the two strings in that reply; it has no logic.
 */
package com.transsion.xuanniao.lib.model.data;

/**
 * Result of /xuanniao/account/avatar-upload: where to PUT the file and the avatar url to save.
 */
public class Avatar {
    public String uploadUrl;
    public String avatar;
}
