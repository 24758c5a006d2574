package com.transsion.xuanniao.lib.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Holds values read from the host app's manifest meta-data. Fields stay at their defaults (0 or
 * null) until loadConfig runs.
 */
public class ConfigInfo {

    /**
     * Manifest meta-data names. loadConfig reads only the logo and Google client id entries.
     */
    public static final String KEY_APP_ID = "com.xuanniao.appId";
    public static final String KEY_APP_KEY = "com.xuanniao.appKey";
    public static final String KEY_APP_SECRET = "com.xuanniao.appSecret";
    public static final String KEY_AGREEMENT_URL = "key_agreement_url";
    public static final String KEY_LOGO_RES_ID = "key_logo_res_id";
    public static final String FACEBOOK_APP_ID = "com.facebook.sdk.ApplicationId";
    public static final String GOOGLE_SERVER_CLIENT_ID = "com.google.server.clientId";

    /** The Base url. */
    public String baseUrl;
    /** The Logo res id. */
    public int logoResId;
    /**
     * facebook client id
     */
    public String facebookClientId;
    /**
     * google client id
     */
    public String googleClientId;

    /**
     * load config
     */
    public void loadConfig(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt gives 0 for a missing key and getString gives null, so absent entries
            // read as 0 and null; with no meta-data at all both fields keep their values.
            if (appInfo.metaData != null) {
                this.logoResId = appInfo.metaData.getInt(KEY_LOGO_RES_ID);
                this.googleClientId = appInfo.metaData.getString(GOOGLE_SERVER_CLIENT_ID);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, both fields keep whatever values they had before.
            e.printStackTrace();
        }
    }

    /**
     * Gets logo res id.
     *
     * @return the logo res id
     */
    public int getLogoResId() {
        return logoResId;
    }

    /**
     * Sets logo res id.
     *
     * @param logoResId the logo res id
     */
    public void setLogoResId(int logoResId) {
        this.logoResId = logoResId;
    }

    public String getGoogleClientId() {
        return googleClientId;
    }

    public String getFacebookClientId() {
        return facebookClientId;
    }
}
