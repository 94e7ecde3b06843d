/*
 * Serializable holder for a loaded image together with its crop rectangle, view scale and
 * requested size. The bitmap is transient, so only BitmapData and the numeric fields survive
 * serialization.
 */
package br.com.jalsavex.mylook.crop;

import android.graphics.Bitmap;

import br.com.jalsavex.mylook.componentes.BitmapData;

import java.io.Serializable;

public class BitmapWithInfo implements Serializable {

    public BitmapData bmpData;

    public transient Bitmap bitmap;

    public int scaledCropX;

    public int scaledCropY;

    public int scaledCropWidth;

    public int scaledCropHeight;

    public double viewScale;

    public int requestedWidth;

    public int requestedHeight;
}
