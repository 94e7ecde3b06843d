/*
 * Loads, scales, rotates, crops, saves and shares images as bitmaps and JPEG files. Most loaders
 * decode twice. The first pass reads only the bounds, which sets the inSampleSize for the target
 * box; the second pass decodes the pixels, which are then turned by the angle read from the
 * MediaStore orientation column or from EXIF. Folder helpers build paths under the public Pictures
 * directory and create missing levels, and generateName supplies the timestamped names the file
 * generators use. Sharing wraps a file in a FileProvider content URI and sends it through an
 * ACTION_SEND chooser with read permission granted.
 */
package br.com.jalsavex.mylook.camera;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.crop.BitmapWithInfo;
import br.com.jalsavex.mylook.image.Item;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CameraUtil {

	/**
	 * Put in front of every name from generateName, so the app's files share one recognisable
	 * start.
	 */
	private static final String prefix = "MyFakeLook_";
	public static final String tag = "MyLook";
	public static final String folder = "My Look";
	public static final String external_folder = "External";
	public static final String final_folder = "My Fake Look";

	public CameraUtil() {

	}

	/**
	 * Calls getGalleryFolder first, so the parent directory has already been created before mkdir
	 * makes this single subfolder level.
	 */
	public String getExternalFolder() {
		File file = new File(getGalleryFolder() + "/" + external_folder);
		if (!file.exists()) {
			file.mkdir();
		}
		return file.toString();
	}

	/**
	 * Reads the file-system path stored in the DATA column of the first row the resolver returns
	 * for this URI; a null URI gives null without querying.
	 */
	public String getPicturePath(ContentResolver resolver, Uri selectedImageUri) {
		if(selectedImageUri != null) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = resolver.query(selectedImageUri, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			return picturePath;
		}
		return null;
	}

	/**
	 * Copies the rectangle that starts at (x, y) in the view's drawing cache by drawing the whole
	 * cache shifted by (-x, -y) onto a new width by height bitmap. For example, with x=10 and
	 * y=20, cache pixel (10,20) lands at (0,0). Parts of the rectangle outside the cache stay
	 * transparent. The cache is enabled only around this copy.
	 */
	public Bitmap viewToBitmap(View view,int x,int y,int width,int height) {
		Bitmap bmp = Bitmap.createBitmap(width,height,Config.ARGB_8888);
		view.setDrawingCacheEnabled(true);
		Bitmap cache = view.getDrawingCache();
		Canvas offCanvas = new Canvas(bmp);
		offCanvas.drawBitmap(cache, -x,-y, null);
		view.setDrawingCacheEnabled(false);
		return bmp;
	}

	/**
	 * Draws the view at its current size, so the view must already be laid out; a zero width or
	 * height makes createBitmap throw.
	 */
	public Bitmap viewToBitmap(View view) {
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(),view.getHeight(),Config.ARGB_8888);
		Canvas cv = new Canvas(bmp);
		view.draw(cv);
		return bmp;
	}

	public void saveView(View view,String fileName) throws Exception{
		Bitmap bmp = viewToBitmap(view);
		saveBitmap(bmp, fileName);
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100, replacing any file already at that path.
	 */
	public void saveBitmap(Bitmap bmp,String fileName) throws Exception{
		FileOutputStream fOut = new FileOutputStream(fileName);
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		fOut.close();
	}

	public String getFinalPathFolder() {
		File file = new File(getGalleryFolder() + File.separatorChar + final_folder);
		if (!file.exists()) {
			file.mkdir();
		}
		return file.toString();
	}

	/**
	 * Resolves the shared Pictures directory, logs it and creates it if it is missing. The other
	 * folder helpers build their paths on this result.
	 */
	public String getGalleryFolder() {
		File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		Log.d(tag,"galeria : "+file.toString());
		if (!file.exists()) {
			file.mkdir();
		}
		return file.toString();
	}

	/**
	 * Inner (non-static) class, so each instance is tied to an enclosing CameraUtil. The constants
	 * are the package names that getAppsCompartilhar compares against resolved share activities.
	 */
	public class InformacaoApp {
		public String sourceName;
		public String appName;
		// o nome do pacote quando existir
		public String appPackage;
		public static final String TWITTER = "com.twitter.android";
		public static final String INSTAGRAM = "com.instagram.android";
		public static final String WHATSAPP = "com.whatsapp";
		public static final String FACEBOOK = "com.facebook.katana";

		public InformacaoApp () {

		}
	}

	/**
	 * Asks the package manager for every activity that accepts an image/jpeg ACTION_SEND. It keeps
	 * only those whose package equals one of the class constants, gives each a display name from
	 * string resources and groups them by package. addCustom then adds at most one entry per group
	 * to the result.
	 */
	public List<InformacaoApp> getAppsCompartilhar(Context context) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("image/jpeg");
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> lri = pm.queryIntentActivities(shareIntent, 0);
		List<String> apps = new ArrayList<String>();
		apps.add(InformacaoApp.INSTAGRAM);
		apps.add(InformacaoApp.TWITTER);
		apps.add(InformacaoApp.WHATSAPP);
		apps.add(InformacaoApp.FACEBOOK);

		List<InformacaoApp> googleList = new ArrayList<InformacaoApp>();
		List<InformacaoApp> twitterList = new ArrayList<InformacaoApp>();
		List<InformacaoApp> facebookList = new ArrayList<InformacaoApp>();
		List<InformacaoApp> instagramList = new ArrayList<InformacaoApp>();
		List<InformacaoApp> whatsappList = new ArrayList<InformacaoApp>();

		// Resolve entries without activity info or a package name cannot be matched, so they are
		// skipped.
		for (ResolveInfo info : lri) {
			if (info.activityInfo == null || info.activityInfo.packageName == null) {
				continue;
			}
			InformacaoApp informacaoApp = new InformacaoApp();
			// The activity label is kept because one package can expose several share activities,
			// and addCustom uses the label to choose between them.
			informacaoApp.sourceName = (String) info.loadLabel(pm);
			informacaoApp.appPackage = info.activityInfo.packageName;

			if (InformacaoApp.TWITTER.equals(informacaoApp.appPackage)) {
				informacaoApp.appName = context.getString(R.string.share_twitter_skip);
				twitterList.add(informacaoApp);
			}
			else if (InformacaoApp.INSTAGRAM.equals(informacaoApp.appPackage)) {
				informacaoApp.appName = context.getString(R.string.share_instagram_skip);
				instagramList.add(informacaoApp);
			}
			else if (InformacaoApp.WHATSAPP.equals(informacaoApp.appPackage)) {
				informacaoApp.appName = context.getString(R.string.share_whatsapp_skip);
				whatsappList.add(informacaoApp);
			}
			else if (InformacaoApp.FACEBOOK.equals(informacaoApp.appPackage)) {
				informacaoApp.appName = context.getString(R.string.share_facebook_skip);
				facebookList.add(informacaoApp);
			}
		}

		// The order of these calls fixes the order of the returned list; a group with no entries
		// adds nothing.
		List<InformacaoApp> items = new ArrayList<InformacaoApp>();
		addCustom(items,googleList,"Google");
		addCustom(items,twitterList,"Tweet");
		addCustom(items,facebookList,"Facebook");
		addCustom(items, instagramList, "Instagram");
		addCustom(items, whatsappList, "Whats");

		return items;
	}

	/**
	 * Adds to items the first entry of the group whose label contains the given term, or the
	 * group's first entry if no label matches; an empty group adds nothing. For example, a group
	 * labelled "Chats" then "Tweet", searched for "Tweet", adds the second entry.
	 */
	private void addCustom(List<CameraUtil.InformacaoApp> items,
			List<CameraUtil.InformacaoApp> list, String contains) {
		if(list.size() > 0) {
			boolean encontrou = false;
			for (CameraUtil.InformacaoApp temp : list) {
				if(temp.sourceName != null && temp.sourceName.contains(contains)) {
					encontrou = true;
					System.out.println("CameraUtil.addCustom() encontrou o termo : "+contains);
					items.add(temp);
					break;
				}
			}
			if(!encontrou) {
				System.out.println("CameraUtil.addCustom() adicionando o primeiro app existente");
				items.add(list.get(0));
			}
		}
	}

	/**
	 * Builds an ACTION_SEND aimed at one package, with a hashtag text and the file as a content
	 * URI from FileProvider. The read-permission flag lets the receiving app open the URI.
	 * setDataAndType runs after setType and replaces the MIME type with the one the resolver
	 * reports for the URI. Calling setType afterwards would clear the data.
	 */
	public void shareByPackage(Context context, String packageName, File f) {
		Uri outputFileUri = FileProvider.getUriForFile(context, "br.com.jalsavex.mylook.fileprovider", f);
		final Intent shareIntent = new Intent();
		shareIntent.setType("image/jpeg");
		shareIntent.setPackage(packageName);
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, "\n#myfakelook\nhttps://www.studio.example/");
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.setDataAndType(outputFileUri, context.getContentResolver().getType(outputFileUri));
		shareIntent.putExtra(Intent.EXTRA_STREAM, outputFileUri);
		context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));
	}

	/**
	 * Same content-URI share as shareByPackage but not limited to a package and without text, so
	 * the chooser lists every matching app.
	 */
	public void shareJpeg(Context context, File f) {
		Uri outputFileUri = FileProvider.getUriForFile(context, "br.com.jalsavex.mylook.fileprovider", f);
		final Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.setDataAndType(outputFileUri, context.getContentResolver().getType(outputFileUri));
		shareIntent.putExtra(Intent.EXTRA_STREAM, outputFileUri);
		context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));
	}

	public void shareJpeg(Context context, String fileName) {
		shareJpeg(context, new File(fileName));
	}

	/**
	 * Broadcasts a media-scan request for the URI so that the gallery indexes the newly written
	 * file.
	 */
	@SuppressWarnings("deprecation")
	public void notifyGallery(Context context, Uri contentUri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

	public void notifyGallery(Context context, File file) {
		notifyGallery(context, Uri.fromFile(file));
	}

    /**
     * Produces prefix plus a timestamp down to milliseconds in the pattern below, so two calls
     * within the same millisecond return the same name.
     */
    public String generateName() {
    	Date date = new Date();
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS");
		String dateString = format.format(date);
		dateString = prefix + dateString;
		return dateString;
    }

    public String generateFileName() {
    	return generateName()+".jpg";
    }

	/**
	 * Places a new name in the app-specific external "photos" directory; the file itself is not
	 * created here.
	 */
	public File generateExternalFile(Context context) {
		String fileName = generateFileName();
		File file = new File(getAppExternalDir(context),fileName);
		return file;
	}

	public File getAppExternalDir(Context context) {
		File file = context.getExternalFilesDir("photos");
		return file;
	}

    /**
     * Returns a path in the public Pictures folder with a fresh name; nothing is written to disk.
     */
    public File generateFile() {
    	String fileName = generateFileName();
    	String folder = getGalleryFolder();
    	File file = new File(folder + "/" + fileName);
    	return file;
    }

    /**
     * Rotates about the origin. createBitmap with the matrix shifts the result so it fits, and
     * turns w by h into h by w for 90 or 270 degrees. Filtering is on, so the pixels are smoothed.
     */
    public Bitmap rotate (Bitmap source, int angle) {
    	int w = source.getWidth();
        int h = source.getHeight();
        Matrix mtx = new Matrix();
        mtx.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, w, h, mtx, true);
    }

	/**
	 * Reads the MediaStore orientation for the URI in degrees, or -1 when it is unknown.
	 */
	public int getOrientation(Context context, Uri selectedImage) {
		int rotation = -1;
		String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
		Cursor cur = context.getContentResolver().query(selectedImage, orientationColumn, null, null, null);
		// No cursor, or anything other than exactly one row, leaves rotation at -1.
		if (cur != null && cur.getCount() == 1) {
			cur.moveToFirst();
			rotation = cur.getInt(0);
		}
		if (cur != null) {
			cur.close();
		}
		return rotation;
	}

	/**
	 * Decodes the bounds first, then swaps them when the orientation is 90 or 270 so the box is
	 * compared with the upright image. A 4000x3000 photo at 90 degrees becomes 3000x4000; against
	 * a 1000x1000 box the ratios are 3 and 4, giving inSampleSize 4. The truncating cast turns a
	 * ratio of 2.5 into 2, and the decoder may round down to a power of two, so the result can
	 * exceed the box.
	 */
	public Bitmap getCorrectlyOrientedImage(Context context, Uri photoUri, float w, float h) throws IOException {
		float MAX_HEIGHT = h;
		float MAX_WIDTH = w;

		InputStream is = context.getContentResolver().openInputStream(photoUri);
		BitmapFactory.Options dbo = new BitmapFactory.Options();
		dbo.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, dbo);
		is.close();

		int orientation = getOrientation(context, photoUri);

		int rotatedWidth, rotatedHeight;
		if (orientation == 90 || orientation == 270) {
			rotatedWidth = dbo.outHeight;
			rotatedHeight = dbo.outWidth;
		} else {
			rotatedWidth = dbo.outWidth;
			rotatedHeight = dbo.outHeight;
		}

		Bitmap srcBitmap;
		is = context.getContentResolver().openInputStream(photoUri);
		if (rotatedWidth > MAX_WIDTH || rotatedHeight > MAX_HEIGHT) {
			float widthRatio = ((float) rotatedWidth) / MAX_WIDTH;
			float heightRatio = ((float) rotatedHeight) / MAX_HEIGHT;
			float maxRatio = Math.max(widthRatio, heightRatio);

			dbo = new BitmapFactory.Options();
			dbo.inSampleSize = (int) maxRatio;
			srcBitmap = BitmapFactory.decodeStream(is, null, dbo);

		} else {
			srcBitmap = BitmapFactory.decodeStream(is);
		}


		is.close();

		/*
		* if the orientation is not 0 (or -1, which means we don't know), we
		* have to do a rotation.
		*/
		if (orientation > 0) {
			// A -1 (unknown) or 0 orientation skips this block; any positive angle rebuilds the
			// bitmap turned upright.
			Matrix matrix = new Matrix();
			matrix.postRotate(orientation);
			srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
		}

		return srcBitmap;
	}

	/**
	 * Used by loadStream with the image bounds as w and h and the target box as rotatedWidth and
	 * rotatedHeight. Image sides are swapped for 90 or 270 degrees so they match the box once
	 * rotated, and each ratio is at least 1. Image 4000x3000 into 1000x1000 gives 4 and 3, which
	 * returns 4; 2500x1000 gives 2.5, rounded up to 3.
	 */
	private int calculateSampleSize(float w,float h,float rotatedWidth,float rotatedHeight,int orientation) {
		float scaleWidth = 1.0f;
		float scaleHeight = 1.0f;
		if(orientation == 90 || orientation == 270) {
			float temp = h;
			h = w;
			w = temp;
		}
		if(w > rotatedWidth) {
			scaleWidth = w / rotatedWidth;
		}
		if(h > rotatedHeight) {
			scaleHeight = h  / rotatedHeight;
		}
		float scale = Math.max(scaleWidth, scaleHeight);
		return (int) Math.ceil(scale);
	}

	/**
	 * Loads the source at its requested size and cuts the scaled crop rectangle from it. When the
	 * rectangle reaches past any edge, an RGB_565 canvas of the crop size is filled white and the
	 * source is drawn shifted by the negative crop origin, so uncovered areas stay white. For
	 * example, x=-50 draws the source 50 pixels to the right, leaving a white band on the left.
	 */
	public Bitmap cropLoad(BitmapWithInfo cropBitmap,Context context) throws Exception {

		Bitmap bmp = cropBitmap.bmpData.loadBitmap(context,cropBitmap.requestedWidth,cropBitmap.requestedHeight);
		System.out.println("CameraUtil.cropLoad bitmap carregado : "+bmp.getWidth()+" x "+bmp.getHeight());
		System.out.println("CameraUtil.cropLoad crop bitmap : "+cropBitmap);

		// crop do bitmap quando as distancias ultrapassam a largura ou altura
		if(cropBitmap.scaledCropX < 0 || cropBitmap.scaledCropWidth+cropBitmap.scaledCropX > bmp.getWidth()
				|| cropBitmap.scaledCropY < 0 || cropBitmap.scaledCropHeight+cropBitmap.scaledCropY > bmp.getHeight()) {
			Bitmap newBitmap = Bitmap.createBitmap(cropBitmap.scaledCropWidth,cropBitmap.scaledCropHeight,Config.RGB_565);

			System.out.println("CameraUtil.cropLoad precisa criar um bitmap maior. Tamanho : "+newBitmap.getWidth()+" x "+newBitmap.getHeight());

			Canvas cv = new Canvas(newBitmap);

			// realCropWidth and realCropHeight only feed the log line below; the drawing uses the
			// crop origin alone.
			int realCropWidth = cropBitmap.scaledCropWidth;
			int realCropHeight = cropBitmap.scaledCropHeight;

			// quando for menor que zero, subtrai do tamanho
			if(cropBitmap.scaledCropX < 0) {
				realCropWidth = bmp.getWidth() + cropBitmap.scaledCropX;
			}
			// quando o valor da coordenada for positiva, subtrai da largura
			else if(cropBitmap.scaledCropX >= 0) {
				realCropWidth = bmp.getWidth() - cropBitmap.scaledCropX;
			}
			if(cropBitmap.scaledCropY < 0) {
				realCropHeight = bmp.getHeight()+cropBitmap.scaledCropY;
			}
			else if(cropBitmap.scaledCropY >= 0) {
				realCropHeight = bmp.getHeight()-cropBitmap.scaledCropY;
			}

			System.out.println("CameraUtil.cropLoad crop : x,y : "+cropBitmap.scaledCropX+" ; "+cropBitmap.scaledCropY
					+" largura : "+realCropWidth+" altura : "+realCropHeight);

			// RGB_565 has no alpha channel, so the background must be painted before drawing the
			// source or the exposed edges would have no defined colour.
			cv.drawColor(Color.WHITE);

			cv.drawBitmap(bmp, (cropBitmap.scaledCropX*-1), (cropBitmap.scaledCropY*-1), null);

			return newBitmap;

		}

		// Inside the bounds, a plain subset copy of the loaded bitmap gives the crop directly.
		Bitmap newBitmap = Bitmap.createBitmap(bmp, cropBitmap.scaledCropX,cropBitmap.scaledCropY,cropBitmap.scaledCropWidth,cropBitmap.scaledCropHeight);

		System.out.println("EditionActivity.cropLoad tamanho após crop : "+newBitmap.getWidth()+" x "+newBitmap.getHeight());
		System.out.println("EditionActivity.cropLoad createBitmap : [x,y] "+cropBitmap.scaledCropX+","+cropBitmap.scaledCropY
				+" ; size : ["+cropBitmap.scaledCropWidth+","+cropBitmap.scaledCropHeight+"]");

		return newBitmap;

	}

	/**
	 * Decodes the bounds, reads the orientation from MediaStore (0 when unknown) and asks
	 * calculateSampleSize for the sampling. It then decodes the same stream again, rotating the
	 * result when the angle is not 0 and recycling the unrotated bitmap.
	 */
	public Bitmap loadStream(ContentResolver resolver,Uri photoUri,float width,float height) throws IOException,FileNotFoundException {
		InputStream istr = resolver.openInputStream(photoUri);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeStream(istr,null,options);

		float w = options.outWidth;
		float h = options.outHeight;
		float wrate = 1f;
		float hrate = 1f;
		if(w > width) {
			wrate = w / width;
		}
		if(h > height) {
			hrate = h / height;
		}
		float scaleFactor = Math.max(wrate, hrate);
		
		int orientation = getFileOrientation(resolver,photoUri);

		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inJustDecodeBounds = false;
		decodeOptions.inSampleSize = calculateSampleSize(options.outWidth,options.outHeight,width,height,orientation);
		decodeOptions.inPurgeable = true;
		// reset rewinds only streams that support it; when it throws, the stream is closed and the
		// URI is reopened so the second decode starts at the first byte.
		try {
			istr.reset();
		}
		catch (IOException e) {
			istr.close();
			istr = resolver.openInputStream(photoUri);
			System.out.println("CameraUtil.loadStream exception controlada "+e);
		}
		Bitmap bmp = BitmapFactory.decodeStream(istr,null,decodeOptions);

		// rotaciona quando a imagem tem orientacao
		if(orientation != 0) {
			Bitmap copyBmp = rotate(bmp, orientation);
			bmp.recycle();
			System.gc();
			return copyBmp;			
		}

		return bmp;	
	}

	/**
	 * Parses the string into a URI; the int box sizes are widened to float for the main overload.
	 */
	public Bitmap loadStream(ContentResolver resolver,String photoUri,int width,int height) throws IOException {
		return loadStream(resolver, Uri.parse(photoUri), width, height);
	}

	/**
	 * Picks inSampleSize as the ceiling of the larger of the two ratios, each floored at 1, so the
	 * decoded image fits inside the box. For example, 3000x2000 into 1000x1000 gives 3 and 2,
	 * hence 3. fileName is only used to reopen the data when reset fails.
	 */
	public Bitmap loadScaledDrawable(String fileName,InputStream istr,float width,float height) throws IOException{

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(istr, null, opt);

		float w = opt.outWidth;
		float h = opt.outHeight;

		float wrate = w > width ? w / width : 1f;
		float hrate = h > height ? h / height : 1f;

		double scaleFactor = Math.max(wrate, hrate);

		opt.inJustDecodeBounds = false;
		opt.inSampleSize = (int) Math.ceil(scaleFactor);
		opt.inPurgeable = true;
		try {
			istr.reset();
		} catch (IOException e) {
			istr.close();
			istr = new BufferedInputStream(new FileInputStream(fileName));
			System.out.println("CameraUtil.loadScaledDrawable() recuperando istr");
		}
		return BitmapFactory.decodeStream(istr, null, opt);
	}

	public Bitmap loadScaledAssetDrawable(Resources resource,Context context,String filePath,float width,float height) throws IOException {
		AssetManager assets = resource.getAssets();
		InputStream istr = assets.open(filePath);
		return loadScaledDrawable(filePath, istr, width, height);
	}

	/**
	 * Wraps the file in a buffered stream and passes the path along so loadScaledDrawable can
	 * reopen it by name.
	 */
	public Bitmap loadScaledFileDrawable(Context context,String filePath,float width,float height) throws IOException {
		InputStream istr = new BufferedInputStream(new FileInputStream(filePath));
		return loadScaledDrawable(filePath, istr, width, height);
	}

	/**
	 * EXTERNAL_FOLDER items are read as files from filePath; EXTERNAL_PACKAGE and every other type
	 * are read from the assets of the item's own Resources.
	 */
	public Bitmap loadScaledItem(Context context,Item item,float width,float height) throws IOException {
		if(item.getType() == Item.ItemType.EXTERNAL_PACKAGE) {
			return loadScaledAssetDrawable(item.resources, context, item.filePath, width, height);
		}
		else if(item.getType() == Item.ItemType.EXTERNAL_FOLDER) {
			return loadScaledFileDrawable(context, item.filePath, width, height);
		}
		return loadScaledAssetDrawable(item.resources, context,item.filePath, width, height);
	}

	/**
	 * The item at its full size: no box is smaller than the picture, so nothing is sampled down.
	 */
	public Bitmap loadItem(Context context,Item item) throws IOException {
		return loadScaledItem(context, item, Float.MAX_VALUE, Float.MAX_VALUE);
	}

	/**
	 * Uses the smaller ratio, so the decoded image still covers the box on at least one side. For
	 * example, 2000x1000 into 500x500 gives min(4, 2) = 2 and a 1000x500 result.
	 */
	public Bitmap loadScaledDrawable(Resources res,int id,float fitWidth,float fitHeight) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, id , opt);

		double scaleFactor =
				Math.min(opt.outWidth/fitWidth,opt.outHeight/fitHeight);

		opt.inJustDecodeBounds = false;
		opt.inSampleSize = (int) Math.ceil(scaleFactor);
		opt.inPurgeable = true;
		return BitmapFactory.decodeResource(res, id , opt);
	}

	/**
	 * Each ratio is floored at 1. reduceSize takes the smaller ratio, so the result covers the
	 * box; otherwise it takes the larger, so the result fits inside it. For 4000x3000 into
	 * 1000x1000 these give sample sizes 3 and 4.
	 */
	private Bitmap loadBitmap(String file,float fitWidth,float fitHeight,boolean reduceSize) {
		Bitmap bmp = null;
		System.out.println("CameraUtil.loadBitmap() bitmap solicitado : "+fitWidth+" x "+fitHeight);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, opt);

		float w = opt.outWidth;
		float h = opt.outHeight;

		float wrate = 1f;
		float hrate = 1f;

		if(w > fitWidth) {
			wrate = w / fitWidth;
		}
		if(h > fitHeight) {
			hrate = h / fitHeight;
		}

		double fator = reduceSize ? Math.min(wrate, hrate) : Math.max(wrate, hrate);
		
		System.out.println("CameraUtil.loadBitmap() arquivo original: "+w+" x "+h+"   escala largura : "+wrate+" escala altura : "+hrate+" scaleFator : "+fator);

		opt.inJustDecodeBounds = false;
		opt.inSampleSize = (int) Math.ceil(fator);
		bmp = BitmapFactory.decodeFile(file, opt);
		return bmp;
	}

	/**
	 * Defaults to the covering choice, which loadThumb needs before it stretches to the exact
	 * size.
	 */
	private Bitmap loadBitmap(String file,float fitWidth,float fitHeight) {
		return loadBitmap(file,fitWidth,fitHeight,true);		
	}

	public String getFilePathFromContentUri(Uri uri,ContentResolver resolver){
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = resolver.query(uri, filePathColumn, null, null, null);
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String filePath = cursor.getString(columnIndex);
		cursor.close();
		return filePath;
	}

	/**
	 * Takes the first row of the MediaStore orientation column and returns 0 when there is no row
	 * or the query throws. This differs from getOrientation, which returns -1 and accepts only
	 * exactly one row.
	 */
	public int getFileOrientation(ContentResolver resolver,Uri filePath) {
		try
		{
			String[] orientationColumn = { MediaStore.Images.Media.ORIENTATION };
			Cursor cursor = resolver.query(filePath, orientationColumn, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int orientation = cursor.getInt(0);
				cursor.close();
				return orientation;
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		catch(RuntimeException e) {
			e.printStackTrace();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Maps the EXIF rotation tags to degrees. A missing tag defaults to normal, and normal,
	 * mirrored or transposed values, as well as read errors, all give 0.
	 */
	private int getFileOrientation(String filePath) {
		ExifInterface exif;
		try
		{
			exif = new ExifInterface(filePath);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, 1);
			if(orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				return 90;
			}
			if(orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				return 180;
			}
			if(orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				return 270;
			}
		}
		catch(RuntimeException e) {
			e.printStackTrace();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * For 90 or 270 degrees the box is swapped before sampling so that it is measured against the
	 * stored, unrotated pixels. The larger-ratio choice keeps the image inside the box, and the
	 * rotation afterwards makes it upright.
	 */
	public Bitmap loadSample(String filePath,int width,int height) {
		System.out.println("CameraUtil.loadSample() solicitacao "+width+"x"+height);

		Bitmap bmp = null;
		int orientation = getFileOrientation(filePath);

		int nwidth = width;
		int nheight = height;

		if (orientation == 90 || orientation == 270) {
			bmp = loadBitmap(filePath,nheight,nwidth,false);
		}
		else{
			bmp = loadBitmap(filePath, nwidth, nheight,false);
		}

		// se a orientacao for vertical, rotaciona o bitmap
		if(orientation == 90 || orientation == 270) {
			Bitmap copyBmp = rotate(bmp, orientation);
			bmp.recycle();
			System.gc();
			bmp = copyBmp;
		}

		return bmp;
	}

	/**
	 * Decodes a bitmap that covers the box, then stretches it to exactly width by height. The
	 * aspect ratio is not kept.
	 */
	public Bitmap loadThumb(String file,int width,int height) {
		int orientation = getFileOrientation(file);
		Log.d(getClass().toString(),"orientantion : "+orientation);

		Bitmap bmp = loadBitmap(file,width,height);

		Log.d(getClass().toString(),"load thumb: "+bmp.getWidth()+" x "+bmp.getHeight());

		if(orientation == 90 || orientation == 270) {
			// Turned by the EXIF angle, as loadSample does, so the thumb shows upright.
			bmp = rotate(bmp, orientation);
		}

		// Filtering is off, so the scaling uses nearest-neighbour sampling.
		Bitmap output = Bitmap.createScaledBitmap(bmp, width, height, false);

		Log.d(getClass().toString(),"ajustando load thumb: "+output.getWidth()+" x "+output.getHeight());

		// A bitmap already of that size comes back as it is, and is then the output.
		if (output != bmp) {
			bmp.recycle();
		}
		return output;
	}

	/**
	 * Writes the bytes as given, with no decoding or re-encoding.
	 */
	public void savePicture(File file,byte[] data) throws Exception {
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		bos.write(data);
		bos.close();
		System.gc();
	}

	/**
	 * The horizontal mirror is applied first because preScale goes before the matrix, and
	 * postRotate turns the mirrored image by the angle. The result is re-encoded as a JPEG at
	 * quality 100 without filtering.
	 */
	public void rotateAndSavePicture(File file,byte[] data,int angle) throws Exception {
		Bitmap source = BitmapFactory.decodeByteArray(data, 0, data.length);
		int w = source.getWidth();
		int h = source.getHeight();

		FileOutputStream fot = new FileOutputStream(file);

		Matrix mtx = new Matrix();
		mtx.preScale(-1, 1);
		mtx.postRotate(angle);
		Bitmap bmpobj = Bitmap.createBitmap(source, 0, 0, w, h, mtx, false);
		bmpobj.compress(Bitmap.CompressFormat.JPEG,100, fot);
		fot.close();
	}

	/**
	 * Returns a mutable copy. RGB_565 drops alpha and uses 2 bytes per pixel instead of the 4 used
	 * by ARGB_8888.
	 */
	public static Bitmap cloneBitmap(Bitmap original,boolean rgb565) {
		if(rgb565) {
			return original.copy(Config.RGB_565, true);
		}
		return original.copy(Config.ARGB_8888, true);
	}

}
