// Stand-in for Google Analytics v4: Tracker; hits go nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    /**
     * Hits are dropped; real trackers send them.
     */
    public void send(Map<String, String> params) {
    }
}
