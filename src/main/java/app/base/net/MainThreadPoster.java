/*
 * One shared main-looper Handler, created when InstanceHolder is first used, for posting callbacks
 * to the UI thread.
 */
package app.base.net;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster {

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public static class InstanceHolder {
        public static MainThreadPoster instance = new MainThreadPoster();
    }
}
