/*
 * Loads the native Effects library once, when the class is initialized, and exposes its image
 * routines as static native methods that work on packed ARGB pixel arrays. The loaded flag records
 * whether loading worked; renderWrap and check read it, and the other native methods run without
 * that guard. apply(Bitmap, ...) copies the bitmap into an int array, picks a native routine from
 * the effect's id, color or drawable, and writes the array back into the same bitmap.
 */
package br.com.jalsavex.util.filters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

public class NativeFilter {

	/**
	 * Set only after loadLibrary returns normally; any caught failure leaves it false.
	 */
	private static boolean loaded = false;

	static {
		// Catching UnsatisfiedLinkError stops a missing library from failing class initialization,
		// so check() can report false instead.
		try {
			System.loadLibrary("Effects");
			loaded = true;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}
	}

	public static native void sprayErase(int w, int h, int[] bitmap,
			int[] overlay, int size, int x, int y, int r,
			int color);

	public static native void sprayApply(int w, int h, int[] bitmap,
			int[] overlay, int size, int x, int y, int r,
			int color, double opacity);

	public static native void sprayReset(int[] bitmap, int[] overlay, int size);

	public static native void skinErase(int w, int h, int[] bitmap,
			int[] overlay, int size, int x, int y, int r,
			int color);

	public static native void skinApply(int w, int h, int[] bitmap,
			int[] overlay, int size, int x, int y, int r,
			int mode, double opacity, int texW, int texH,
			int[] texture);

	public static native void skinReset(int[] bitmap, int[] overlay, int size);

	public static native void apply(int[] pixels, int w, int h, int size,
			int type);

	public static native void alphaFill(int w, int h, int[] pixels, int len,
			int x0, int y0, int x1, int y1, int radius);

	public static native void mapBitmap(Bitmap bitmap, int w, int h, int bg,
			Rect mapRect);

	public static native void vintage(int w, int h, int[] pixels, int color);

	public static native void shineColor(int w, int h, int[] pixels, int color);

	public static native void sugarColor(int w, int h, int[] pixels, int color);

	public static native int GIFAddFrame(int[] pixels, int w, int h,
			byte[] buffer, byte[] temp_r);

	public static native void patternFill(int w, int h, int[] pixels, int patternW,
			int patternH, int[] patternPixels, int id);

	public static native void tatoo(double opacity, int atX, int atY, int wTatoo, int hTatoo,
			int wLimit, int faceLen, int[] face, int tStride, int tatLen, int[] tattoo);

	public static native void applyWithParams(int[] pixels, int w, int h,
			int size, int id, double param1, double param2, double param3,
			int param4, int param5, int param6);

	private static native void renderPunch(int xOffset, int yOffset, int radius, double gamma, 
			int xmin, int xmax, int ymin, int ymax, int radius2, int xInicial, int yInicial, int altura, 
			int largura,int[] srcArray,int[] dstArray, int srcWidth,int srcHeight, int tamanhoSrcArray);
	
	/**
	 * Fails with a checked exception before the native call when the library is absent, rather
	 * than with an UnsatisfiedLinkError from renderPunch.
	 */
	public static void renderWrap(int xOffset, int yOffset, int radius, double gamma, int xmin, int xmax, int ymin, int ymax, int radius2, int xInicial, int yInicial, int altura, int largura,int[] srcArray,int[] dstArray, int srcWidth,int srcHeight, int tamanhoSrcArray) throws Exception{
		if(!loaded){
			throw new Exception("Effects library not loaded");
		}
		renderPunch(xOffset, yOffset, radius, gamma, xmin, xmax, ymin, ymax, radius2, xInicial, yInicial, altura, largura, srcArray, dstArray, srcWidth, srcHeight, tamanhoSrcArray);
		
	}
	
	public static void apply(Bitmap bitmap, EFFECT type, Resources resources) {

		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();

		// RESET leaves the bitmap untouched.
		if (type != EFFECT.RESET) {
			final int size = w * h;
			int pixels[] = new int[size];
			// With stride w, rows are read back to back, so a 100 x 50 bitmap fills 5000 ints.
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

			// Branches compare ids, not constants, so any constant with a matching id takes the
			// same path.
			if (type.getId() == EFFECT.DRAMATIC_BLACK_WHITE.getId()) {
				// Params as follows
				// 1st: contrast (0.0 - 1.0)
				// 2nd unused
				// 3rd unused
				// 4th: Mixing r
				// 5th: Mixing g
				// 6th: Mixing b
				applyWithParams(pixels, w, h, size, type.getId(), 0.15, 0,
						0, 0, 0, 0);
			} else if (type.getId() == EFFECT.BLACK_WHITE_COLOR_MIX.getId()) {

				// Params as follows
				// 1st: contrast (0.0 - 1.0)
				// 2nd: red and yellow percentage(-2 = +200% and 2 =
				// 0%)
				// 3rd: alfa strength of red and yellow conversion
				// 4th: Mixing r
				// 5th: Mixing g
				// 6th: Mixing b

				applyWithParams(pixels, w, h, size, type.getId(), 0.15,
						-0.2, 0, 0, 0xf6b331, 0);
			} else if (type.getEffectColor() != null) {

				// Color entries are routed by id: BLUE_LAGOON has the sugar id 19, so it reaches
				// sugarColor with 0x03a9f4. COLOR_SUGAR itself has no color unless one is set on
				// it, so it goes to the generic apply below.
				if (type.getId() == EFFECT.COLOR_SHINE.getId()) {
					NativeFilter.shineColor(w, h, pixels, type.getEffectColor());
				} else if (type.getId() == EFFECT.COLOR_VINTAGE.getId()) {
					NativeFilter.vintage(w, h, pixels, type.getEffectColor());
				} else if (type.getId() == EFFECT.COLOR_SUGAR.getId()) {
					NativeFilter.sugarColor(w, h, pixels, type.getEffectColor());
				} else {
					// When a color is set but the id matches none of the three, the pixels are
					// written back unchanged.
					System.out
							.println("NativeFilter.apply ERRO nenhum efeito foi aplicado");
				}

			} else if (type.getDrawable() != null) {
				// The drawable resource is decoded, and its whole pixel grid is copied out for
				// patternFill.
				Bitmap pattern = BitmapFactory.decodeResource(resources,
						type.getDrawable());

				final int pattern_size = pattern.getWidth()
						* pattern.getHeight();
				int[] pattern_pixels = new int[pattern_size];
				pattern.getPixels(pattern_pixels, 0, pattern.getWidth(), 0,
						0, pattern.getWidth(), pattern.getHeight());

				NativeFilter.patternFill(w, h, pixels, pattern.getWidth(),
						pattern.getHeight(), pattern_pixels, type.getId());
			} else {
				// Effects with neither a color nor a drawable go to the generic native routine
				// keyed by id.
				NativeFilter.apply(pixels, w, h, size, type.getId());
			}

			// Writing back needs a mutable bitmap; Bitmap.setPixels throws IllegalStateException
			// otherwise.
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		}
	}



	public static boolean check() {
		return loaded;
	}

	/**
	 * Passes the enum's id straight to the native routine, without the loaded check or the color,
	 * drawable and parameter branches of the Bitmap overload.
	 */
	public static void apply(int[] pixels, int w, int h,
			int size, EFFECT type) {

		apply(pixels, w, h, size, type.getId());
	}
}
