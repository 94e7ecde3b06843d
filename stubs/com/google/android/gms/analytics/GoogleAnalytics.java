// Stand-in for Google Analytics v4: GoogleAnalytics; its trackers send nowhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
    }

    /**
     * The id is ignored, unlike in the real tracker.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
