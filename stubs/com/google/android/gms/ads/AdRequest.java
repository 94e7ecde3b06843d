// Stand-in for Google Mobile Ads: AdRequest with its builder (old addTestDevice kept, as in late 19.x); requests never fill.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {

    public static class Builder {
        /**
         * The id is ignored here, unlike the real test-device registration.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** Answers no fill to the listener through the main Looper, as the real request does later on. */
    static void failLater(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
            }
        });
    }
}
