/*
 * Holds a loaded interstitial ad, or its load error, and shows it to the user. canShow allows a
 * show only when an ad is held, Persistence has no stored ad-removal purchase, and AdsUtil's
 * timing check passes. Both show methods call AdsUtil.updateLastInsterstitialTime before
 * displaying. showWithActionOnClose also runs a caller-supplied action once the ad closes or fails
 * to show, so the caller's flow continues either way.
 */
package br.com.jalsavex.mylook.ads;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class InterstitialReference {
    public InterstitialAd interstitialAd;
    public LoadAdError error;

    public void show(AppCompatActivity ac) {
        // When no ad is held, the show time is not updated and only a message is printed.
        if (this.interstitialAd != null) {
            AdsUtil.updateLastInsterstitialTime();
            this.interstitialAd.show(ac);
        } else {
            System.out.println("InterstiticlReference.show nao tinha interstiticial");
        }
    }

    public boolean canShow(AppCompatActivity ac) {
        // The && short-circuits, so the purchase flag is read only when an ad is held, and AdsUtil
        // is asked only when no purchase is stored.
        return this.interstitialAd != null && !Persistence.isAdPurchase(ac) && AdsUtil.canShowIntersticial();
    }

    public void showWithActionOnClose(AppCompatActivity ac, IFCustomAction action) {
        // Unlike show, this method has no null check, so interstitialAd must be set before calling
        // it; canShow checks that.
        AdsUtil.updateLastInsterstitialTime();

        // The action runs on dismissal or on show failure, but not when the ad appears.
        this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                System.out.println("InterstitialReference.onAdDismissedFullScreenContent ad was dismissed");
                action.executeAction();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                System.out.println("InterstitialReference.onAdFailedToShowFullScreenContent ad failed to show");
                action.executeAction();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                System.out.println("InterstitialReference.onAdShowedFullScreenContent exibindo interstitial");
            }
        });

        this.interstitialAd.show(ac);
    }

    /**
     * Work to run after the interstitial is closed or fails to show.
     */
    public static interface IFCustomAction {
        public void executeAction();
    }




}
