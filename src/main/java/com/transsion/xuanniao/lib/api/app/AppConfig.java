package com.transsion.xuanniao.lib.api.app;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Application configuration content
 */
public class AppConfig {
    public static String AUTHORITY = "com.rlk.misdk.account.AccountProvider";
    public static String PATH_IS_LOGGED = "logged";
    public static String PATH_TOKEN = "token";
    public static String PATH_SHARE = "share";
    public static String PATH_HAVE_WHITE_LIST = "have-white-list";
    public static String PATH_LOGOUT = "logout";
    public static String PATH_UPDATE = "update";
    public static Uri URI_TOKEN = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + PATH_TOKEN);
    public static Uri URI_SHARE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + PATH_SHARE);
    public static Uri URI_IS_LOGGED = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + PATH_IS_LOGGED);
    public static Uri URI_HAVE_WHITE_LIST = Uri.parse(
            ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + PATH_HAVE_WHITE_LIST
    );
    public static Uri URI_LOGOUT = Uri.parse(
            ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + PATH_LOGOUT
    );
    public static Uri URI_PATH_UPDATE = Uri.parse(
            ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + PATH_UPDATE
    );
    /**
     * Columns read from the first row of the token Uri.
     */
    public static String KEY_TOKEN = "token";
    public static String KEY_REFRESH_TOKEN = "refresh_token";

    /**
     * Column of the white-list row, compared with WhiteListManager's status constants.
     */
    public static String KEY_STATUS = "status";
    public static String KEY_IS_LOGGED = "logged";

    /**
     * Package whose presence, enabled state and versionCode decide between AppApi and SdkApi.
     */
    public static String PKG_NAME = "com.rlk.mi";
}
