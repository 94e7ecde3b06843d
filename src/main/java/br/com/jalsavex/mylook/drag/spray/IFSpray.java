/*
 * Contract for a touch-driven spray brush applied to a Face. A session runs from sprayStart to
 * sprayStop, and touches reach onTouchEvent together with the current ScaleGesture. reset and
 * destroy undo or release the painted state. The brush is set by a DRAW/ERASE mode, five radius
 * sizes, a color, an opacity and an integer draw mode.
 */
package br.com.jalsavex.mylook.drag.spray;

import android.view.MotionEvent;
import android.view.View;

import br.com.jalsavex.mylook.drag.components.Face;
import br.com.jalsavex.mylook.gesture.ScaleGesture;

public interface IFSpray {
	public static enum MODE {
		DRAW, ERASE
	};

	
	/**
	 * Tamanho do pincel.
	 */
	public static enum RADIUS {
		SIZE1, SIZE2, SIZE3, SIZE4, SIZE5;
		
		/**
		 * Maps each size to its digit, from SIZE1 to "1" through SIZE5 to "5". A null r throws on
		 * compareTo, so the last return is only a fallback.
		 */
		public static String toText(RADIUS r) {
			if (r.compareTo(SIZE1) == 0) {
				return "1";
			} else if (r.compareTo(SIZE2) == 0) {
				return "2";
			} else if (r.compareTo(SIZE3) == 0) {
				return "3";
			} else if (r.compareTo(SIZE4) == 0) {
				return "4";
			} else if (r.compareTo(SIZE5) == 0) {
				return "5";
			}
			return "5";
		}
		
		/**
		 * The inverse of toText: any text other than "1" to "5" falls back to SIZE5, and a null
		 * text throws on equals.
		 */
		public static RADIUS getRadius(String text) {
			if (text.equals("1")) {
				return RADIUS.SIZE1;
			} else if (text.equals("2")) {
				return RADIUS.SIZE2;
			} else if (text.equals("3")) {
				return RADIUS.SIZE3;
			} else if (text.equals("4")) {
				return RADIUS.SIZE4;
			} else if (text.equals("5")) {
				return RADIUS.SIZE5;
			}			
			return RADIUS.SIZE5;
		}
	};

	public MODE getMode();

	public RADIUS getRadiusSize();

	public void setRadiusSize(RADIUS value);

	public void setMode(MODE mode);

	public void updateFace(Face rosto);

	public void sprayStart(Face rosto);

	public void sprayStop();

	public boolean onTouchEvent(Face rosto, MotionEvent event, View view, ScaleGesture scale);

	public boolean isSprayStarted();

	public void setColor(int sprayColor);

	void setDrawMode(int drawMode);

	void setOpacity(double opacity);

	int getColor();

	public void destroy();

	void reset(Face rosto);

	double getOpacity();
}
