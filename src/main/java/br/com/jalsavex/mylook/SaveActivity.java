/*
 * Confirms a saved image after editing: it shows the image's path and a thumbnail, share buttons
 * for a few known apps, a generic share button and links to rate the app. The image arrives as a
 * Uri under "savedFile" and is turned into a file path through the MediaStore DATA column, falling
 * back to the Uri's own path. Buttons for Facebook, Instagram and WhatsApp are made visible and
 * wired only for apps that getAppsCompartilhar returns. Leaving through the up arrow or back goes
 * through AdsUtil.showInterstitialAndClose with adReference, which stays null when ads were
 * bought.
 */
package br.com.jalsavex.mylook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import br.com.jalsavex.mylook.ads.AdsUtil;
import br.com.jalsavex.mylook.ads.InterstitialReference;
import br.com.jalsavex.mylook.ads.Persistence;
import br.com.jalsavex.mylook.camera.CameraUtil;
import br.com.jalsavex.mylook.camera.CameraUtil.InformacaoApp;

import com.google.android.ads.nativetemplates.TemplateView;

import java.io.File;
import java.util.List;

public class SaveActivity extends AppCompatActivity {
  /**
   * Stays null when an ad purchase is stored, because the interstitial is configured only for
   * users who have not bought one.
   */
  private InterstitialReference adReference = null;
  /**
   * The thumbnail's bitmap is recycled after super.onDestroy, so the view must not draw it again
   * afterwards.
   */
  @Override
  protected void onDestroy() {
    System.out.println("SaveActivity.onDestroy");
	 super.onDestroy();
	 ImageView imgThumb = findViewById(R.id.imgThumb);
	 if(imgThumb != null) {
		 Drawable imgDrawable = imgThumb.getDrawable();
		 if (imgDrawable instanceof BitmapDrawable) {
			 BitmapDrawable bmpD = ((BitmapDrawable) imgDrawable);
			 /*Recicla o bitmap da miniatura para liberar a memoria utilizada.*/
			 System.out.println("SaveActivity.onDestroy RECICLANDO BITMAP");
			 Bitmap bitmap = bmpD.getBitmap();
			 bitmap.recycle();
		 }
	 }
  }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow takes the same interstitial-and-close path as the back key.
		if(item.getItemId() == android.R.id.home) {
			AdsUtil.showInterstitialAndClose(SaveActivity.this, this.adReference);
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * super is not called, so back does not finish the activity here by itself; leaving is left to
	 * AdsUtil.showInterstitialAndClose.
	 */
	@Override
	public void onBackPressed() {
		AdsUtil.showInterstitialAndClose(SaveActivity.this, this.adReference);
	}

	@Override
  protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  // Android requires window features to be requested before setContentView.
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	  setContentView(R.layout.activity_save);
	  ActionBar actionBar = getSupportActionBar();
	  if (actionBar != null) {
		  actionBar.setDisplayHomeAsUpEnabled(true);
	  }
	  Intent it = getIntent();
	  if(!Persistence.isAdPurchase(this)) {
		this.adReference = AdsUtil.configureADMOBIntersticial(this, this.getString(R.string.interstitial_ads_save));
	  }
	  // Without a "savedFile" extra the screen stays without a path, a thumbnail, share actions or
	  // rate links.
	  if (it != null && it.hasExtra("savedFile")) { //$NON-NLS-1$
		Uri filePath = it.getParcelableExtra("savedFile");
		String absolutePath = this.getFileFromUri(filePath);
		// Fallback when the MediaStore lookup gives null; for example, a Uri whose path is
		// "/sdcard/a.jpg" gives that absolute path.
		if(absolutePath == null && filePath != null && filePath.getPath() != null) {
			absolutePath = new File(filePath.getPath()).getAbsolutePath();
		}
		TextView txtCaminho = findViewById(R.id.txtFilePath);
		txtCaminho.setText(absolutePath.toString());
		
		ImageView imgThumb = findViewById(R.id.imgThumb);
		imgThumb.setImageURI(filePath);
		System.out.println("SaveActivity.onCreate");

		  if(!Persistence.isAdPurchase(this)) {
			  AdsUtil.loadNativeAd(SaveActivity.this, this.getString(R.string.native_ads_save), (TemplateView) findViewById(R.id.my_template));
		  } else {
			  findViewById(R.id.my_template).setVisibility(View.GONE);
		  }
		// The two loops are separate: the first shows an icon for each matched app, and the second
		// wires its share action. Packages other than the three known ones are ignored.
		final CameraUtil util = new CameraUtil();
		final List<InformacaoApp> appsCompartilhar =  util.getAppsCompartilhar(this);
		//atualizo os icones dos aplicativos de compartilhamento.
		  for(final InformacaoApp app : appsCompartilhar) {
			  if(app.appPackage.equals(InformacaoApp.FACEBOOK)) {
				  updateIcon(SaveActivity.this, R.id.optionFacebook, R.id.imgFacebook, app);
			  } else if(app.appPackage.equals(InformacaoApp.INSTAGRAM)) {
				  updateIcon(SaveActivity.this, R.id.optionInstagram, R.id.imgInstagram, app);
			  } else if(app.appPackage.equals(InformacaoApp.WHATSAPP)) {
				  updateIcon(SaveActivity.this, R.id.optionWhatsApp, R.id.imgWhatsApp, app);
			  }
		  }
		findViewById(R.id.btnRate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				evtRateApp(view);
			}
		});

		  //atualizo a acao de compartilhar de cada aplicativo.
		  for(final InformacaoApp app : appsCompartilhar) {
			  if(app.appPackage.equals(InformacaoApp.FACEBOOK)) {
				  updateActionButton(SaveActivity.this, R.id.optionFacebook, app, util, absolutePath);
			  } else if(app.appPackage.equals(InformacaoApp.INSTAGRAM)) {
				  updateActionButton(SaveActivity.this, R.id.optionInstagram, app, util, absolutePath);
			  } else if(app.appPackage.equals(InformacaoApp.WHATSAPP)) {
				  updateActionButton(SaveActivity.this, R.id.optionWhatsApp, app, util, absolutePath);
			  }
		  }

		  {
			  // Final copies let the anonymous listener capture the activity and the resolved
			  // path.
			  final Activity activity = SaveActivity.this;
			  final String fileName = absolutePath;
			  findViewById(R.id.optionOther).setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View view) {
					  util.shareJpeg(activity, new File(fileName));
				  }
			  });
		  }
	findViewById(R.id.pnlRate).setOnClickListener(new View.OnClickListener() {
	  @Override
	  public void onClick(View view) {
		  evtRateApp(view);
	  }
	});

	}
  }

	/**
	 * Reads the DATA column of the first row for the Uri. A null cursor gives null; an empty
	 * cursor makes getString throw, the cursor is still closed in finally, and the outer catch
	 * returns null.
	 */
	private String getFileFromUri(Uri aUri)
	{
		try {
			Cursor cursor = getContentResolver().query(aUri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			System.out.println("SaveActivity.getFileFromUri " + cursor);
			if (cursor != null)
			{
				cursor.moveToFirst();
				try {
					System.out.println("SaveActivity.getFileFromUri " + cursor.getString(0));
					return cursor.getString(0);
				} finally {
					cursor.close();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return null;
	}

	/**
	 * The click shares the file directly to the given package through CameraUtil.shareByPackage.
	 */
	private void updateActionButton(final Activity activity, int id, final InformacaoApp app, final CameraUtil util, final String fileName) {
	findViewById(id).setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			System.out.println("SaveActivity.onClick updateActionButton(...).new OnClickListener() {...}.onClick() " + app.appPackage);
			util.shareByPackage(activity, app.appPackage, new File(fileName));
		}
	});
}

	/**
	 * The option becomes visible only after its icon loads; if the package is missing,
	 * getApplicationIcon throws, the error is logged and the option keeps its layout visibility.
	 */
	private void updateIcon(Activity activity, int id, int imgId, InformacaoApp app) {
	try {
	  Drawable icon = activity.getPackageManager().getApplicationIcon(app.appPackage);
	  /*atualiza o icone*/
	  ((ImageView) findViewById(imgId)).setImageDrawable(icon);
	  /*mostra o aplicativo*/
	  findViewById(id).setVisibility(View.VISIBLE);
	} catch (Exception e) {
	  e.printStackTrace();
	}
}


	/**
	 * Opens the Play Store app, and falls back to the browser page when no activity handles the
	 * market link.
	 */
	public void evtRateApp(View v) {
	/*Avalia o aplicativo via google play ou via navegador.*/
		try {
			System.out.println("SaveActivity.evtRateApp");
			Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			System.out.println("ActivityAbout.evtRateApp() via google play");
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			System.out.println("ActivityAbout.evtRateApp() via navegador");
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
		}
	}


}
