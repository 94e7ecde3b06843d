/*
 * Paints a skin texture onto a face bitmap as a finger drags, and native filters do the per-pixel
 * work. sprayStart copies the face pixels into withSpray and makes sure beforeSpray exists. From
 * the fifth ACTION_MOVE on, each move is mapped from screen to bitmap coordinates and joined to
 * the previous point with Bresenham. Every point on that line then gets a native apply or erase on
 * withSpray, which is written back to the bitmap. sprayStop drops withSpray, so painting and reset
 * do nothing until the next start.
 */
package br.com.jalsavex.mylook.drag.spray;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import br.com.jalsavex.mylook.drag.components.Face;
import br.com.jalsavex.mylook.drag.states.AbstractCartoonState;
import br.com.jalsavex.mylook.effects.Bresenham;
import br.com.jalsavex.mylook.gesture.ScaleGesture;
import br.com.jalsavex.mylook.image.Overlay;
import br.com.jalsavex.util.filters.NativeFilter;

import java.util.List;

/**
 * Processamento do spray de pele e dos eventos de toque.
 * 
 * 
 */
public class SkinProcessor implements IFSpray {

	/** Textura. */
	private int[] textureData = null;

	/** Largura da textura */
	private int textureW;
	/** Altura da textura */
	private int textureH;

	/**
	 * executePaint erases in ERASE mode and applies texture in any other mode.
	 */
	private MODE mode = MODE.DRAW;
	/**
	 * Starts at SIZE3, matching radius 0.05, which is setRadiusSize's SIZE3 value.
	 */
	private RADIUS radiusSize = RADIUS.SIZE3;
	/**
	 * Passed only to skinApply; erasing ignores it.
	 */
	private double opacity = 0.4;
	private int drawMode = Overlay.OVERLAY_MODE_NORMAL;
	/**
	 * Static, so a color set through one instance is seen by all of them; only skinErase receives
	 * it.
	 */
	private static int sprayColor = 0xFF04FF00;
	/**
	 * A fraction of the bitmap's shorter side, not a pixel count.
	 */
	private float radius = 0.05f;
	private boolean sprayStarted = false;
	/**
	 * This class only allocates this zero-filled buffer and hands it to the native calls along
	 * with withSpray.
	 */
	private int[] beforeSpray = null;
	/**
	 * The working copy of the face pixels during a session; null before sprayStart and after
	 * sprayStop or destroy.
	 */
	private int[] withSpray = null;

	/**
	 * A null texture is ignored and leaves the previous one in place. If no texture was ever set,
	 * skinApply gets null data and a 0 x 0 size.
	 */
	public void setTexture(Bitmap texture) {
		if (texture != null) {
			System.out.println("SkinProcessor.setTexture bmp : " + texture.getWidth() + " x " + texture.getHeight());
			this.textureW = texture.getWidth();
			this.textureH = texture.getHeight();
			this.textureData = new int[this.textureW * this.textureH];
			texture.getPixels(this.textureData, 0, this.textureW, 0, 0, this.textureW, this.textureH);
		}
	}

	public SkinProcessor() {
	}

	@Override
	public MODE getMode() {
		return mode;
	}

	@Override
	public RADIUS getRadiusSize() {
		return radiusSize;
	}

	/**
	 * The bitmap's shorter side times radius gives the brush in pixels at zoom 1, so SIZE3 on an
	 * 800x600 face gives 0.05 * 600 = 30. A null size throws in the switch.
	 */
	@Override
	public void setRadiusSize(RADIUS size) {
		this.radiusSize = size;

		switch (size) {
		case SIZE1:
			radius = 0.01f;
			break;
		case SIZE2:
			radius = 0.025f;
			break;
		case SIZE3:
			radius = 0.05f;
			break;
		case SIZE4:
			radius = 0.075f;
			break;
		case SIZE5:
			radius = 0.1f;
			break;
		}
		System.out.println("SkinProcessor.setRadiusSize() radius : " + radius);
	}

	@Override
	public void setMode(MODE mode) {
		this.mode = mode;
	}

	/**
	 * sprayStart calls this only while beforeSpray is null, so if the face changes size later the
	 * old length stays until this is called again.
	 */
	@Override
	public void updateFace(Face rosto) {
		System.out.println("SkinProcessor.updateFace()");
		// New Java arrays are zero-filled; the bitmap is not copied here. The size comes from the
		// bitmap given on every call.
		beforeSpray = new int[rosto.getBitmap().getWidth()
				* rosto.getBitmap().getHeight()];
	}

	@Override
	public void sprayStart(Face rosto) {
		System.out.println("SkinProcessor.sprayStart()");
		sprayStarted = true;
		int width = rosto.getBitmap().getWidth();
		int height = rosto.getBitmap().getHeight();

		// After destroy, beforeSpray is null again and gets reallocated here.
		if (beforeSpray == null) { // 1a. vez.
			updateFace(rosto);
		}

		withSpray = new int[width * height];
		rosto.getBitmap().getPixels(withSpray, 0, width, 0, 0, width, height);

		// Every start resets the brush to SIZE3 and overrides any size chosen earlier.
		setRadiusSize(RADIUS.SIZE3);
	}

	@Override
	public void sprayStop() {
		sprayStarted = false;
		withSpray = null;
	}

	private float lastTouchX = 0f;
	private float lastTouchY = 0f;

	/**
	 * Euclidean distance between the first two pointers, for example (0,0) and (3,4) give 5; the
	 * event needs at least two pointers.
	 */
	private double distanciaEntreDedos(MotionEvent event) {
		return Math.sqrt(Math.pow(event.getX(1) - event.getX(0), 2) + Math.pow(event.getY(1) - event.getY(0), 2));
	}

	/**
	 * Moves the point into the state's frame, then rotates it back by -rotate around the centre of
	 * the current size. Mirroring about the origin gives -x, so the width is added back and x
	 * becomes width - x: with a width of 100, x 30 becomes 70.
	 */
	private PointF getTouchPoint(float x, float y, AbstractCartoonState state) {
		// transformar a posicao do toque em relacao ao state

		Matrix matrix = new Matrix();
		float cy = state.alturaAtual / 2f;
		float cx = state.larguraAtual / 2f;
		matrix.setRotate(-state.rotate, cx, cy);

		if (state.flip) {
			matrix.postScale(-1, 1);
		}

		float[] pts = new float[] { x - state.positionx, y - state.positiony };
		matrix.mapPoints(pts);

		if (state.flip) {
			pts[0] += state.larguraAtual;
		}

		return new PointF(pts[0], pts[1]);
	}

	/**
	 * Counts the ignored leading moves; it is reset on UP and DOWN, so each stroke skips its first
	 * four moves again.
	 */
	private int moveCount = 0;
	private boolean firstEvent = true;

	@Override
	public boolean onTouchEvent(Face rosto, MotionEvent event, View view, ScaleGesture scale) {

		// Secondary-pointer down and up actions carry pointer bits, so they match neither branch
		// and do not reset the stroke.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (moveCount <= 3) {
				// ignora os primeiros eventos de movimento
				moveCount++;
			} else {
				executePaint(event, rosto, scale);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN) {
			System.out.println("SkinProcessor.onTouchEvent " + event.getAction());
			lastTouchX = 0;
			lastTouchY = 0;
			moveCount = 0;
		}

		// Returns false for every action.
		return false;
	}

	/** Converte a posicao do ponto, considerando TODO, desde a escala da tela,
	 * translacao, desenquadramento do carton, rotacao/flip do carton, e
	 * descalonamento do carton por fim...
	 */
	private PointF convertScaledPoint(float x, float y, ScaleGesture scale, AbstractCartoonState cartonState) {
		// ajusta do scaling
		float scaleFactor = scale.getTotalScaleFactor();
		PointF focalPoint = scale.getTranslatePoint();
		// Undoes screen zoom and pan: with a touch at x 500, focal x 100 and zoom 2, this gives
		// 200.
		float px = (x - focalPoint.x) / scaleFactor;
		float py = (y - focalPoint.y) / scaleFactor;

		PointF ponto = getTouchPoint(px, py, cartonState);
		// Dividing by the state's scale turns state-sized coordinates back into bitmap pixels, so
		// 200 at scaleX 2 becomes 100.
		ponto.x /= cartonState.scaleX;
		ponto.y /= cartonState.scaleY;
		return ponto;
	}

	private void executePaint(MotionEvent event, Face face, ScaleGesture scale) {
		int largura = face.getBitmap().getWidth();
		int altura = face.getBitmap().getHeight();
		// The radius is divided by zoom, so the brush covers fewer bitmap pixels as the user zooms
		// in: 0.05 on a 600-pixel side at zoom 2 gives 15, which is truncated to int for the
		// native calls.
		float scaleFactor = scale.getTotalScaleFactor();

		// ajusta o raio no scaling
		float raio = radius * Math.min(largura, altura) / scaleFactor;

		// Raw screen coordinates are stored as the last touch and converted again on the next
		// event, so both ends of a segment use the current zoom and state.
		float x = event.getX();
		float y = event.getY();

		// The first painting event after a reset only records its point. A previous touch with x
		// or y exactly 0 also counts as no previous touch.
		if (lastTouchX != 0f && lastTouchY != 0f) {
			AbstractCartoonState state = (AbstractCartoonState) face.getState();
			PointF atual = convertScaledPoint(x, y, scale, state);
			PointF anterior = convertScaledPoint(lastTouchX, lastTouchY, scale, state);

			// Step 1. Calcula Pontos entre a última posição e a atual empregando
			// algoritimo de Bresenham
			List<PointF> pontos = Bresenham.BresenhamAlgorithm((int) atual.x, (int) atual.y, (int) anterior.x,
					(int) anterior.y);

			// Outside a session nothing is painted, but the point is still recorded below.
			if (withSpray != null && beforeSpray != null) {
				// Each Bresenham point gets a full dab, so neighbouring dabs overlap along the
				// segment from the current point back to the previous one.
				for (PointF ponto : pontos) {
					int px = (int) ponto.x;
					int py = (int) ponto.y;
					if (mode == MODE.ERASE) {
						NativeFilter.skinErase(largura, altura, withSpray, beforeSpray, withSpray.length, px, py,
								(int) raio, sprayColor);
					} else {
						NativeFilter.skinApply(largura, altura, withSpray, beforeSpray, withSpray.length, px, py,
								(int) raio, drawMode, opacity, textureW, textureH, textureData);
					}
				}
				// The whole buffer is written back once per move, after all its dabs.
				face.getBitmap().setPixels(withSpray, 0, largura, 0, 0, largura, altura);
			}
		}

		// Armazena posicao atual
		lastTouchX = x;
		lastTouchY = y;

	}

	@Override
	public boolean isSprayStarted() {
		return sprayStarted;
	}

	@Override
	public void setColor(int color) {
		System.out.println("SkinProcessor.setColor() " + color);
		SkinProcessor.sprayColor = color;
	}

	@Override
	public void setDrawMode(int drawMode) {
		this.drawMode = drawMode;
	}

	@Override
	public void setOpacity(double opacity) {
		this.opacity = opacity;
	}

	@Override
	public int getColor() {
		return sprayColor;
	}

	@Override
	public void destroy() {
		withSpray = null;
		beforeSpray = null;
	}

	@Override
	public void reset(Face rosto) {
		if (rosto == null || rosto.getBitmap() == null) {
			System.out.println("SkinProcessor.reset rosto == null ou rosto.getBitmap == null");
			return;
		}

		if (withSpray == null || beforeSpray == null) {
			System.out.println("SkinProcessor.reset evitando crash withSpray == null ou beforeSpray == null");
			return;
		}

		int width = rosto.getBitmap().getWidth();
		int height = rosto.getBitmap().getHeight();

		// skinReset receives both buffers and withSpray's length, and the result in withSpray is
		// then copied to the bitmap.
		NativeFilter.skinReset(withSpray, beforeSpray, withSpray.length);
		rosto.getBitmap().setPixels(withSpray, 0, width, 0, 0, width, height);
	}

	@Override
	public double getOpacity() {
		return opacity;
	}

}
