/*
 * Two page addresses: the privacy policy and the usage terms.
 */
package com.transsion.xuanniao.lib.model.data;

/**
 * Result of /xuanniao/policy/get.
 */
public class Policy {
    public String privacyUrl;
    public String usageUrl;
}
