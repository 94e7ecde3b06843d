/*
 * Reads and writes text styling: stroke color and width, text color, italic and bold flags, and an
 * external Typeface. The stroke width setter takes an int, but the getter returns an Integer.
 */
package br.com.jalsavex.mylook.drag.interfaces;

import android.graphics.Typeface;

public interface IFTextView {

	void setStrokeColor(int strokeColor);

	int getStrokeColor();

	void setStrokeWidth(int strokeWidth);

	Integer getStrokeWidth();

	void setTextColor(int textColor);

	int getTextColor();

	void setItalic(boolean isItalic);

	boolean isItalic();

	boolean isBold();

	void setBold(boolean isBold);

	void setExternalFont(Typeface chosenTypeFace);

}
