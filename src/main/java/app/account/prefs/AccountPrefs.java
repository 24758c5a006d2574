/*
 * Wraps the "AccountPrefs" private preference file and gives typed access to account session
 * values: tokens, login name, logged-in flag, key store flag and an encrypted account string.
 * Reads go straight to SharedPreferences. Writes go through the staging editor inherited from
 * BasePrefs, so nothing written here reaches storage until commit() is called on the same
 * instance.
 */
package app.account.prefs;

import android.content.Context;

import app.security.CryptoUtils;

public class AccountPrefs extends BasePrefs {

    public String tokenKey        = "token";
    public String openIdKey       = "open_id";
    public String refreshTokenKey = "refresh_token";
    public String pkgSignKey      = "pkg_sign";

    public String accountKey       = "account";
    public String isLoggedInKey    = "is_logged_in";
    public String deviceNoKey      = "device_no";
    public String countryCodeKey   = "country_code";
    public String modifyInfoKey    = "modify_info";
    public String keyStoreInitKey  = "key_store_init";
    public String whiteListKey     = "white_list";
    public String aesKeyKey        = "aes_key";
    public String whiteListValidityKey     = "white_list_validity";
    public String needToUpdateInfoKey = "need_to_update_info";
    public String loginNameKey = "login_name";

    public AccountPrefs(Context context, String prefName) {
        super(context, prefName);
    }

    /**
     * Each call builds a new wrapper, so edits staged on one instance are not written by commit()
     * on another.
     */
    public static AccountPrefs getInstance(Context context) {
        return new AccountPrefs(context, "AccountPrefs");
    }


    public String getToken() {
        return prefs.getString(tokenKey, "");
    }

    public String getLoginName() {
        return prefs.getString(loginNameKey, "");
    }

    public void saveAccount(Context context, String account) {
        try {
            // The account is encrypted with the AES key loaded from the context; if loading or
            // encryption throws, the exception is printed and nothing is staged.
            String aesAccount = CryptoUtils.aesEncrypt(account, CryptoUtils.loadAesKey(context));
            saveString(accountKey, aesAccount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getRefreshToken() {
        // Unlike the other string getters, a missing refresh token yields null rather than an
        // empty string.
        return prefs.getString(refreshTokenKey, null);
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean(isLoggedInKey, false);
    }

    public void setKeyStoreInit(boolean value) {
        saveBoolean(keyStoreInitKey, value);
    }

    public boolean isKeyStoreInit() {
        return prefs.getBoolean(keyStoreInitKey, false);
    }
}
