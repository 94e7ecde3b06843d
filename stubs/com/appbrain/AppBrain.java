// Stand-in for the AppBrain SDK: AppBrain; init does nothing and the ad service has no offer wall or interstitial.
package com.appbrain;

import android.content.Context;

public class AppBrain {
    private static final AdService ADS = new AdService();

    public static void addTestDevice(String deviceId) {
    }

    public static void init(Context context) {
    }

    public static void initApp(Context context) {
    }

    public static AdService getAds() {
        return ADS;
    }
}
