package br.com.jalsavex.mylook.componentes;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import br.com.jalsavex.mylook.camera.CameraUtil;
import br.com.jalsavex.mylook.plugins.PluginLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Origem de uma imagem (arquivo, id do MediaStore, Uri, asset local, asset do pacote extra ou
 * bitmap em memoria), para que a camada possa ser decodificada de novo apos ser recriada.
 * O Uri nao e serializavel: fica num campo transient e cada tela o seta de novo com setUri.
 */
public class BitmapData implements Serializable, Parcelable {

	private static final long serialVersionUID = 1L;

	public enum FILETYPE {
		ASSET,
		EXTRA_ASSET,
		PURE_BITMAP
	}

	/** Caminho do arquivo, ou do asset quando fileType e ASSET ou EXTRA_ASSET. */
	private String filePath;
	private Long mediaId;
	private transient Uri uri;
	private FILETYPE fileType;

	private transient Bitmap bitmap;
	/** Pixels do PURE_BITMAP em PNG, preenchidos quando o objeto e gravado. */
	private byte[] pngData;

	/** Tamanho maximo pedido; 0 quer dizer sem reducao. */
	private int width;
	private int height;

	/** Imagem do rosto: RGB_565 com largura par, exigido pelo FaceDetector. */
	private boolean rosto = false;

	public BitmapData(File file) {
		this.filePath = file.getAbsolutePath();
	}

	public BitmapData(Long id) {
		this.mediaId = id;
	}

	public BitmapData(Uri uri) {
		this.uri = uri;
	}

	public BitmapData(String assetPath, FILETYPE type) {
		this.filePath = assetPath;
		this.fileType = type;
	}

	public BitmapData(Bitmap bitmap, FILETYPE type) {
		this.bitmap = bitmap;
		this.fileType = type;
	}

	public void setSize(int w, int h) {
		this.width = w;
		this.height = h;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public void setRosto(boolean rosto) {
		this.rosto = rosto;
	}

	public Bitmap loadBitmap(Context context) throws IOException {
		return loadBitmap(context, width, height);
	}

	/**
	 * Sempre retorna um bitmap novo e mutavel: ARGB_8888, ou RGB_565 com largura par para o rosto.
	 */
	public Bitmap loadBitmap(Context context, int reqW, int reqH) throws IOException {
		// A size of 0 or less means no limit on that side, e.g. setSize(0, 800) limits only the
		// height.
		float w = reqW > 0 ? reqW : Integer.MAX_VALUE;
		float h = reqH > 0 ? reqH : Integer.MAX_VALUE;
		CameraUtil util = new CameraUtil();
		Bitmap bmp;

		// Sources are tried in this order: PURE_BITMAP, the two asset types, filePath, then
		// mediaId or uri.
		if (fileType == FILETYPE.PURE_BITMAP) {
			// After deserialization only the PNG bytes exist, so the bitmap is decoded from them
			// once and then kept.
			if (bitmap == null && pngData != null) {
				bitmap = BitmapFactory.decodeByteArray(pngData, 0, pngData.length);
			}
			bmp = bitmap;
		} else if (fileType == FILETYPE.ASSET || fileType == FILETYPE.EXTRA_ASSET) {
			Resources res = fileType == FILETYPE.ASSET ? PluginLoader.getLocalAsset(context) : PluginLoader.getExternalAsset(context);
			bmp = util.loadScaledAssetDrawable(res, context, filePath, w, h);
		} else if (filePath != null) {
			// loadSample honours the EXIF orientation of the file
			bmp = util.loadSample(filePath, (int) w, (int) h);
		} else {
			// A MediaStore id takes precedence over the uri.
			Uri source = mediaId != null ? ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId) : uri;
			// loadStream rotates by the orientation the MediaStore reports
			bmp = util.loadStream(context.getContentResolver(), source, w, h);
		}

		// Any branch can yield null, e.g. a PURE_BITMAP with neither bitmap nor PNG bytes; this
		// turns that into an IOException.
		if (bmp == null) {
			throw new IOException("BitmapData.loadBitmap nao foi possivel decodificar " + this);
		}
		System.out.println("BitmapData.loadBitmap " + bmp.getWidth() + " x " + bmp.getHeight() + " rosto : " + rosto);

		if (rosto) {
			// An odd width loses its last column, e.g. 641 x 480 becomes 640 x 480.
			if (bmp.getWidth() % 2 != 0) {
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() - 1, bmp.getHeight());
			}
			return bmp.copy(Bitmap.Config.RGB_565, true);
		}
		// a copy, because layers recycle and overwrite the bitmap they receive
		return bmp.copy(Bitmap.Config.ARGB_8888, true);
	}

	private void storePixels() {
		// Encodes only once: PNG at quality 100 is lossless, and pngData, once set, is reused by
		// every later write.
		if (fileType == FILETYPE.PURE_BITMAP && pngData == null && bitmap != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			pngData = bos.toByteArray();
		}
	}

	/**
	 * bitmap is transient, so its PNG bytes must be filled in before the default fields are
	 * written.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		storePixels();
		out.defaultWriteObject();
	}

	/**
	 * Reads exactly in the order writeToParcel writes; both methods must change together.
	 */
	protected BitmapData(Parcel in) {
		filePath = in.readString();
		mediaId = (Long) in.readValue(Long.class.getClassLoader());
		uri = in.readParcelable(Uri.class.getClassLoader());
		String type = in.readString();
		// The enum travels by name; a null type is written as null and read back as null.
		fileType = type != null ? FILETYPE.valueOf(type) : null;
		pngData = in.createByteArray();
		width = in.readInt();
		height = in.readInt();
		rosto = in.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// As with Serializable, only the PNG bytes of a PURE_BITMAP are parceled, never the Bitmap
		// itself.
		storePixels();
		dest.writeString(filePath);
		dest.writeValue(mediaId);
		dest.writeParcelable(uri, flags);
		dest.writeString(fileType != null ? fileType.name() : null);
		dest.writeByteArray(pngData);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(rosto ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<BitmapData> CREATOR = new Creator<BitmapData>() {
		@Override
		public BitmapData createFromParcel(Parcel in) {
			return new BitmapData(in);
		}

		@Override
		public BitmapData[] newArray(int size) {
			return new BitmapData[size];
		}
	};

	@Override
	public String toString() {
		return "BitmapData{" +
				"filePath='" + filePath + '\'' +
				", mediaId=" + mediaId +
				", uri=" + uri +
				", fileType=" + fileType +
				", size=" + width + "x" + height +
				", rosto=" + rosto +
				'}';
	}
}
