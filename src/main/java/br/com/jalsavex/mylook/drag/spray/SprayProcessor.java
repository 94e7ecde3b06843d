/*
 * Sprays paint onto a face bitmap from touch moves. sprayStart copies the bitmap's pixels into
 * withSpray. onTouchEvent filters MotionEvents and passes later moves to executePaint, which maps
 * screen points into bitmap pixels, walks a Bresenham line from the previous point, lets
 * NativeFilter paint or erase each point using beforeSpray, and writes withSpray back. The pixel
 * arrays, last touch point and move count persist across calls, so sprayStart must run before
 * painting, while sprayStop and destroy release the buffers.
 */
package br.com.jalsavex.mylook.drag.spray;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import br.com.jalsavex.mylook.drag.components.Face;
import br.com.jalsavex.mylook.drag.states.AbstractCartoonState;
import br.com.jalsavex.mylook.effects.Bresenham;
import br.com.jalsavex.mylook.gesture.ScaleGesture;
import br.com.jalsavex.util.filters.NativeFilter;

public class SprayProcessor implements  IFSpray {

	/**
	 * Static, so one colour is shared by every instance and setColor changes it for all of them.
	 */
	private static int sprayColor = 0xff04ff00;

	private MODE mode = MODE.DRAW;

	private RADIUS radiusSize = RADIUS.SIZE3;

	/**
	 * Fraction of the bitmap's shorter side, which executePaint turns into pixels.
	 */
	private float radius = 0.05f;

	private float sprayOpacity = 0.35f;

	private boolean sprayStarted = false;

	private int[] beforeSpray = null;

	private int[] withSpray = null;

	private boolean firstEvent = true;

	private float lastTouchX = 0;
	private float lastTouchY = 0;

	private int moveCount = 0;

	@Override
	public MODE getMode() {
		return mode;
	}



	@Override
	public RADIUS getRadiusSize() {
		return radiusSize;
	}

	@Override
	public void setRadiusSize(RADIUS radiusSize) {
		this.radiusSize = radiusSize;
		// For a 400x600 bitmap SIZE5 gives 0.1 * 400 = 40 pixels before zoom. An unmatched value
		// keeps the old radius while radiusSize still changes.
		switch (radiusSize) {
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
		default:
			break;
		}
	}

	@Override
	public void setMode(MODE mode) {
		this.mode = mode;
	}

	@Override
	public void updateFace(Face rosto) {
		System.out.println("SprayProcessor.updateFace()");
	
		// Sized for the face given, so a face of a different size gets an array of its own size.
		beforeSpray = new int[rosto
				.getBitmap().getWidth()
				* rosto.getBitmap().getHeight()];

	}
	
	@Override
	public void sprayStart(Face rosto) {
		System.out.println("SprayProcessor.sprayStart()");
		sprayStarted = true;
		int width = rosto.getBitmap().getWidth();
		int height = rosto.getBitmap().getHeight();
		if(beforeSpray == null) {
			updateFace(rosto);			
		}
		withSpray = new int[width * height];
		rosto.getBitmap().getPixels(withSpray, 0,
				width, 0, 0, width, height);
		// Each start resets the brush to SIZE3, overriding any size chosen earlier.
		this.setRadiusSize(RADIUS.SIZE3);
	}

	@Override
	public void sprayStop() {
		sprayStarted = false;
		withSpray = null;
	}

	private double distanciaEntreDedos(MotionEvent event) {
		double dx = event.getX(1) - event.getX(0);
		double dy = event.getY(1) - event.getY(0);
		return Math.sqrt(dx * dx + dy * dy);
	}

	private PointF getTouchPoint(
			float x, 
			float y, 
			AbstractCartoonState estado
			) {

		Matrix mtx = new Matrix();
		float alturaMeio = estado.alturaAtual / 2;
		float larguraMeio = estado.larguraAtual / 2;
		float posicionx = estado.positionx;

		float posiciony = estado.positiony;

		// Undoes the layer transform: remove its position, then rotate by the negative angle about
		// the layer's centre.
		mtx.setRotate(
				-(estado.rotate), 
				larguraMeio, 
				alturaMeio);

		if(estado.flip) {
			mtx.postScale(-1, 1);
		}

		float[] pointsPos = new float[] { x - posicionx, y - posiciony };

		mtx.mapPoints(pointsPos);

		if(estado.flip) {
			// postScale(-1, 1) mirrors about x = 0, so the width is added back: with width 100, an
			// offset of 30 becomes -30 + 100 = 70.
			pointsPos[0] += estado.larguraAtual; 
		}

		return new PointF(pointsPos[0], pointsPos[1]);

	}

	@Override
	public boolean onTouchEvent(Face rosto, MotionEvent event, View view, ScaleGesture scaleGesture) {

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Moves one to four only count. The fifth reaches executePaint, which just records the
			// point, so paint starts on the sixth. Other actions change no state.
			if(moveCount <= 3) {
				moveCount++;
			} else {
				executePaint(event, rosto, scaleGesture);			
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP
				||
				event.getAction() == MotionEvent.ACTION_DOWN
				) {

			System.out.println("SprayProcessor.onTouchEvent " + event.getAction());
			// Zero means no previous point, so a new stroke never joins the last one. A touch
			// exactly at x or y zero is read the same way.
			lastTouchX = 0;
			lastTouchY = 0;
			this.moveCount = 0;

			return false;
		}


		return false;
	}

	private PointF convertScaledPoint(
			float x, 
			float y, 
			ScaleGesture scaleGesture,
			AbstractCartoonState estado
			) {
		float totalScaleFactor = scaleGesture.getTotalScaleFactor();
		PointF translatePoint = scaleGesture.getTranslatePoint();
		// Zoom is undone first: with translate 50 and total scale 2, x = 250 becomes 100 before
		// the layer transform, and layer scale is removed last.
		PointF scaledPoint = getTouchPoint(
				(x - translatePoint.x) / totalScaleFactor,
				(y - translatePoint.y) / totalScaleFactor,
				estado
				);
		
		scaledPoint.x /= estado.scaleX;
		scaledPoint.y /= estado.scaleY;
		return scaledPoint;
	}

	private void executePaint(MotionEvent event, Face rosto, ScaleGesture scaleGesture) {
		int width = rosto.getBitmap().getWidth();
		int height = rosto.getBitmap().getHeight();
		float totalScaleFactor = scaleGesture.getTotalScaleFactor();
		// Divided by zoom so the brush keeps its on-screen size: 0.05 * 400 / 2 = 10 pixels.
		float r = radius * Math.min(width, height) / totalScaleFactor;
		float x = event.getX();
		float y = event.getY();
		// paints only once a previous touch point is known
		if(lastTouchX != 0 && lastTouchY != 0) {

			AbstractCartoonState estado = (AbstractCartoonState) rosto.getState();

			PointF currentPoint = convertScaledPoint(x, y, scaleGesture, estado);
			PointF lastPoint = convertScaledPoint(lastTouchX, lastTouchY, scaleGesture, estado);

			// Fills the gap between the two moves so a fast swipe paints a continuous line.
			java.util.List<PointF> pontos = Bresenham.BresenhamAlgorithm(
					(int)currentPoint.x, (int)currentPoint.y, (int)lastPoint.x, (int)lastPoint.y);

			for(PointF p : pontos) {

				// withSpray must exist here, so painting needs sprayStart after any sprayStop or
				// destroy.
				if (mode == MODE.ERASE) {

					NativeFilter.sprayErase(width, height,
							withSpray, beforeSpray,
							withSpray.length,
							(int)p.x, (int)p.y, 
							(int)r, 
							sprayColor);

				} else {

					NativeFilter.sprayApply(width, height,
							withSpray, beforeSpray,
							withSpray.length,
							(int)p.x, (int)p.y, 
							(int)r, 
							sprayColor, sprayOpacity);

				}

			}

			rosto.getBitmap().setPixels(withSpray, 0,
					width, 0, 0, width, height);

		}

		lastTouchX = x;
		lastTouchY = y;

	}

	@Override
	public boolean isSprayStarted() {
		return sprayStarted;
	}

	@Override
	public void setOpacity(double opacity) {
	}



	@Override
	public void setColor(int color) {
		System.out.println("SprayProcessor.setColor() " + color);
		SprayProcessor.sprayColor = color;
	}



	@Override
	public double getOpacity() {
		return sprayOpacity;
	}



	@Override
	public int getColor() {
		return SprayProcessor.sprayColor;
	}



	@Override
	public void destroy() {
		withSpray = null;
		beforeSpray = null;
	}



	@Override
	public void setDrawMode(int drawMode) {
		
	}



	@Override
	public void reset(Face rosto) {
		if(rosto == null || rosto.getBitmap() == null) {
			System.out.println("SprayProcessor.reset rosto == null ou rosto.getBitmap == null");
			return;
		}
		
		// Needs withSpray from sprayStart and beforeSpray from updateFace; otherwise nothing
		// changes.
		if(withSpray == null || beforeSpray == null) {
			System.out.println("SprayProcessor.reset evitando crash withSpray == null ou beforeSpray == null");
			return;
		}
		
		int width = rosto.getBitmap().getWidth();
		int height = rosto.getBitmap().getHeight();
		// NativeFilter works over both arrays' full length, then withSpray is copied into the
		// bitmap so the view shows the result.
		NativeFilter.sprayReset(withSpray, beforeSpray, withSpray.length);
		rosto.getBitmap().setPixels(withSpray, 0,
				width, 0, 0, width, height);
	}
}
