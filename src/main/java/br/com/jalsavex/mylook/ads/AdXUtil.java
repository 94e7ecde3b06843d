/*
 * Chooses and loads banner and interstitial ads by Android API level: from HONEYCOMB on it uses
 * MoPub, and below that Google AdExchange. Devices whose ANDROID_ID is on a fixed list get no ads
 * at all. flexBanner fills either a supplied MoPubView or a layout found by id. flexInterticial
 * builds a FlexIntersticial and starts loading into it; if the MoPub load fails, an AdExchange
 * interstitial is stored in the same object instead. Banner setup also replaces the process-wide
 * uncaught-exception handler so crashes on ad worker threads are swallowed.
 */
package br.com.jalsavex.mylook.ads;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

public class AdXUtil {

	/**
	 * Epoch milliseconds of the last interstitial shown through the two private show helpers here,
	 * separate from FlexIntersticial's own timestamp; 0 means none yet, so the first call passes
	 * the gap check.
	 */
	private static long lastIntersticial = 0;

	/**
	 * Returns true only when the device's ANDROID_ID exactly matches one of the listed values; a
	 * null id makes equals throw, and the catch turns that into false.
	 */
	private static boolean isTestDevice(Activity ac) {
		try {
			String android_id = Settings.System.getString(ac.getContentResolver(), Settings.System.ANDROID_ID);
			if ((android_id.equals("f5be7303e4ceb1ca")) || // drone
					(android_id.equals("526b6ef1f4c79b13")) || // samsung s3
					(android_id.equals("63d745a3f16b4c8c")) || // lg modem
					(android_id.equals("c7d8e2985cc6fea1")) || // moto x
					(android_id.equals("694db37011aefd6a")) || // htc one x +
					(android_id.equals("438ce5322c75b2c")) || // gradiente
					(android_id.equals("48a6214163d096c7")) || // gradiente samsung
					(android_id.equals("dc63740c9fb668a9")) || // s3
					(android_id.equals("11f2f3a22fd9b321")) ||
					(android_id.equals("73fb6809a5dc4082")) || // tablet KinNu
					(android_id.equals("da54d87821db3606")))     // samsung note 2
			{
				System.out.println("AdXUtil.flexInterticial() ERA TEST DEVICE");
				return true;

			} 

		} catch (Exception e) {
		}
		return false;
	}


	/**
	 * Convenience overload that sets no ad listener.
	 */
	private static void configureAdExchangeBanner(final Activity ac, final ViewGroup vg, final String adUnit) {
		configureAdExchangeBanner(ac, vg, adUnit, null);
	}

	/**
	 * Only logs on FROYO and below; otherwise it adds a standard-size banner AdView to vg and
	 * requests an ad for adUnit.
	 */
	private static void configureAdExchangeBanner(final Activity ac, final ViewGroup vg,
			final String adUnit, AdListener listener) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) { 
			final Thread.UncaughtExceptionHandler defaultHandler = Thread
					.getDefaultUncaughtExceptionHandler();
			// Each call wraps whichever handler is current at that moment, so repeated banner
			// setups stack wrappers. Exceptions from threads whose name starts with "AdWorker" are
			// logged and dropped; all others go to the wrapped handler, or raise a
			// RuntimeException when there was none.
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					if (thread.getName().startsWith("AdWorker")) {
						System.out.println("MyLookActivity.configureAdExchangeBanner().uncaughtException() ADMOB. Evitando erro");
					} else {
						if (defaultHandler == null) {
							throw new RuntimeException(
									"No default uncaught exception handler.", ex);
						} else {
							defaultHandler.uncaughtException(thread, ex);
						}
					}
				}
			});

			AdView adView = new AdView(ac);
			adView.setAdUnitId(adUnit);
			adView.setAdSize(AdSize.BANNER);

			if (listener != null) {
				adView.setAdListener(listener);
			}

			// Attached before loading, so the container holds the AdView whether or not an ad
			// arrives.
			vg.addView(adView);


			// Devices registered through addTestDevice receive test ads instead of live ones.
			AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice("E1A12071E2721B221AFA457CD25F648A") 
			.addTestDevice("0DE7E4E6EB96BC9021525A4221EA4CDB") 
			.addTestDevice("A84B674851AE2AE98971ED6F1D7BA71B") 
			.addTestDevice("E6399A7F185318E4A7DC744F86DE34DF") // s3
			.addTestDevice("DA6E777F6AE5B8CBB87E9629AD12D7D2") // note2
			.addTestDevice("88697F010AD278E15D893C30C60248F8") // x plus
			.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB") // tablet inq
			.addTestDevice("E8A73B48457BB6877BCFACAF18C79806") // p6
			.build();

			// A NoClassDefFoundError raised while loading is printed instead of propagating to the
			// caller.
			try {
				adView.loadAd(adRequest);
			} catch (NoClassDefFoundError ex) {
				ex.printStackTrace();
			}


		} else {
			System.out.println("MyLookActivity.configureAdExchangeBanner() ERA FROYO");
		}
	}

	/**
	 * Returns null for test-list devices, so callers must check before calling show or destroy.
	 * From HONEYCOMB up it starts a MoPub load with AdExchange as fallback; below that it loads
	 * AdExchange directly. On FROYO and below neither loader creates an ad, so the returned object
	 * stays empty and its show falls back to AppBrain.
	 */
	public static FlexIntersticial flexInterticial(final Activity ac, String mopubAdUnit,
			final String adxAdUnit,  boolean closeAfterExit) {

		// The id is read here only for logging; if reading it throws, the test-device check is
		// skipped and ads are set up anyway.
		try {
			String android_id = Settings.System.getString(ac.getContentResolver(), Settings.System.ANDROID_ID);
			System.out.println("AdXUtil.flexInterticial() ADD TESTE DEVICE : |" + android_id + "|");
			if (isTestDevice(ac)) {
				System.out.println("AdXUtil.flexInterticial() ERA TEST DEVICE");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		FlexIntersticial f = new FlexIntersticial();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			System.out.println("AdXUtil.flexInterticial() optando por mopub");
			configureMoPubIntersticial(f, ac, mopubAdUnit, adxAdUnit);
		} else {
			System.out.println("AdXUtil.flexBanner() optando por AdExchange interticial");
			configureAdExchangeIntersticial(f, ac, adxAdUnit);
		}
		
		return f;
	}

	/**
	 * Below HONEYCOMB, adxLayoutId must name a ViewGroup in ac's layout; from HONEYCOMB up,
	 * mopubView must be non-null and is made visible before loading. Test-list devices return
	 * early and leave both views untouched.
	 */
	public static void flexBanner(final Activity ac, MoPubView mopubView,
			String mopubAdUnit, int adxLayoutId, final String adxAdUnit) {

		try {
			String android_id = Settings.System.getString(ac.getContentResolver(), Settings.System.ANDROID_ID);
			System.out.println("AdXUtil.flexBanner() ADD TESTE DEVICE : |" + android_id + "|");
			if (isTestDevice(ac)) {
				System.out.println("AdXUtil.flexBanner() ERA TEST DEVICE");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			System.out.println("AdXUtil.flexBanner() optando por mopub");
			mopubView.setVisibility(View.VISIBLE);
			configureMobPubBanner(ac, mopubView, mopubAdUnit);
		} else {
			System.out.println("AdXUtil.flexBanner() optando por AdExchange");
			ViewGroup vg = ac.findViewById(adxLayoutId);
			vg.setVisibility(View.VISIBLE);
			configureAdExchangeBanner(ac, vg, adxAdUnit);
		}
	}

	private static void configureMobPubBanner(Activity ac, MoPubView moPubView, final String adUnit) {
		moPubView.setAdUnitId(adUnit); // Enter your Ad Unit ID from www.mopub.com
		moPubView.loadAd();
	}
	
	/**
	 * Shows only when more than 60,000 ms (one minute) have passed since the last show and the ad
	 * is ready; the timestamp advances only on an actual show. Example: last at 100,000 and now
	 * 150,000 gives 50,000, which is too soon, so it returns false.
	 */
	private static boolean showMoPubIntersticial(Activity ac, MoPubInterstitial interticial) {
		try {	
			long now = System.currentTimeMillis();
			System.out.println("AdXUtil.showMoPubIntersticial() " + (now - lastIntersticial) + " segundos desde o ultimo intersticial");
			if ((now - lastIntersticial) > 1000 * 60) { 
				if (interticial.isReady()) {
					lastIntersticial = now;
					System.out.println("AdXUtil.showMoPubIntersticial() INTERSTICIAL.SHOW");
					interticial.show();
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

	/**
	 * Unlike the MoPub variant, once the minute has passed it records the time and returns true
	 * even when no Google ad is loaded, showing an AppBrain interstitial instead.
	 */
	private static boolean showIntersticial(Activity ac, InterstitialAd interticial) {
		try {	
			long now = System.currentTimeMillis();
			System.out.println("AdXUtil.showIntersticial() " + (now - lastIntersticial) + " segundos desde o ultimo intersticial");
			if ((now - lastIntersticial) > 1000 * 60) { 
				lastIntersticial = now;
				if (interticial != null && interticial.isLoaded()) {
					interticial.show();
				} else {
					AppBrain.getAds().showInterstitial(ac);
				}
				return true;
			} else {

				System.out.println("AdXUtil.showIntersticial() tinha apenas " + (now - lastIntersticial) + " segundos desde o ultimo intersticial");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * On FROYO and below nothing is created and null is returned. Otherwise the new ad is
	 * registered with flex before loading, which destroys any MoPub interstitial flex held, so
	 * flex.show can use the Google ad once isLoaded turns true.
	 */
	private static InterstitialAd configureAdExchangeIntersticial(final FlexIntersticial flex, final Activity ac, final String adUnit) {

		System.out.println("AdXUtil.configureAdExchangeIntersticial() carregando AdExchange");

		InterstitialAd ad = null;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			ad = new InterstitialAd(ac);
			ad.setAdUnitId(adUnit);
			flex.setGoogleInterticial(ad);

			AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice("E1A12071E2721B221AFA457CD25F648A")
			.addTestDevice("0DE7E4E6EB96BC9021525A4221EA4CDB")
			.addTestDevice("A84B674851AE2AE98971ED6F1D7BA71B") // recorte s3
			.addTestDevice("E6399A7F185318E4A7DC744F86DE34DF") // s3
			.addTestDevice("DA6E777F6AE5B8CBB87E9629AD12D7D2") // note2
			.addTestDevice("88697F010AD278E15D893C30C60248F8") // x plus
			.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB") // tablet inq
			.addTestDevice("E8A73B48457BB6877BCFACAF18C79806") // p6
			.build();

			// Load ads into Interstitial Ads
			try {
				// The listener only logs load success or failure; no further fallback is attempted
				// from here.
				ad.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						System.out.println("AdXUtil.configureAdExchangeIntersticial(...). AdExchange carregado com sucesso");

					}

					@Override
					public void onAdFailedToLoad(int code) {
						System.out.println("AdXUtil.configureAdExchangeIntersticial(...) AdExchange fallhou");

					}
				});
				ad.loadAd(adRequest);
			} catch (NoClassDefFoundError ex) {
				ex.printStackTrace();
			}


		}

		return ad;
	}

	/**
	 * On FROYO and below nothing is created. Otherwise the MoPub interstitial is stored in flex at
	 * once, so a later flex.show can find it as soon as isReady is true.
	 */
	private static void configureMoPubIntersticial(final FlexIntersticial flex, final Activity activity, String moPubAdUnit, final String adxUnit) {

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			final MoPubInterstitial interstitial = new MoPubInterstitial(activity, moPubAdUnit);
			flex.setMopubInterticial(interstitial);
			interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {

				@Override
				public void onInterstitialShown(MoPubInterstitial mopubInterstitial) {
				}

				@Override
				public void onInterstitialLoaded(MoPubInterstitial mopubInterstitial) {
					System.out.println("AdXUtil.configureMoPubIntersticial() INTERSTICIAL CARREGADO");
					// Storing the same instance again is harmless, because setMopubInterticial
					// skips destroy when the new value equals the held one.
					flex.setMopubInterticial(interstitial);
				}

				@Override
				public void onInterstitialFailed(MoPubInterstitial mopubInterstitial, MoPubErrorCode errorCode) {
					System.out.println("AdXUtil.configureMoPubIntersticial(...) INTERSTICIAL FALHOU " + errorCode);
					// Clearing first destroys the failed MoPub ad; the AdExchange interstitial
					// then takes its place in the same flex object.
					flex.setMopubInterticial(null);
					configureAdExchangeIntersticial(flex, activity, adxUnit);
					
				}

				@Override
				public void onInterstitialDismissed(MoPubInterstitial mopubInterstitial) {
				}

				@Override
				public void onInterstitialClicked(MoPubInterstitial mopubInterstitial) {
				}
			});
			// Loading starts only after the listener is attached, so both the loaded and failed
			// callbacks reach the code above.
			interstitial.load();
		}
	}



}
