/*
 * Main screen of the app. It gets a picture from the camera, from the system or built-in gallery,
 * or from another app's share action, and hands it to EditionActivity as either a file path or a
 * stream URI. One popup at a time is tracked in openedPopup. Static flags and the static imageFile
 * carry state from the point where the user leaves for the camera, the offer wall or sharing to
 * the result or back-key handling that follows. Banner and interstitial ads are set up in
 * onCreate, and the back key decides between closing a popup, showing an interstitial and
 * finishing.
 */
package br.com.jalsavex.mylook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jalsavex.mylook.analytics.AnalyticsUtil;
import br.com.jalsavex.mylook.camera.CameraUtil;
import br.com.jalsavex.mylook.popup.FloatPopup;
import br.com.jalsavex.util.gallery.GalleryActivity;
import br.com.jalsavex.util.log.SimpleLog;
import br.com.jalsavex.util.share.ShareContent;

import com.appbrain.AppBrain;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class MyLookActivity extends Activity {


	/**
	 * Request codes tell results apart in onActivityResult; both the system picker and the
	 * built-in gallery use GALLERY_REQUEST, so they share one handling path.
	 */
	private static final int CAMERA_REQUEST = 1888;
	private static final int GALLERY_REQUEST = 1889;
	public static final String COMPRAR_NO_ADS = "remove_ads";

	public MyLookActivity() {
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics activity tracking is paired: started here and stopped in onStop.
		EasyTracker.getInstance(this).activityStart(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	public void evtAboutUs(View v) {
		System.out.println("MyLookActivity.evtAboutUs()");
		startActivity(new Intent(this, ActivityAbout.class));
	}

	
	/**
	 * The link comes from the view's tag; the popup is closed even when the tag is null, in which
	 * case nothing is opened.
	 */
	public void evtOpenMarket(View v) {
		Object link = v.getTag();
		this.closeOpenedPopup();
		if (link != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			SimpleLog.write("link |" + link.toString() + "|");
			intent.setData(Uri.parse(link.toString()));
			startActivity(intent);
		}
	}

	/**
	 * These flags are static, so they outlive a recreated instance while the process lives. Once
	 * one is set, the next back key-up only clears it instead of closing the activity or showing
	 * an ad.
	 */
	private static boolean mostrandoFreeApps = false;
	private static boolean compartilhando = false;
	/**
	 * Set just before the camera is launched and read when its result returns, since the camera
	 * app writes into this file rather than returning data.
	 */
	private static File imageFile;
	
	/**
	 * If the offer wall throws, the flag is cleared again because no offer wall is showing, and
	 * the local apps popup is shown instead; the analytics label records which path ran.
	 */
	public void evtFreeApps(View v) {
		System.out.println("MyLookActivity.evtFreeApps()");
		try {
			mostrandoFreeApps = true;
			AppBrain.getAds().showOfferWall(this);
			AnalyticsUtil.registerEvent(this, "ui_action", "button_free_apps", "appbrain", null);
		} catch (Exception e) {
			e.printStackTrace();
			mostrandoFreeApps = false;
			showFreeApps(v);
			AnalyticsUtil.registerEvent(this, "ui_action", "button_free_apps", "black_mountain_apps", null);
		}
	}

	/**
	 * Every opener calls closeOpenedPopup first, so at most one popup is tracked here.
	 */
	private PopupWindow openedPopup = null;
	private InterstitialAd interstitial;
	private AdView adView;
	/**
	 * Holds the process-wide handler that was in place before the banner setup, so it can be
	 * restored in onDestroy.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * Mostra o popup de apps gratuitos.
	 */
	private void showFreeApps(View v) {
		closeOpenedPopup();
		openedPopup = FloatPopup.create(v, R.layout.apps_popup, R.id.appsRoot);
		View menu = findViewById(R.id.toolsLayout);
		// The popup is placed below the tools bar: with a measured toolbar height of 96 px, y is
		// 106. A layout not yet measured gives 0, so y would be 10.
		openedPopup.showAtLocation(v, Gravity.TOP | Gravity.NO_GRAVITY, 0, menu.getMeasuredHeight() + 10);
		openedPopup.setFocusable(true);
	}

	/**
	 * The bundle holds a single entry whose key is the source kind ("file" or "stream") and whose
	 * value is a path or URI string.
	 */
	private void startEditionActivity(String type, String file) {
		Intent intent = new Intent(MyLookActivity.this, EditionActivity.class);

		Bundle extras = new Bundle();
		extras.putString(type, file);
		intent.putExtras(extras);
		startActivity(intent);
	}

	private void alert(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SimpleLog.write("onActivityResult " + requestCode + " resultCode " + resultCode);

		// The unbraced if governs only the following null check. A null intent or any exception
		// while resolving the path leaves the screen as it is.
		if (requestCode == GALLERY_REQUEST && resultCode == Activity.RESULT_OK)
			if (data != null) {
				try {
					Uri selectedImage = data.getData();
					System.out.println("MyLookActivity.onActivityResult() selectedImage : " + selectedImage);

					// A null path means the content has no local file, so the URI string is passed
					// on instead.
					String picturePath = new CameraUtil().getPicturePath(getContentResolver(), selectedImage);
					if (picturePath != null) {
						//a galeria devolve um path quando a imagem nao e uma url
						startEditionActivity("file", picturePath);
						System.out.println("MyLookActivity.onActivityResult() loadPicture foi comentado " + picturePath);
					} else {
						//isso aqui quer dizer que a imagem e uma url
						startEditionActivity("stream", selectedImage.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		// Result data is not read here because the picture was written to imageFile through
		// EXTRA_OUTPUT; the gallery is notified before editing starts.
		if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
			try {
				if (imageFile != null) {
					System.out.println("MyLookActivity.onActivityResult() " + imageFile);
					new CameraUtil().notifyGallery(this, imageFile);
					startEditionActivity("file", imageFile.toString());
				} else {
					System.out.println("MyLookActivity.onActivityResult() figura solicitada nao foi encontrada");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	public void evtShare(View v) {
		alert(getString(R.string.main_tutorial_cannotsave_yet));
	}

	/**
	 * Clearing the field makes repeated calls harmless.
	 */
	public void closeOpenedPopup() {
		if (openedPopup != null) {
			openedPopup.dismiss();
			openedPopup = null;
		}
	}

	public void evtCapturarFoto(View btn) {
		System.out.println("MyLookActivity.evtCapturarFoto()");
		closeOpenedPopup();
		openedPopup = FloatPopup.create(btn, R.layout.menu_camera_layout, R.id.menuLoadPicture);
		openedPopup.showAsDropDown(btn);
		openedPopup.setFocusable(true);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Only the back key is handled. Its checks run in priority order: share flag, offer wall
		// flag, open popup, then the exit path. Other keys return false.
		boolean handled = false;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: {
			try {
				if (compartilhando) {
					System.out.println("MyLookActivity.onKeyUp() saindo do evento de compartilhar");
					compartilhando = false;
				} else if (mostrandoFreeApps) {
					System.out.println("Main.onKeyUp() apenas saindo do offerwall");
					mostrandoFreeApps = false;
				} else {
					System.out.println("Main.onKeyUp()");
					if (openedPopup != null) {
						closeOpenedPopup();
					} else {
						try {
							// With a loaded interstitial the activity is not finished here; the ad
							// listener's onAdClosed finishes it.
							if (interstitial != null && interstitial.isLoaded()) {
								interstitial.show();
							} else {
								AppBrain.getAds().showInterstitial(this);
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
							finish();
						}

					}
				}
				// Reached even when the inner exit path threw, because that exception is caught
				// and the activity finished; only a failure outside it leaves handled false.
				handled = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		}

		return handled;

	}

	public void evtAdd(View v) {
		System.out.println("MyLookActivity.evtAdd()");
		Toast.makeText(this, R.string.dialog_message_load_picture, Toast.LENGTH_LONG).show();
	}

	public void evtOpenGallery(View v) {
		closeOpenedPopup();
		try {
			// If no app handles ACTION_PICK, startActivityForResult throws and the built-in
			// gallery is used instead.
			Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pickIntent, GALLERY_REQUEST);
		} catch (Exception e) {
			//em alguns dispositivos a galeria nao existe, entao sera utilizada uma galeria interna
			openCustomGallery();
			e.printStackTrace();
		}
	}

	
	
	/**
	 * The extras give the built-in gallery its icons and texts; its result comes back under
	 * GALLERY_REQUEST, the same as the system picker.
	 */
	private void openCustomGallery() {
		Intent galleryIntent = new Intent(this, GalleryActivity.class);
		galleryIntent.putExtra("appIcon", R.drawable.ic_launcher);
		galleryIntent.putExtra("backIcon", R.drawable.gray_navigation_previous);
		galleryIntent.putExtra("galleryTitle", getString(R.string.gallery_select));
		galleryIntent.putExtra("galleryCancel", getString(R.string.gallery_cancel));
		startActivityForResult(galleryIntent, GALLERY_REQUEST);
		AnalyticsUtil.registerEvent(this, "ui_action", "galeria", "custom_gallery", null);
	}

	public void evtOpenCamera(View v) {
		try {
			SimpleLog.write("evtOpenCamera");
			closeOpenedPopup();
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// The target file must exist as a path before launch. Any failure here or in starting
			// the camera shows the no-access toast.
			imageFile = new CameraUtil().generateFile();
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
			startActivityForResult(cameraIntent, CAMERA_REQUEST);
		} catch (Exception e) {
			Toast.makeText(this, R.string.camera_no_access, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Returns the EXTRA_STREAM URI only for ACTION_SEND with an image/ MIME type; every other
	 * case, including exceptions, returns null.
	 */
	private Uri receiveOutsideImage() {
		try {
			Intent intent = getIntent();
			String action = intent.getAction();
			String type = intent.getType();
			System.out.println("MyLookActivity.receiveOutsideImage() |" + type + "|");
			if (Intent.ACTION_SEND.equals(action) && type != null) {
				if (type.startsWith("image/")) {
					Uri receivedUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
					if (receivedUri != null) {
						return receivedUri;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private void updateHowItWorks() {
		try {
			// A missing or unreadable font asset is caught, leaving the default typeface.
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/BelloScript.ttf");
			
			TextView tv = findViewById(R.id.imgHowItWorks);
	        tv.setTypeface(tf);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features have to be requested before
		// content is set.
		requestFeature();
		setContentView(R.layout.main);
		updateHowItWorks();
		
		try {
			// A failed AppBrain init does not stop startup; evtFreeApps and the back key catch the
			// later failures.
			AppBrain.initApp(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When the app is started from another app's share action with an image, the editor is
		// opened immediately with that image as a stream, once: not again when this activity is
		// recreated with the same intent.
		Uri externalImage = receiveOutsideImage();
		if (externalImage != null && savedInstanceState == null) {
			System.out.println("MyLookActivity.onActivityResult() loadPicture foi comentado " + externalImage);
			startEditionActivity("stream", externalImage.toString());
		}

		// Each ad setup is isolated, so a banner failure does not prevent the interstitial from
		// loading.
		try {
			configureAdExchangeBanner();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			configureAdExchangeIntersticial();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		try {

			// adView is non-null only when the banner setup ran, which is also when the default
			// handler was replaced, so restoring it is tied to this check.
			if (adView != null) {
				adView.destroy();
				// installed with the banner, the ad handler holds this activity
				Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
			}

			// Dismissed so its window does not outlive the activity.
			if (openedPopup != null) {
				openedPopup.dismiss();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}

	public void evtShareOnline(View v) {
		System.out.println("MyLookActivity.evtShareOnline()");
		// Set before leaving for the share chooser, so the back key-up after returning is consumed
		// by clearing this flag.
		compartilhando = true;
		ShareContent.evtShareLink(getString(R.string.share_app_link_skip), this);
		AnalyticsUtil.registerEvent(this, "ui_action", "button_indicacao", "botao_recomendar", null);
	}

	/**
	 * Locks the screen to portrait and hides the title and status bars.
	 */
	private void requestFeature() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

	}

	private void configureAdExchangeBanner() {

		// Cria o anuncio.
		// Apenas para versoes acima do froyo
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {

			// SMART_BANNER is the default; screens narrower than 320 px use the fixed BANNER size,
			// so a 240 px wide screen gets BANNER.
			AdSize adSize = AdSize.SMART_BANNER;

			DisplayMetrics dm = getResources().getDisplayMetrics();
			if (dm.widthPixels < 320) {
				adSize = AdSize.BANNER;
			}
			// Ignora excecoes das threads do AdMob, repassando as demais ao handler padrao
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			// Replaces the process-wide default handler, so it affects every thread in the app,
			// not only this activity, until onDestroy puts the previous one back. Only threads
			// whose name starts with "AdWorker" have their exceptions swallowed; all others go to
			// the handler that was in place before.
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				public void uncaughtException(Thread thread, Throwable ex) {
					if (thread.getName().startsWith("AdWorker")) {
						System.out.println("MyLookActivity.configureAdExchangeBanner().uncaughtException() ADMOB. Evitando erro");
					} else {
						// With no earlier handler, the exception is rethrown wrapped from inside
						// the handler itself.
						if (defaultHandler == null) {
							throw new RuntimeException("No default uncaught exception handler.", ex);
						} else {
							defaultHandler.uncaughtException(thread, ex);
						}
					}
				}
			});

			adView = new AdView(this);
			adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			adView.setAdSize(adSize);
			// The container comes from the main layout, so this needs setContentView to have run
			// first.
			LinearLayout layout = findViewById(R.id.pnlBanners);
			layout.addView(adView);
			// Devices listed here receive test ads instead of live ones.
			AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice("E1A12071E2721B221AFA457CD25F648A")
			.addTestDevice("0DE7E4E6EB96BC9021525A4221EA4CDB")
			.addTestDevice("A84B674851AE2AE98971ED6F1D7BA71B")
			.addTestDevice("E6399A7F185318E4A7DC744F86DE34DF")
			.addTestDevice("DA6E777F6AE5B8CBB87E9629AD12D7D2")
			.addTestDevice("88697F010AD278E15D893C30C60248F8")
			.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
			.build();			
			 adView.loadAd(adRequest);
		} else {
			System.out.println("MyLookActivity.configureAdExchangeBanner() ERA FROYO");
		}

	}

	/**
	 * Loaded at startup so it may be ready when the back key is pressed. Before it loads, or on
	 * old platforms where it is never created, the back key falls through to the AppBrain
	 * interstitial.
	 */
	private void configureAdExchangeIntersticial() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
			AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice("E1A12071E2721B221AFA457CD25F648A")
			.addTestDevice("0DE7E4E6EB96BC9021525A4221EA4CDB")
			.addTestDevice("A84B674851AE2AE98971ED6F1D7BA71B")
			.addTestDevice("E6399A7F185318E4A7DC744F86DE34DF")
			.addTestDevice("DA6E777F6AE5B8CBB87E9629AD12D7D2")
			.addTestDevice("88697F010AD278E15D893C30C60248F8")
			.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
			.build();			
			interstitial.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
				}

				@Override
				public void onAdClosed() {
					// Closing the interstitial completes the exit that the back key started.
					finish();
				}
				

			});
			
			interstitial.loadAd(adRequest);
		}
	}


}
