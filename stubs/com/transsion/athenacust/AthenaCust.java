/*
 * Stand-in for the maker's Athena custom-event builder (com.transsion.athenacust.AthenaCust),
 * which no public registry serves. An event holds its name, id and parameters; submit() hands it
 * to AthenaAnalytics, which records it in AthenaAnalytics.TRACKED while analytics is enabled.
 */
package com.transsion.athenacust;

import android.os.Bundle;

import com.transsion.ga.AthenaAnalytics;

public class AthenaCust {
    public final String eventName;
    public final long eventId;
    public Bundle params;
    public Bundle extra;
    public boolean submitted;

    public AthenaCust(String eventName, long eventId) {
        this.eventName = eventName;
        this.eventId = eventId;
    }

    public AthenaCust trackCommon(Bundle params, Bundle extra) {
        this.params = params == null ? new Bundle() : new Bundle(params);
        this.extra = extra == null ? null : new Bundle(extra);
        return this;
    }

    public void submit() {
        submitted = AthenaAnalytics.track(this);
    }
}
