/*
 * Loads AdMob ads through static helpers: test-device setup, native ads into a TemplateView,
 * banners into an AdView, and interstitials into an InterstitialReference that the load callback
 * fills in later. showInterstitialAndClose ends the calling activity either when a shown
 * interstitial is closed or right away. The only shared state is the static time of the last
 * interstitial; updateLastInsterstitialTime records it and canShowIntersticial measures the gap
 * from it, so the gap only holds if callers record each interstitial they show.
 */
package br.com.jalsavex.mylook.ads;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Arrays;

/**
 * Anuncios AdMob (API nova). Quem chama decide, por Persistence.isAdPurchase, se os anuncios
 * devem ser carregados.
 */
public class AdsUtil {

	/**
	 * Horario do ultimo intersticial exibido; no minimo 60 segundos entre dois.
	 */
	private static long lastIntersticial = 0;

	/**
	 * The configuration is set globally on MobileAds, so it only affects requests made after this
	 * call; ad requests from the listed devices are then served as test ads.
	 */
	public static void startTestDevices() {
		RequestConfiguration configuration = new RequestConfiguration.Builder()
				.setTestDeviceIds(Arrays.asList(
						"E121BD16C35FF0A4E2EC24E79E9CFB20",
						"0D45E830EA12FA5E43DA46D181343DB7",
						"A8D0F581ED5F207160C2CBCD7F5DAA9D",
						"E696B727AF360CB45FC3B3282354C3D5", // s3
						"DAD2D2785673FAE2464F9595B6448D39", // note2
						"880F54FA485D9A314B3D88C1906A3C00", // x plus
						"B3EEABB8EE11C2BE770B684D95219ECB", // tablet inq
						"E8309730F238EEFDE90E7CB1E887247B")) // p6
				.build();
		MobileAds.setRequestConfiguration(configuration);
	}

	public static void loadNativeAd(Activity ac, String adUnitId, final TemplateView template) {
		// The template gets a default style and the ad only when loading succeeds; on failure it
		// keeps whatever it showed before and the error is only logged.
		AdLoader adLoader = new AdLoader.Builder(ac, adUnitId)
				.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
					@Override
					public void onNativeAdLoaded(NativeAd nativeAd) {
						System.out.println("AdsUtil.loadNativeAd nativo carregado");
						NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
						template.setStyles(styles);
						template.setNativeAd(nativeAd);
					}
				})
				.withAdListener(new AdListener() {
					@Override
					public void onAdFailedToLoad(LoadAdError error) {
						System.out.println("AdsUtil.loadNativeAd falhou " + error);
					}
				})
				.build();
		adLoader.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * O intersticial chega depois, pelo callback: ate la a referencia nao tem anuncio e canShow
	 * retorna false.
	 */
	public static InterstitialReference configureADMOBIntersticial(AppCompatActivity ac, String adUnitId) {
		// Returned empty right away; onAdLoaded or onAdFailedToLoad writes into it later, on the
		// callback.
		final InterstitialReference reference = new InterstitialReference();
		InterstitialAd.load(ac, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd interstitialAd) {
				System.out.println("AdsUtil.configureADMOBIntersticial intersticial carregado");
				reference.interstitialAd = interstitialAd;
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				System.out.println("AdsUtil.configureADMOBIntersticial falhou " + loadAdError);
				// A failed load clears any earlier ad and keeps the error on the reference.
				reference.interstitialAd = null;
				reference.error = loadAdError;
			}
		});
		return reference;
	}

	public static void loadBanner(AdView adView) {
		adView.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Mostra o intersticial, quando carregado, e fecha a activity ao fechar o anuncio; senao fecha
	 * logo. ref e null quando os anuncios foram comprados.
	 */
	public static void showInterstitialAndClose(final AppCompatActivity ac, InterstitialReference ref) {
		// A null reference or one that cannot show skips straight to finish, so the activity
		// closes in both branches.
		if (ref != null && ref.canShow(ac)) {
			ref.showWithActionOnClose(ac, new InterstitialReference.IFCustomAction() {
				@Override
				public void executeAction() {
					ac.finish();
				}
			});
		} else {
			ac.finish();
		}
	}

	public static void updateLastInsterstitialTime() {
		lastIntersticial = System.currentTimeMillis();
	}

	public static boolean canShowIntersticial() {
		long now = System.currentTimeMillis();
		System.out.println("AdsUtil.canShowIntersticial " + (now - lastIntersticial) + " ms desde o ultimo intersticial");
		// The gap must be strictly over 60,000 ms, e.g. 59,999 ms gives false and 61,000 ms gives
		// true; since the field starts at 0, the first check after start returns true.
		return (now - lastIntersticial) > 1000 * 60;
	}
}
