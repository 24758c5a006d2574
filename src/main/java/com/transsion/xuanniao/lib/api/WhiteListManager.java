/*
 * Polls the account provider's white-list status about once a second for up to a minute and
 * reports the first decisive answer to one callback. startCheckWhiteList stores the callback and
 * starts a CountDownTimer; each tick runs handleCheck without timeout and the final onFinish runs
 * it with timeout. status_ok or status_fail stops the timer and calls onSuccess or onFail; any
 * other value keeps polling until the finish reports timeOut. The singleton's checkCall, timer and
 * isChecking flag are shared by all callers, so a new start replaces the earlier callback.
 */
package com.transsion.xuanniao.lib.api;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.CountDownTimer;

import com.transsion.xuanniao.lib.api.app.AppConfig;

public class WhiteListManager {
    public CheckCall checkCall;
    /**
     * A total wait of 60 000 ms with a 1 000 ms tick gives about sixty polls before timeOut.
     */
    public long millisInFuture = 60 * 1000;
    public long countDownInterval = 1000;
    public CountDownTimer countDownTimer;
    public boolean isChecking = false;

    public static final String STATUS_WAIT = "status_wait";
    public static final String STATUS_OK = "status_ok";
    public static final String STATUS_FAIL = "status_fail";

    public interface CheckCall {
        void onSuccess(Context context);

        void onFail(Context context);
        void timeOut(Context context);
    }

    private WhiteListManager() {
    }

    public static WhiteListManager instance() {
        return SingletonInnerHolder.instance;
    }

    public static class SingletonInnerHolder {
        public static WhiteListManager instance = new WhiteListManager();
    }

    /**
     * Reads the status column of the first row; a null cursor or no rows yields status_wait, which
     * handleCheck treats as still pending.
     */
    private String checkWhiteList() {
        Context context = XNApiManager.instance().getContext();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(AppConfig.URI_HAVE_WHITE_LIST, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                String status = cursor.getString(cursor.getColumnIndex(AppConfig.KEY_STATUS));
                cursor.close();
                return status;
            }
            cursor.close();
        }

        return STATUS_WAIT;
    }

    private void handleCheck(boolean isTimeOut) {
        String status = checkWhiteList();
        if (STATUS_OK.equals(status)) {
            if (checkCall != null) {
                isChecking = false;
                clearCount();
                checkCall.onSuccess(XNApiManager.instance().getContext());
            }
        } else if (STATUS_FAIL.equals(status)) {
            if (checkCall != null) {
                isChecking = false;
                clearCount();
                checkCall.onFail(XNApiManager.instance().getContext());
            }
        } else {
            // Only the final onFinish call ends an undecided check; earlier ticks just wait for
            // the next poll.
            if (isTimeOut) {
                isChecking = false;
                clearCount();
                checkCall.timeOut(XNApiManager.instance().getContext());
            }
        }
    }

    private void clearCount() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

    }

    public void startCheckWhiteList(CheckCall callback) {
        this.checkCall = callback;
        // A running check's timer is cancelled and dropped, so a fresh one is built below and the
        // full minute starts again.
        if (isChecking) {
            clearCount();
        }

        isChecking = true;

        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    handleCheck(false);
                }

                @Override
                public void onFinish() {
                    handleCheck(true);
                }
            };
        }
        countDownTimer.start();
    }
}
