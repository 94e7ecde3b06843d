/*
 * Extends the layer contract with a draw that takes only a level, bitmap access, and effect
 * updates by effect id and intensity. It also replaces the Item shown at a level and sets
 * exclusion for a given level.
 */
package br.com.jalsavex.mylook.drag.interfaces;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import br.com.jalsavex.mylook.image.Item;

public interface IFMoldura extends IFLayer {
	public abstract void draw(Canvas canvas, short level);

	public Bitmap getBitmap();

	public abstract void destroy();

	public abstract void updateEffect(int effect, int intensity);

	public abstract boolean isVisibleNow(short level);

	public abstract void updateItem(Item item, Short level);

	public abstract void setExcluded(boolean excluded, short level);
}
