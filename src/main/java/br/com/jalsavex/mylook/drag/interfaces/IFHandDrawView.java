/*
 * Extends the layer contract for freehand drawing. Touch events arrive with a scale factor, commit
 * and rollback settle the current drawing, and startNewDraw begins another. Stroke width, line
 * color, a DRAW/ERASE/SELECT mode, a magic option with its own color and caching set how drawing
 * behaves.
 */
package br.com.jalsavex.mylook.drag.interfaces;

import android.graphics.Canvas;
import android.view.MotionEvent;

public interface IFHandDrawView extends IFLayer {

	public void commit();

	public void rollback();

	public boolean onTouchEvent(MotionEvent ev, float scale);

	void draw(Canvas canvas, boolean scaled);

	public void startNewDraw();

	public void setStrokeWidth(Integer size);

	public Integer getStrokeWidth();

	int getLineColor();

	void setLineColor(int lineColor);

	/**
	 * The three modes read and set through getMode and setMode.
	 */
	public enum DrawMode {
		DRAW, ERASE, SELECT
	};

	public DrawMode getMode();

	public void setMode(DrawMode mode);

	void enableMagic(boolean enable);

	public boolean isMagicEnable();

	public int getMagicColor();

	public void setMagicColor(int magicColor);

	public int getCanvasWidth();

	public int getCanvasHeight();

	void cacheEnabled(boolean enable);
}
