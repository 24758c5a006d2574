/*
 * Stand-in for the maker's Athena analytics SDK entry point (com.transsion.ga.AthenaAnalytics),
 * which no public registry serves. It keeps the setup in memory, and the events that AthenaCust
 * submits while analytics is initialised and enabled are appended to TRACKED, for a run to read.
 */
package com.transsion.ga;

import android.content.Context;

import com.transsion.athenacust.AthenaCust;

import java.util.ArrayList;
import java.util.List;

public class AthenaAnalytics {
    /** Events submitted while initialised and enabled, in order. */
    public static final List<AthenaCust> TRACKED = new ArrayList<>();
    public static Context context;
    public static String channel;
    public static int appId;
    public static boolean test;
    public static boolean enabled;

    public static void init(Context context, String channel, int appId, boolean debug, boolean keepOld) {
        AthenaAnalytics.context = context.getApplicationContext();
        AthenaAnalytics.channel = channel;
        AthenaAnalytics.appId = appId;
    }

    public static void setTest(boolean test) {
        AthenaAnalytics.test = test;
    }

    public static void enable(boolean enable) {
        enabled = enable;
    }

    /** Records the event when analytics is initialised and enabled; returns whether it did. */
    public static boolean track(AthenaCust event) {
        if (context == null || !enabled) {
            return false;
        }
        synchronized (TRACKED) {
            TRACKED.add(event);
        }
        return true;
    }
}
