/*
 * Host hook for XNApiManager's GDPR prompt and account add/remove calls; with none set, these
 * calls are skipped.
 */
package com.transsion.xuanniao.lib.api;

import android.app.Activity;

public interface IXApp {


    boolean needShowGdpr();

    void showGdPr(Activity activity, Callback callback);

    void addSetAccount(String tuid, String phoneNumber);

    void removeSetAccount(String tuid);

    interface Callback {
        void onAgree();
        void onDisagree();
    }
}
