// Stand-in for Google Mobile Ads, old API: InterstitialAd(Context); never loads, so isLoaded stays false.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.failLater(adListener);
    }

    /**
     * Always false, unlike the real loaded check.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
