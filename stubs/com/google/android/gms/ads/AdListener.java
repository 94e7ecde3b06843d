// Stand-in for Google Mobile Ads: AdListener with both the old onAdFailedToLoad(int) and the new onAdFailedToLoad(LoadAdError).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** By default passes the code on to the old callback, so listeners of either API hear of the failure. */
    public void onAdFailedToLoad(LoadAdError error) {
        onAdFailedToLoad(error.getCode());
    }
}
