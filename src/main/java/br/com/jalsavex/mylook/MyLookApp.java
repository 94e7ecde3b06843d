/*
 * Starts third-party SDKs once per process: Google Analytics, only when Play Services reports
 * success; then Flurry; then the Facebook SDK. It then wraps the default uncaught-exception
 * handler so crashes are printed before the previous handler runs. The Google Analytics objects
 * are exposed as static fields for other code to read.
 */
package br.com.jalsavex.mylook;

import android.app.Application;
import android.os.Build;

import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class MyLookApp extends Application {

	public static final String APP_TRACKER = "YOUR_GA_TRACKING_ID";

	/**
	 * Both stay null on FROYO and below, or when Play Services is not reported as SUCCESS, so
	 * readers must null-check them.
	 */
	public static GoogleAnalytics analytics;
	public static Tracker tracker;
	
	@Override
	public void onCreate() {

		super.onCreate();
		
		System.out.println("MyLookApp.onCreate()");

		// Analytics and Flurry share one try block, so an exception during the Google Analytics
		// setup also skips Flurry initialization.
		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
					System.out.println("MyLookApp.onCreate() entrou no analytics");
					analytics = GoogleAnalytics.getInstance(this);
					// Hits are batched locally and dispatched every 1800 seconds, which is 30
					// minutes.
					analytics.setLocalDispatchPeriod(1800);
					tracker = analytics.newTracker(APP_TRACKER);
					tracker.enableExceptionReporting(true);
					tracker.enableAdvertisingIdCollection(true);
					tracker.enableAutoActivityTracking(true);
				}
			}

			FlurryAgent.setLogEnabled(false);

			FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

			System.out.println("MyLookApp.onCreate MOPUB : " + com.mopub.common.MoPub.SDK_VERSION);
			

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Facebook setup sits in its own try, so a failure there still lets the crash handler
		// below be installed.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				 System.out.println("MyLookApp.onCreate inicinado facebook");
				com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
				System.out.println("MyLookApp.onCreate facebook inicializado");
			}   

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setDefaultUncaughtExceptionHandler();


	}

	/**
	 * Installs a process-wide handler that prints the throwable and then hands it to whatever
	 * default handler was set before this call, keeping the platform's normal crash behaviour.
	 */
	private void setDefaultUncaughtExceptionHandler() {
		// Save the old Default Exception Handler 
		final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = 
				Thread.getDefaultUncaughtExceptionHandler();

		Thread.UncaughtExceptionHandler tHandler = new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread t, Throwable e) {
				System.out.println("MyLookApp.setDefaultUncaughtExceptionHandler() notificando");
				e.printStackTrace();

				// Call the old exception handler
				defaultUncaughtExceptionHandler.uncaughtException(t, e);
			}
		};

		// Set our new Exception Handler as the default
		Thread.setDefaultUncaughtExceptionHandler(tHandler);
	}

}
