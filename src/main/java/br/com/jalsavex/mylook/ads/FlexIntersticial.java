/*
 * Holds an interstitial from MoPub and/or Google for its owner and shows whichever is ready,
 * falling back to an AppBrain interstitial. AdXUtil fills it with a MoPub ad first and replaces it
 * with a Google ad if the MoPub load fails. The one-minute gap between shows is kept in a static
 * field, so it applies across every instance in the process.
 */
package br.com.jalsavex.mylook.ads;

import android.app.Activity;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.InterstitialAd;
import com.mopub.mobileads.MoPubInterstitial;

public class FlexIntersticial {

	private InterstitialAd googleInterticial;
	private MoPubInterstitial mopubInterticial;

	private static long lastIntersticial = 0;

	/**
	 * Destroys the MoPub ad held before unless the new value equals it, then stores the new one;
	 * passing null destroys and clears it. The Google slot is left unchanged.
	 */
	public void setMopubInterticial(MoPubInterstitial ad) {
		if (mopubInterticial != null) {
			System.out.println("FlexIntersticial.setMopubInterticial() destruindo");
			if (ad != null) {
				if (ad.equals(mopubInterticial)) {
					System.out.println("FlexIntersticial.setMopubInterticial() era igual, evitando destruir");
				} else {
					System.out.println("FlexIntersticial.setMopubInterticial() destruindo interticial diferente");
					mopubInterticial.destroy();
				}
			} else {
				System.out.println("FlexIntersticial.setMopubInterticial() destruindo interticial porque o novo era null");
				mopubInterticial.destroy();
			}
		}
		this.mopubInterticial = ad;
	}

	/**
	 * Clears any MoPub ad, destroying it if present, so right after this call only the Google slot
	 * can hold an ad; the previous Google reference is dropped without any other cleanup.
	 */
	public void setGoogleInterticial(InterstitialAd ad) {
		System.out.println("FlexIntersticial.setGoogleInterticial() substituindo por google direto");
		if (googleInterticial != null) {
			System.out.println("FlexIntersticial.setGoogleInterticial() nao era para acontecer");
			googleInterticial = null;
		}
		if (mopubInterticial != null) {
			System.out.println("FlexIntersticial.setGoogleInterticial() destruindo mopub interticial");
			mopubInterticial.destroy();
		}
		mopubInterticial = null;
		this.googleInterticial = ad;
	}

	/**
	 * Destroys the MoPub ad and drops both references, after which show can only fall back to
	 * AppBrain.
	 */
	public void destroy() {
		System.out.println("AdXUtil.FlexIntersticial.destroy()");
		if (mopubInterticial != null) {
			mopubInterticial.destroy();
		}
		mopubInterticial = null;
		googleInterticial = null;
	}

	/**
	 * Returns false when 60,000 ms or less have passed since the last show, or when an exception
	 * occurs. Otherwise it shows a ready MoPub ad, else a loaded Google ad, else AppBrain,
	 * returning true in all three cases. The timestamp is set before each show call, so a show
	 * that throws still uses up the minute.
	 */
	public boolean show(Activity ac) {
		try {	
			long now = System.currentTimeMillis();
			System.out.println("AdXUtil.showMoPubIntersticial() " + (now - lastIntersticial) + " segundos desde o ultimo intersticial");
			if ((now - lastIntersticial) > 1000 * 60) { 
				if (mopubInterticial != null && mopubInterticial.isReady()) {
					System.out.println("FlexIntersticial.show() mostrar mopub. esta pronto : " + mopubInterticial.isReady());
					lastIntersticial = now;
					System.out.println("AdXUtil.showMoPubIntersticial() INTERSTICIAL.SHOW");
					mopubInterticial.show();
					return true;
				} else if (googleInterticial != null && googleInterticial.isLoaded()) {
					System.out.println("FlexIntersticial.show() google estava pronto");
					lastIntersticial = now;
					googleInterticial.show();
					return true;
				} else {
					System.out.println("FlexIntersticial.show() mostrando appbrain");
					lastIntersticial = now;
					AppBrain.getAds().showInterstitial(ac);
					return true;					
				}
			} else {

				System.out.println("AdXUtil.showMoPubIntersticial() tinha apenas " + (now - lastIntersticial) + " segundos desde o ultimo intersticial");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
