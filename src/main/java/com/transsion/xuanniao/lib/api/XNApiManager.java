/*
 * Holds process-wide SDK state and routes each account call to one of two IApi implementations.
 * init must run first: it stores the application context, loads manifest config, makes a
 * main-looper Handler, chains a crash handler and sets up analytics. Each public account method
 * registers its listener in the shared Listeners and then calls createApi, which picks AppApi when
 * the account app is installed, enabled and newer than VERSION_BOUNDARIES, and SdkApi otherwise.
 * GDPR and account-list calls go to the optional IXApp host hook.
 */
package com.transsion.xuanniao.lib.api;

import app.crash.CrashHandler;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.transsion.ga.AthenaAnalytics;
import com.transsion.xuanniao.lib.api.app.AppApi;
import com.transsion.xuanniao.lib.api.app.AppConfig;
import com.transsion.xuanniao.lib.api.listener.GetTokenListener;
import com.transsion.xuanniao.lib.api.listener.Listeners;
import com.transsion.xuanniao.lib.api.listener.LoginListener;
import com.transsion.xuanniao.lib.api.listener.LogoutListener;
import com.transsion.xuanniao.lib.api.listener.RefreshTokenListener;
import com.transsion.xuanniao.lib.api.listener.UserCenterListener;
import com.transsion.xuanniao.lib.api.sdk.SdkApi;

/**
 * API Manager
 * Initializing app attributes
 * Determine whether to use SDK API or IPC to realize cross-process
 * communication
 */
public class XNApiManager {

    public static final int DEFAULT = 0;
    public static final int NEED_TO_REFRESH = 1;
    public static final int LOGOUT = 2;
    /**
     * FAIL (-1) is the code AppApi passes to loginFail, logoutFail and getTokenFail.
     */
    public static final int FAIL = -1;

    // version need to be > this
    public static final int VERSION_BOUNDARIES = 10000;
    public Context context;
    public int envMode;
    public Handler handler;
    public String appId;
    public String channel;
    public Listeners listeners = new Listeners();
    public IApi api;
    public ConfigInfo configInfo;
    public IXApp ixApp;

    private XNApiManager() {
    }

    public static XNApiManager instance() {
        return SingletonInnerHolder.instance;
    }

    public static class SingletonInnerHolder {
        public static XNApiManager instance = new XNApiManager();
    }

    /**
     * create the api
     */
    private IApi createApi() {
        // The choice is made again on every call, so installing, removing or updating the account
        // app switches the implementation, while an instance of the right kind is kept. Example:
        // versionCode 10001 gives AppApi, 10000 gives SdkApi.
        if (haveNewApk()) {
            if (api == null || api instanceof SdkApi) {
                api = new AppApi();
            }
        } else {
            if (api == null || api instanceof AppApi) {
                api = new SdkApi();
            }
        }

        return api;
    }

    /**
     * Reports whether the package is found and enabled; a null or empty name, or
     * NameNotFoundException, gives false.
     */
    private boolean haveNewApk(Context context, String packageName) {
        if (null == packageName || packageName.isEmpty()) { // The first judgment
                                                            // parameters
            return false;
        }
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (null == appInfo) {
                return false;
            }
            return appInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * get channel
     * 
     * @return string
     */
    public String getChannel() {
        return channel;
    }

    /**
     * initializing app attributes
     * 
     * @param context context
     * @param envMode envMode
     * @param appId appId
     * @param channel channel
     */
    public void init(Context context, int envMode, String appId, String channel) {
        // The application context is stored so the singleton keeps no reference to the caller's
        // Activity.
        this.context = context.getApplicationContext();
        this.envMode = envMode;
        this.appId = appId;
        this.channel = channel;
        this.configInfo = new ConfigInfo();
        this.configInfo.loadConfig(context);
        // Work posted to this Handler runs on the main thread, whatever thread called init.
        this.handler = new Handler(context.getMainLooper());
        // install the crash handler, keeping the previous default handler
        CrashHandler crashHandler = CrashHandler.CrashHandlerHolder.INSTANCE;
        crashHandler.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        // Both branches set up analytics the same way; only the test flag differs, on for every
        // mode except ONLINE.
        if (this.envMode == EnvMode.ONLINE) {
            AthenaAnalytics.init(context,
                    "",
                    1088, false, false);
            AthenaAnalytics.setTest(false);
        } else {
            AthenaAnalytics.init(context,
                    "",
                    1088, false, false);
            AthenaAnalytics.setTest(true);
        }
        // needShowGdpr reads ixApp, so unless setIxApp ran before init it returns false and
        // collection is enabled here.
        AthenaAnalytics.enable(!needShowGdpr());
    }

    /**
     * login
     */
    public void login(final Activity activity, LoginListener listener) {
        // The listener is registered before the call so a result reported synchronously, as AppApi
        // does when already logged in, still reaches it.
        listeners.addLoginListener(listener);
        createApi().login(activity);
    }

    /**
     * isLoggedIn
     */
    public boolean isLoggedIn() {
        return createApi().isLoggedIn();
    }

    /**
     * enterUserCenter
     */
    public void enterUserCenter(Activity activity, UserCenterListener listener) {
        listeners.addUserCenterListener(listener);
        createApi().enterUserCenter(activity);
    }

    /**
     * getToken
     */
    public void getToken(GetTokenListener listener) {
        listeners.addGetTokenListener(listener);
        createApi().getToken();
    }

    /**
     * logout
     */
    public void logout(LogoutListener listener) {
        listeners.addLogoutListener(listener);
        createApi().logout();
    }

    /**
     * refreshToken
     */
    public void refreshToken(RefreshTokenListener listener) {
        listeners.addRefreshTokenListener(listener);
        createApi().refreshToken();
    }

    /** Do we have a new version? */
    public boolean haveNewApk() {
        // Both checks must pass: the package must be present and enabled, and its versionCode
        // above VERSION_BOUNDARIES.
        return haveNewApk(context, AppConfig.PKG_NAME) && isNewApk();
    }

    public boolean isNewApk() {
        // Any lookup failure leaves versionCode at 0, which reads as not new.
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(AppConfig.PKG_NAME, 0);
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode > VERSION_BOUNDARIES;
    }

    /** Gets env mode. */
    public int getEnvMode() {
        return envMode;
    }

    /** Gets handler. */
    public Handler getHandler() {
        return handler;
    }

    /** Gets context. */
    public Context getContext() {
        return context;
    }

    /** Gets app id. */
    public String getAppId() {
        return appId;
    }

    /**
     *  get listeners
     * @return Listeners
     */
    public Listeners getListeners() {
        return listeners;
    }

    /**
     * get logo res  id
     * @return int
     */
    public int getLogoResId() {
        // Before init there is no ConfigInfo, giving -1; after init a manifest without the logo
        // entry gives 0.
        if (configInfo == null) {
            return -1;
        }
        return configInfo.getLogoResId();
    }

    /**
     * get google client id
     * @return String
     */
    public String getGoogleClientId() {
        // Before init this returns an empty string; after init it is null when the manifest lacks
        // the entry.
        if (configInfo != null) {
            return configInfo.getGoogleClientId();
        }
        return "";
    }

    /**
     * get facebook client id
     * @return String
     */
    public String getFacebookClientId() {
        if (configInfo != null) {
            return configInfo.getFacebookClientId();
        }
        return "";
    }

    public void setIxApp(IXApp ixApp) {
        this.ixApp = ixApp;
    }

    /**
     * With no host hook set, no GDPR prompt is required.
     */
    public boolean needShowGdpr() {
        if (ixApp != null) {
            return ixApp.needShowGdpr();
        }

        return false;
    }

    /**
     * Without a hook the callback is never invoked.
     */
    public void showGdpr(Activity activity, IXApp.Callback callback) {
        if (ixApp != null) {
            ixApp.showGdPr(activity, callback);
        }
    }

    public void addSetAccount(String tuid, String phoneNumber) {
        if (ixApp != null) {
            ixApp.addSetAccount(tuid, phoneNumber);
        }
    }

    public void removeSetAccount(String tuid) {
        if (ixApp != null) {
            ixApp.removeSetAccount(tuid);
        }
    }
}
