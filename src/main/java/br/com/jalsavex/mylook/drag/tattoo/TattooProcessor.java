/*
 * Blends a frame bitmap onto a face bitmap as a tattoo. start snapshots the face pixels. Each
 * aplicarTattoo call copies that snapshot and draws the frame, scaled, mirrored and rotated, into
 * a padded transparent bitmap. It then places that bitmap relative to the face, passes both pixel
 * arrays to NativeFilter.tatoo and writes the result back, so repeated calls replace the tattoo
 * rather than stack it. start must run first because the blend begins from that snapshot. reset
 * puts the snapshot back and destroy drops it.
 */
package br.com.jalsavex.mylook.drag.tattoo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import br.com.jalsavex.mylook.drag.Cartoon;
import br.com.jalsavex.mylook.drag.components.Face;
import br.com.jalsavex.mylook.drag.states.AbstractCartoonState;
import br.com.jalsavex.mylook.gesture.ScaleGesture;
import br.com.jalsavex.mylook.image.ColorUtil;
import br.com.jalsavex.mylook.image.Overlay;
import br.com.jalsavex.util.filters.NativeFilter;

public class TattooProcessor {

	private double tatuagemOpacity = .5d;

	/**
	 * Row-major copy of the face bitmap taken by start; it is null before start and after destroy.
	 */
	private int[] beforeSpray = null;

	public void setTatuagemOpacity(final double tatuagemOpacity) {
		this.tatuagemOpacity = tatuagemOpacity;
	}

	public double getTatuagemOpacity() {
		return this.tatuagemOpacity;
	}

	public void start(final Face desenho) {
		final int w = desenho.getBitmap().getWidth();
		final int h = desenho.getBitmap().getHeight();
		beforeSpray = new int[w * h];
		desenho.getBitmap().getPixels(beforeSpray, 0, w, 0, 0, w, h);
	}

	public void aplicarTattoo(final Cartoon frame, final Face desenho,
			final ScaleGesture scaleGesture) {
		if (frame == null) {
			System.out.println("TattooProcessor.aplicarTattoo evitando crash");
			return;
		}
		System.out.println("TattooProcessor.aplicarTattoo tatuagemOpacity : "
				+ tatuagemOpacity);
		final AbstractCartoonState frameState = (AbstractCartoonState) frame
				.getState();
		final AbstractCartoonState desenhoState = (AbstractCartoonState) desenho
				.getState();
		// Frame size in face-bitmap pixels is the frame's scale over the face's scale: a 200x100
		// frame at scale 2 over a face at scale 1 gives 400x200.
		double actualFrameWidth = frame.getBitmap().getWidth()
				* frameState.scaleX / desenhoState.scaleX;

		double actualFrameHeight = frame.getBitmap().getHeight()
				* frameState.scaleY / desenhoState.scaleY;

		// If either side is 40 pixels or less, the scale is dropped and 20% of the frame bitmap is
		// used, so a 150x150 frame at ratio 0.25 (37.5) becomes 30x30.
		if (actualFrameWidth <= 40 || actualFrameHeight <= 40) {
			actualFrameWidth = frame.getBitmap().getWidth() * .2;

			actualFrameHeight = frame.getBitmap().getHeight() * .2;

		}

		// enlarged canvas so the rotated tattoo still fits
		final int correctionWidth = (int) Math.round(actualFrameWidth * 1.42);
		// For 400x200 this gives a 568x284 canvas, with margins realX 84 and realY 42 that center
		// the frame in it.
		final int correctionHeight = (int) Math.round(actualFrameHeight * 1.42);

		final float realX = (float) ((correctionWidth - actualFrameWidth) / 2d);
		final float realY = (float) ((correctionHeight - actualFrameHeight) / 2d);
		Bitmap fundo = Bitmap.createBitmap(correctionWidth, correctionHeight,
				Bitmap.Config.ARGB_8888);
		fundo.eraseColor(Color.TRANSPARENT);

		// amp is read only for its size, which puts the rotation pivot at the center of the
		// unpadded frame.
		Bitmap amp = Bitmap.createBitmap((int) actualFrameWidth,
				(int) actualFrameHeight, Bitmap.Config.ARGB_8888);

		Matrix matrix = new Matrix();

		if (desenhoState.flip) {
			// actualFrameWidth divided by the scale ratio is the frame bitmap's own width.
			// Together with preScale(-1, 1), this maps each x to width - x, so the mirrored image
			// covers the same area before scaling.
			matrix.preTranslate(
					(float) (actualFrameWidth / (frameState.scaleX / desenhoState.scaleX)),
					0);
			matrix.preScale(-1, 1);
		}

		matrix.postScale(frameState.scaleX / desenhoState.scaleX,
				frameState.scaleY / desenhoState.scaleY);

		if (desenhoState.flip) {
			matrix.postRotate(-frameState.rotate, amp.getWidth() / 2,
					amp.getHeight() / 2);
		} else {
			matrix.postRotate(frameState.rotate, amp.getWidth() / 2,
					amp.getHeight() / 2);
		}
		// The shift by the margins comes last, so rotation happens around the frame's own center
		// before the frame moves into the middle of the canvas.
		matrix.postTranslate(realX, realY);

		final Canvas canvas = new Canvas(fundo);
		canvas.drawBitmap(frame.getBitmap(), matrix, null);

		final int wTatoo = fundo.getWidth();
		final int hTatoo = fundo.getHeight();

		final int tattooPixels[] = new int[wTatoo * hTatoo];
		fundo.getPixels(tattooPixels, 0, wTatoo, 0, 0, wTatoo, hTatoo);

		final int pixels[];
		// The blend works on a fresh copy, which leaves beforeSpray intact for later calls and for
		// reset.
		pixels = new int[beforeSpray.length];
		System.arraycopy(beforeSpray, 0, pixels, 0, beforeSpray.length);

		// The offset of the padded tattoo in face-bitmap pixels is the position difference divided
		// by the face's scale, less the margin.
		int startX = Math.round((frameState.positionx - desenhoState.positionx)
				/ desenhoState.scaleX - realX);
		final int startY = Math.round((frameState.positiony - desenhoState.positiony)
				/ desenhoState.scaleY - realY);
		if (desenhoState.flip) {
			int x = Math
					.round((frameState.positionx - desenhoState.positionx)
					/ desenhoState.scaleX);
			// For a flipped face, the horizontal offset is measured from the face bitmap's right
			// edge, still allowing for the margin and the padded width.
			startX = (int) (desenho.getBitmap().getWidth() - (x - realX)) - correctionWidth;
		}
		final int wLimit = desenho.getBitmap().getWidth();

		NativeFilter.tatoo(tatuagemOpacity, startX, startY, fundo.getWidth(),
				fundo.getHeight(), wLimit, pixels.length, pixels,
				fundo.getWidth(), tattooPixels.length, tattooPixels);

		desenho.getBitmap().setPixels(pixels, 0, desenho.getBitmap().getWidth(),
				0, 0, desenho.getBitmap().getWidth(),
				desenho.getBitmap().getHeight());
	}

	private void nativeExecuteTattoo(final int[] tatuagem,
			final int[] destino, final int atX, final int atY,
			final int wLimit, final int hTatoo, final int wTatoo) {
		final long t1 = System.currentTimeMillis();
		int atualC = 0;
		for (int py = 0; py < hTatoo; py++) {
			for (int px = 0; px < wTatoo; px++) {
				final int pos = ColorUtil.getPosition(px + atX, py + atY, wLimit);
				final int atual = ColorUtil.getPosition(px, py, wTatoo);
				// Indices outside either array are skipped, so out-of-range positions never throw.
				if (atual >= 0 && atual < tatuagem.length && pos >= 0
						&& pos < destino.length) {
					final int rgbTattoo = tatuagem[atual];
					final int rgbPhoto = destino[pos];
					final int alphaValue = ColorUtil.getAlpha(rgbTattoo);
					// Transparent tattoo pixels leave the photo unchanged. Other pixels are
					// multiplied in at the global opacity scaled by their alpha: alpha 255 at
					// opacity 0.5 gives 0.5.
					if (alphaValue != 0) {
						final double a = alphaValue / 255d;
						final double pixelOpacity = tatuagemOpacity * a;
						final int blendedPixel = Overlay.overlay(rgbTattoo, rgbPhoto,
								pixelOpacity, Overlay.OVERLAY_MODE_MULTIPLY);
						if (atualC < 20) {
							System.out
									.printf("java_tatoo [ %d ] = %d a : %f ; alpha %d ; pixelOpacity %f ; rgbPhoto %d , rgbTattoo %d\n",
											atualC, rgbPhoto, a, alphaValue,
											pixelOpacity, rgbPhoto, rgbTattoo);
						}
						destino[pos] = blendedPixel;
						atualC++;
					}
				}
			}
		}
		System.out.println("PhotoView.commitAction PIXELS PINTADOS : " + atualC
				+ " ; tempo para tatuagem : "
				+ (System.currentTimeMillis() - t1));
	}

	public void reset(final Face desenho) {
		if (desenho != null && desenho.getBitmap() != null) {
			// Without a snapshot, reset only logs and leaves the bitmap as it is.
			if (beforeSpray != null) {
				final int w = desenho.getBitmap().getWidth();
				final int h = desenho.getBitmap().getHeight();
				desenho.getBitmap().setPixels(beforeSpray, 0, w, 0, 0, w, h);
			} else {
				System.out
						.println("SprayProcessor.reset evitando crash withSpray == null ou beforeSpray == null");
			}
		} else {
			System.out
					.println("SprayProcessor.reset rosto == null ou rosto.getBitmap == null");
		}

	}

	public void destroy() {
		beforeSpray = null;
	}
}
