/*
 * Runs the photo editing screen: a DrawView holds the loaded picture, its layers, effects and undo
 * history, and the activity turns button clicks into calls on it. The first picture comes from the
 * "file" or "stream" intent extra, and later ones come from the camera or gallery through
 * onActivityResult. At most one menu popup is tracked in openedPopup, and every menu handler
 * closes the previous one before creating its own. The DrawView is given this activity as its
 * IFMainLayout, which lets it drive the undo and redo buttons, the punch glove animation and
 * leaving the screen. An InvalidateTask flips the cartoon button's image until cartoons exist.
 */
package br.com.jalsavex.mylook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import br.com.jalsavex.mylook.analytics.AnalyticsUtil;
import br.com.jalsavex.mylook.billing.BillingUtil;
import br.com.jalsavex.mylook.camera.CameraUtil;
import br.com.jalsavex.mylook.drag.DrawView;
import br.com.jalsavex.mylook.drag.effects.EffectFactory;
import br.com.jalsavex.mylook.drag.filters.IFBmpFilter;
import br.com.jalsavex.mylook.drag.interfaces.IFDragView;
import br.com.jalsavex.mylook.drag.interfaces.IFLayer;
import br.com.jalsavex.mylook.drag.layers.ShowLayersPopup;
import br.com.jalsavex.mylook.effects.PunchEffect;
import br.com.jalsavex.mylook.image.ScaleImageView;
import br.com.jalsavex.mylook.popup.FloatPopup;
import br.com.jalsavex.mylook.undo.UndoRedoImage;
import br.com.jalsavex.util.Executor;
import br.com.jalsavex.util.activity.ActivityHelper;
import br.com.jalsavex.util.file.CopyFileTask;
import br.com.jalsavex.util.log.SimpleLog;
import br.com.jalsavex.util.share.ShareContent;
import br.com.jalsavex.util.ui.IFInvalidateTask;
import br.com.jalsavex.util.ui.InvalidateTask;

import androidx.core.content.FileProvider;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;

public class EditionActivity extends Activity implements IFInvalidateTask,
		IFMainLayout {

	/**
	 * Request codes tell onActivityResult which launched activity answered, so each one must stay
	 * distinct.
	 */
	private static final int GALLERY_EXTERNAL_CARTOON_REQUEST = 1994;
	private static final int CAMERA_REQUEST = 1888;
	private static final int GALLERY_REQUEST = 1889;
	private File imageFile;
	/**
	 * Size limit in KiB for pictures copied as external cartoons: 3 * 1024 = 3072, about 3 MB.
	 */
	private static final int MAX_EXTERNAL_LENGTH = 3 * 1024;

	/**
	 * Static handle that is set in onCreate and cleared in onDestroy, so it is null while no
	 * edition screen exists.
	 */
	public static BillingUtil billingReference;

	private AdView adView;
	/**
	 * Kept so that a finished external-image copy can refresh the cartoon dialog's list. It stays
	 * null until the cartoon menu has been opened once.
	 */
	private DialogCartoon dialogCartoon;
	/**
	 * The handler that was installed before the banner's handler, restored in onDestroy.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	private DrawView draw = null;
	private String TAG = "MyLook";
	private InvalidateTask ifTutorial = null;
	/**
	 * The menu popup this activity is showing, or null. closeOpenedPopup dismisses it and resets
	 * the field.
	 */
	private PopupWindow openedPopup = null;
	private Button btnCartoon = null;

	/**
	 * Routes results by request code. Any result other than RESULT_OK is ignored, so a cancelled
	 * picker leaves the current picture in place.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A new picture from the camera menu replaces the current one, as in onCreate.
		if (requestCode == GALLERY_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
			// The content resolver may give no file path, in which case the content URI string is
			// decoded as a stream instead.
			String picturePath = new CameraUtil().getPicturePath(getContentResolver(), data.getData());
			if (picturePath != null) {
				loadPicture(picturePath);
			} else {
				loadStream(data.getData().toString());
			}
		}

		// evtOpenCamera set imageFile before launching the camera, and the camera wrote the photo
		// straight into that file.
		if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK && imageFile != null) {
			loadPicture(imageFile.toString());
		}

		if (requestCode == GALLERY_EXTERNAL_CARTOON_REQUEST
				&& resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri selectedImage = data.getData();
				CameraUtil cameraUtil = new CameraUtil();

				String picturePath = cameraUtil.getPicturePath(
						getContentResolver(), selectedImage);

				if (picturePath != null) {

					SimpleLog.write("imagem selecionada " + picturePath);
					File src = new File(picturePath);
					File dst = new File(cameraUtil.getExternalFolder() + "/"
							+ src.getName());

					// Whole kilobytes are compared: a 2,500,000-byte file gives 2441 and is
					// copied, while a 4,000,000-byte file gives 3906 and only shows the limit
					// toast.
					float size = src.length() / 1024;
					SimpleLog.write("tamanho da imagem : " + size);

					if (size < MAX_EXTERNAL_LENGTH) {

						// If the name is already taken in the external folder, a generated prefix
						// is added so the earlier copy is not overwritten.
						if (dst.exists()) {
							dst = new File(cameraUtil.getExternalFolder() + "/"
									+ cameraUtil.generateName() + src.getName());
						}

						SimpleLog.write("copiando arquivos de " + src + " para "
								+ dst);
						CopyFileTask task = new CopyFileTask();

						// Runs after the background copy and refreshes the cartoon dialog only if
						// it has been created.
						task.setPostExecutor(new Executor() {

							@Override
							public void execute() {
								if (dialogCartoon != null) {
									dialogCartoon.updateExternalImages();
								}
							}
						});
						task.execute(src, dst);
					} else {
						Toast.makeText(this,
								getString(R.string.external_limit),
								Toast.LENGTH_LONG).show();
					}

				}

			}

		}
	}

	public void evt(View v) {
		Log.d(TAG, "MyLookActivity evt!");
	}

	/**
	 * Opens the system picker for a picture to copy into the external cartoon folder. The result
	 * comes back under GALLERY_EXTERNAL_CARTOON_REQUEST.
	 */
	public void evtAddExternal(View v) {
		SimpleLog.write("evtAddExternal");

		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(photoPickerIntent,
				GALLERY_EXTERNAL_CARTOON_REQUEST);

	}

	public void evtOpenGallery(View v) {
		closeOpenedPopup();
		Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pickIntent, GALLERY_REQUEST);
	}

	/**
	 * If preparing the output file or its URI throws, a no-access toast is shown and the camera is
	 * not opened.
	 */
	public void evtOpenCamera(View v) {
		try {
			SimpleLog.write("evtOpenCamera");
			closeOpenedPopup();
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			imageFile = new CameraUtil().generateExternalFile(this);
			// The camera writes to a content URI served by FileProvider under the package name
			// plus ".fileprovider". The write-permission flag lets it write there.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile));
			cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(cameraIntent, CAMERA_REQUEST);
		} catch (Exception e) {
			Toast.makeText(this, R.string.camera_no_access, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	public void evtCloseAll(View v) {
		closeOpenedPopup();

	}

	public void evtUndo(View v) {

		draw.undoAction();
	}

	public void evtRedo(View v) {
		draw.redoAction();
	}

	/**
	 * Layer menu items carry their IFLayer in the view tag, and the cast requires that the tag
	 * hold one.
	 */
	public void evtSelectItem(View v) {

		closeOpenedPopup();

		IFLayer layer = (IFLayer) v.getTag();

		draw.selectLayer(layer);

	}

	public void evtNoMoldure(View v) {

		closeOpenedPopup();

		draw.setMoldure(null);

	}

	public void evtNoEffect(View v) {
		closeOpenedPopup();
		draw.setEffect(EffectFactory.NO_EFFECT);
	}

	/**
	 * The link comes from the clicked view's tag. A view without a tag opens nothing, though the
	 * popup is still closed.
	 */
	public void evtOpenMarket(View v) {

		Object link = v.getTag();

		closeOpenedPopup();

		if (link != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);

			SimpleLog.write("link |" + link.toString() + "|");

			intent.setData(Uri.parse(link.toString()));
			startActivity(intent);
		}

	}

	public void evtEffecLeaf(View v) {

		closeOpenedPopup();

		draw.setEffect(EffectFactory.LEAF);
	}

	public void evtEffecRain(View v) {

		closeOpenedPopup();

		draw.setEffect(EffectFactory.RAIN);
	}

	public void evtEffectSnow(View v) {
		closeOpenedPopup();
		draw.setEffect(EffectFactory.SNOW);
	}

	private boolean isPortrait() {

		Configuration configuration = getResources().getConfiguration();

		boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;

		return isPortrait;

	}

	private void alert(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	private void loadFromBitmap(Bitmap bmp) {
		draw.setRosto(bmp);
	}

	/**
	 * Decodes a content URI string into a bitmap sized for the view's measured width and height.
	 * Any failure is only printed, and the current picture stays.
	 */
	private void loadStream(String stream) {

		try {

			int width = draw.getMeasuredWidth();
			int height = draw.getMeasuredHeight();

			CameraUtil util = new CameraUtil();

			Bitmap bitmap = util.loadStream(getContentResolver(), stream,
					width, height);

			loadFromBitmap(bitmap);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Frees the current bitmap and asks for a collection before decoding, so the old and new
	 * pictures need not be in memory at the same time.
	 */
	private void loadPicture(String file) {

		CameraUtil util = new CameraUtil();

		int width = draw.getMeasuredWidth();
		int height = draw.getMeasuredHeight();

		System.out.println("MyLookActivity.loadPicture() tamanho ideal para o bitmap "
				+ width + " x " + height);
		
		draw.destroyCurrentBitmap();

		System.gc();

		Bitmap bmp;

		// Outside portrait, the target width and height are passed swapped.
		if (isPortrait()) {
			bmp = util.loadSample(file, width, height);
		} else {
			bmp = util.loadSample(file, height, width);
		}

		System.out.println("MyLookActivity.loadPicture() " + width + " x "
				+ height);

		loadFromBitmap(bmp);

	}

	/**
	 * Saves through saveFile, tells the gallery about the file, then opens a JPEG share.
	 * Exceptions are printed and the share is skipped.
	 */
	public void evtShare(View v) {

		try {
			CameraUtil util = null;
			System.out.println("EditionActivity.evtShare()");

			closeOpenedPopup();

			util = new CameraUtil();

			String file = saveFile(v);

			util.notifyGallery(this, new File(file));

			util.shareJpeg(this, file);

			AnalyticsUtil.registerEvent(this, "ui_action", "button_save",
					"salvar_galeria_e_compartilhar", null);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void evtSalvar(View v) {
		System.out.println("EditionActivity.evtSalvar()");

		closeOpenedPopup();

		saveFile(v);
		AnalyticsUtil.registerEvent(this, "ui_action", "button_save",
				"salvar_galeria", null);

	}

	/**
	 * Writes what the DrawView currently shows to a new JPEG in the final folder and returns its
	 * path. On failure it shows a toast and returns null. The name comes from generateName, and
	 * parent folders are created first.
	 */
	public String saveFile(View v) {

		String fPath = null;

		try {
			String fName = null;

			closeOpenedPopup();

			CameraUtil util = new CameraUtil();
			fName = util.generateName();

			fPath = util.getFinalPathFolder() + "/" + fName + ".jpg";

			File file = new File(fPath);

			File fParent = file.getParentFile();

			fParent.mkdirs();

			Log.d("Log", "gerando arquivo : " + fPath);

			// Get access to the view's bitmap using getDrawingCache
			draw.setDrawingCacheEnabled(true);
			Bitmap bmp = draw.getDrawingCache();

			// Store as JPEG
			try (FileOutputStream fos = new FileOutputStream(fPath)) {
				// Quality 100 is the highest JPEG setting.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}

			// The cache is turned off only after compress has written the file, because bmp
			// belongs to that cache.
			draw.setDrawingCacheEnabled(false);

			util.notifyGallery(this, new File(fPath));

			alert(getString(R.string.main_save_success) + fPath);

		} catch (Exception e) {
			e.printStackTrace();

			alert(getString(R.string.main_save_fail) + e.getMessage());
			fPath = null;
		}

		return fPath;

	}

	/**
	 * Shows the camera and gallery menu under the button. The view's own popup is closed too, so
	 * the two do not overlap.
	 */
	public void evtCapturarFoto(View btn) {
		System.out.println("MyLookActivity.evtCapturarFoto()");

		closeOpenedPopup();

		draw.closePopup();

		openedPopup = FloatPopup.create(btn, R.layout.menu_camera_layout,
				(R.id.menuLoadPicture));

		openedPopup.showAsDropDown(btn);
		openedPopup.setFocusable(true);

	}

	public void evtAddMoldure(View v) {
		System.out.println("MyLookActivity.evtAddMoldure()");
		closeOpenedPopup();

		openedPopup = FloatPopup
				.create(v, R.layout.moldure_popup, (R.id.molduresRoot));

		int height = draw.getMeasuredHeight();

		// The popup height is 90% of the drawing view, so a measured height of 1000 px gives 900.
		openedPopup.setHeight((int) (height * 0.9));

		DialogMoldures.generateMoldures(openedPopup, getBaseContext(), draw);

		View menu = findViewById(R.id.toolsLayout);

		// Placed at the top of the screen, 10 px below the tool bar's measured height.
		openedPopup.showAtLocation(v, Gravity.TOP, 0,
				menu.getMeasuredHeight() + 10);
		openedPopup.setFocusable(true);
	}

	public void evtAddEffect(View v) {
		System.out.println("MyLookActivity.evtAddEffect()");

		closeOpenedPopup();

		openedPopup = FloatPopup.create(v, R.layout.effect_popup,
				(R.id.effectsRoot));

		View menu = findViewById(R.id.toolsLayout);

		openedPopup.showAtLocation(v, Gravity.TOP, 0,
				menu.getMeasuredHeight() + 10);
		openedPopup.setFocusable(true);

	}

	public void evtChooseLayer(View v) {
		System.out.println("MyLookActivity.evtChooseLayer()");

		closeOpenedPopup();

		openedPopup = FloatPopup.create(v, R.layout.menu_layers_layout,
				R.id.menuLayersLayout);

		new ShowLayersPopup(this, draw, openedPopup);

		openedPopup.showAsDropDown(v);

		openedPopup.setFocusable(true);

	}

	public void evtAddEmotion(View v) {
		System.out.println("MyLookActivity.evtAddEmotion()");

		closeOpenedPopup();

		draw.closePopup();

		openedPopup = FloatPopup.create(v, R.layout.add_cartoon,
				R.id.rootAddCartoonLayout);

		View menu = findViewById(R.id.toolsLayout);

		// Unlike the other menus, this popup is not shown here. It is passed to DialogCartoon, and
		// the instance is kept so onActivityResult can refresh it.
		dialogCartoon = new DialogCartoon(v, this, openedPopup, draw);

	}

	public void evtLoadText(View v) {
		System.out.println("MyLookActivity.evtLoadText()");
		closeOpenedPopup();

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setMessage(R.string.cartoon_type_text);

		// Set an EditText view to get user input
		final EditText input = new EditText(this);

		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				String value = input.getText().toString();

				System.out
						.println("EditionActivity.evtLoadText(...). valor digitado "
								+ value);
				// Blank or whitespace-only input adds nothing and leaves the keyboard as it is.
				if (!value.trim().equals("")) {

					// The new text item is created with the view's current state value.
					IFDragView drag = CartoonFactory.createMagicTextView(value,
							getApplicationContext(), draw.getCurrentState());

					draw.addDragView(drag);

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				}
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Log.d(TAG, "texto cancelado");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});

		alert.show();

	}

	/**
	 * Back closes the innermost thing first: the view's popup, then this activity's menu. Only
	 * when neither is open does it ask to leave. Other keys return false, and an exception also
	 * leaves the key unhandled.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean handled = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:

				try {

					if (draw.hasPopupOpen()) {
						draw.closePopup();
					} else {
						if (openedPopup != null) {
							closeOpenedPopup();
						} else {
							confirmReturn();
							AnalyticsUtil.registerEvent(this, "ui_action",
									"button_back", "botao_retornar_do_celular",
									null);
						}
					}

					handled = true;
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
		}

		return handled;
	}

	public void evtReturn(View v) {
		System.out.println("MyLookActivity.evtReturn()");

		confirmReturn();
		AnalyticsUtil.registerEvent(this, "ui_action", "button_back",
				"botao_cancelar_edicao", null);

	}

	public void evtSaveAndShare(View v) {
		System.out.println("MyLookActivity.evtSaveAndShare()");

		draw.closePopup();

		closeOpenedPopup();

		// The popup is always anchored to the save button, whichever view was clicked.
		v = findViewById(R.id.btnSaveAndShare);

		openedPopup = FloatPopup.create(v, R.layout.menu_save_layout,
				(R.id.menuSavePicture));

		openedPopup.showAsDropDown(v);
		openedPopup.setFocusable(true);
	}

	public void evtStartPunch(View v) {

		System.out.println("EditionActivity.evtStartPunch()");

		draw.closePopup();

		closeOpenedPopup();

		// The punch effect is handed to the view as a bitmap effect.
		draw.setBitmapEffect(new PunchEffect());
		
		AnalyticsUtil.registerEvent(this, "ui_action", "effects",
				"punch_effect", null);

	}

	public void evtAdd(View v) {
		System.out.println("EditionActivity.evtAdd()");

		draw.closePopup();

		closeOpenedPopup();

		v = findViewById(R.id.btnCartoon);

		openedPopup = FloatPopup.create(v, R.layout.menu_cartoon_layout,
				(R.id.menuLoadCartoon));

		openedPopup.showAsDropDown(v);
		openedPopup.setFocusable(true);
	}

	public void evtFreeDraw(View v) {
		SimpleLog.write("evtFreeDraw");
		closeOpenedPopup();

		draw.openFreeDraw();

	}

	@SuppressWarnings("deprecation")
	private void configureAdExchangeBanner() {

		// The banner is set up only above FROYO; on older devices there is just a log line.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {

			AdSize size = AdSize.SMART_BANNER;

			DisplayMetrics dm = getResources().getDisplayMetrics();

			// Smart banner by default. Screens narrower than 320 pixels get the standard banner
			// instead.
			if (dm.widthPixels < 320) {
				size = AdSize.BANNER;
			}

			// The previous handler is captured before being replaced, so crashes not caused by the
			// ad library still reach it; onDestroy puts it back.
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

				@Override
				public void uncaughtException(Thread t, Throwable e) {

					// Errors on threads whose names start with "AdWorker" are logged and
					// swallowed. Other errors go to the previous handler, or are rethrown wrapped
					// when there was none.
					if (t.getName().startsWith("AdWorker")) {
						System.out
								.println("EditionActivity.configureAdExchangeBanner().uncaughtException() ADMOB. Evitando erro");
					} else {

						if (defaultHandler != null) {
							defaultHandler.uncaughtException(t, e);
						} else {
							throw new RuntimeException(
									"No default uncaught exception handler.", e);
						}

					}

				}
			});

			// Create an ad.
			adView = new AdView(this);
			adView.setAdUnitId("YOUR_AD_UNIT_ID");
			adView.setAdSize(size);
			adView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					// When an ad finishes loading, the drawing view is flagged and redrawn. Errors
					// there are only printed.
					super.onAdLoaded();

					try {
						draw.setWaitingInvalidate(true);
						draw.invalidate();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			});
			// Add the AdView to the view hierarchy.
			LinearLayout layout = findViewById(R.id.pnlBanners);
			layout.addView(adView);

			// Create an ad request with the test devices.
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("E1A12071E2721B221AFA457CD25F648A")
					.addTestDevice("0DE7E4E6EB96BC9021525A4221EA4CDB")
					.addTestDevice("A84B674851AE2AE98971ED6F1D7BA71B")
					.addTestDevice("E6399A7F185318E4A7DC744F86DE34DF")
					.addTestDevice("DA6E777F6AE5B8CBB87E9629AD12D7D2")
					.addTestDevice("88697F010AD278E15D893C30C60248F8")
					.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

			// Start loading the ad.
			adView.loadAd(adRequest);

		} else {
			System.out
					.println("EditionActivity.configureAdExchangeBanner() ERA FROYO");
		}

	}

	/**
	 * Leaving requires confirmation, and back cannot cancel the dialog. Yes clears everything in
	 * the view; No only closes the dialog.
	 */
	private void confirmReturn() {

		AlertDialog alert = new AlertDialog.Builder(this).create();

		alert.setTitle(getString(R.string.dialog_return_confirm));
		alert.setMessage(getString(R.string.dialog_return_main));
		alert.setCancelable(false);
		alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						draw.clearAll();
					}
				});
		alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		alert.setIcon(R.drawable.ic_launcher);

		alert.show();

	}

	/**
	 * requestFeature must run before setContentView, because window features cannot be requested
	 * after content is added.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestFeature();

		billingReference = new BillingUtil();

		setContentView(R.layout.activity_edition);

		draw = findViewById(R.id.look);
		draw.setIFMainLayout(this);

		btnCartoon = findViewById(R.id.btnCartoon);
		btnCartoon.setTag("gray");

		ifTutorial = new InvalidateTask(this);
		// The task is cancelled in onDestroy, or from updateVars once cartoons exist. It runs on the
		// pool, so it does not hold back the serial tasks (the cartoon list) until then.
		ifTutorial.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 400);

		// Posting to the view delays loading until queued layout work has run, so the measured
		// size read by loadPicture and loadStream is set by then.
		draw.post(new Runnable() {

			@Override
			public void run() {
				try {
					Bundle extras = getIntent().getExtras();

					// Missing extras throw here, which ends the screen with RESULT_CANCELED.
					if (extras.containsKey("file")) {
						String filePath = extras.getString("file");
						loadPicture(filePath);
					} else {
						String stream = extras.getString("stream");
						System.out
								.println("EditionActivity.onCreate() : stream "
										+ stream);
						loadStream(stream);
					}

				} catch (Exception e) {
					e.printStackTrace();

					Intent returnIntent = new Intent();
					setResult(RESULT_CANCELED, returnIntent);
					finish();

				}
			}
		});

		// configureAdExchangeBanner looks up pnlBanners, so it must run after setContentView.
		configureAdExchangeBanner();

	}

	@Override
	protected void onDestroy() {

		try {

			billingReference = null;

			if (ifTutorial != null) {
				// cancel(false) lets a running step finish rather than interrupting it.
				ifTutorial.cancel(false);
				ifTutorial = null;
			}

			if (adView != null) {
				adView.destroy();
				// installed with the banner, the ad handler holds this activity
				Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	/**************************************************************************
	 * COMPARTILHAR
	 **************************************************************************/

	public void evtPostarFacebook(View v) {
		Log.d(TAG, "evtPostarFacebook");
		// Each share action passes the app link string to ShareContent. The tweet also puts the
		// share text in front of the link.
		ShareContent.evtPostarFacebook(
				getString(R.string.share_app_link_skip), this);
	}

	public void evtGooglePlus(View v) {
		Log.d(TAG, "evtGooglePlus");
		ShareContent.evtGooglePlus(getString(R.string.share_app_link_skip),
				this);
	}

	public void evtShareOnline(View v) {
		Log.d(TAG, "evtShareOnline");
		ShareContent.evtShareLink(getString(R.string.share_app_link_skip), this);
	}

	public void evtTweet(View v) {
		Log.d(TAG, "evtTweet");
		String tweet = getString(R.string.share_twitter_content) + " "
				+ getString(R.string.share_app_link_skip);
		ShareContent.evtTweet(tweet, this);

	}

	/**************************************************************************
	 * Final Compartilhar
	 **************************************************************************/

	@SuppressWarnings("unused")
	private int getDp(int valor) {

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				valor, metrics);

		return dp;
	}

	private void requestFeature() {
		// Locks portrait orientation and shows the window full screen with no title bar.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}

	public void evtSwitchPopupPosition(View v) {
		draw.switchPopup();
	}

	public void evtClosePopup(View v) {
		draw.closePopup();
	}

	/**
	 * Leaves openedPopup null, so a second call or the back key sees no open menu.
	 */
	@Override
	public void closeOpenedPopup() {

		if (openedPopup != null) {
			openedPopup.dismiss();
			openedPopup = null;
		}
	}

	@Override
	public void updateVars() {

		if (draw != null) {
			if (!draw.containsCartoons()) {
				updateButton(btnCartoon, R.drawable.gray_emotion_blue,
						R.drawable.gray_emotion);
			} else {
				Log.d(TAG, "finalizando task " + btnCartoon);
				ifTutorial.cancel(false);
				ifTutorial = null;
			}
		}

	}

	private void updateButton(final Button btn, final int imageIdBlue,
			final int imageIdGray) {

		// Acts only on a button whose tag is set; onCreate sets it to "gray". The swap is posted
		// to the UI thread, and the tag records which image shows: "blue" switches to gray, and
		// anything else switches to blue.
		if (btn != null && btn.getTag() != null) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (btn.getTag().toString().equals("blue")) {

						Drawable img = getResources().getDrawable(imageIdGray);
						btn.setCompoundDrawablesWithIntrinsicBounds(img, null,
								null, null);
						btn.setTag("gray");

					} else {
						Drawable img = getResources().getDrawable(imageIdBlue);
						btn.setCompoundDrawablesWithIntrinsicBounds(img, null,
								null, null);
						btn.setTag("blue");
					}

				}
			});
		}
	}

	@Override
	public void onCancelledTask() {
		Log.d(TAG, "onCancelledTask()");

		// If the task stops while the button shows blue, one more toggle puts the gray image back.
		if (btnCartoon.getTag().toString().equals("blue")) {
			updateButton(btnCartoon, R.drawable.gray_emotion_blue,
					R.drawable.gray_emotion);
		}

	}

	@Override
	public void enableMainScreen() {
		finish();
	}

	@Override
	public void enableEditionMode() {
		System.out.println("EditionActivity.enableEditionMode()");
	}

	/**
	 * Shows the redo count with right-aligned text, while undo uses left alignment. disableRedo
	 * and disableUndo hide the buttons with INVISIBLE, which keeps their space in the layout.
	 */
	@Override
	public void enableRedo(int numberOfRedoActions) {

		UndoRedoImage redo = findViewById(R.id.btnRedo);
		redo.setTextAligment(Paint.Align.RIGHT);
		redo.setNumberOfActions(numberOfRedoActions);

		redo.setVisibility(View.VISIBLE);
		redo.invalidate();
	}

	@Override
	public void enableUndo(int numberOfUndoActions) {
		UndoRedoImage undo = findViewById(R.id.btnUndo);
		undo.setTextAligment(Paint.Align.LEFT);
		undo.setNumberOfActions(numberOfUndoActions);

		undo.setVisibility(View.VISIBLE);
		undo.invalidate();
	}

	@Override
	public void disableRedo() {
		findViewById(R.id.btnRedo).setVisibility(View.INVISIBLE);
	}

	@Override
	public void disableUndo() {
		findViewById(R.id.btnUndo).setVisibility(View.INVISIBLE);
	}

	@Override
	public void invalidate() {

	}

	@Override
	public void removerItensAPartirDe(short currentState) {
		draw.removerItensAPartirDe(currentState);

	}

	/**
	 * Slides the glove image to the punch point from the nearer side of the screen. For example,
	 * with a view width of 1080 and a glove width of 200, x = 800 is right of 540. The glove then
	 * moves horizontally from 1280 to 700 and vertically from y to y - 100. A glove not yet
	 * measured is given ActivityHelper.getDp of 70 as its width.
	 */
	@Override
	public void uiPunchEffect(IFBmpFilter filter, float x, float y,
			float scaleFactor) {

		final ScaleImageView luva = findViewById(R.id.imgPunch);

		int larguraTela = draw.getMeasuredWidth();

		int larguraLuva = luva.getMeasuredWidth();

		if (larguraLuva == 0) {
			larguraLuva = (int) ActivityHelper
					.getDp(getResources(), 70);
		}

		TranslateAnimation animation = null;

		if (x > larguraTela / 2) {

			// luva sai da direita
			luva.setScaleFactor(scaleFactor);

			luva.setFlip(false);

			animation = new TranslateAnimation(larguraLuva + larguraTela,
					x - larguraLuva / 2, y, y - larguraLuva / 2);

		} else {
			// luva sai da esquerda
			luva.setScaleFactor(scaleFactor);

			luva.setFlip(true);

			animation = new TranslateAnimation(-larguraLuva, x - larguraLuva
					/ 2, y, y - larguraLuva / 2);
		}

		animation.setDuration(300);
		// The glove does not stay in its end position. When the animation ends, the view's
		// invalidateEffect is called and the glove is hidden with GONE.
		animation.setFillAfter(false);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				luva.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				draw.invalidateEffect();

				luva.setVisibility(View.GONE);

			}
		});

		luva.startAnimation(animation);
	}

}
