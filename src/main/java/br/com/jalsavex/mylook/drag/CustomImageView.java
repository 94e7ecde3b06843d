/*
 * Image view that draws an optional hand-drawn layer over its image, stretching the layer's own
 * canvas size to fit the view's measured size.
 */
package br.com.jalsavex.mylook.drag;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import br.com.jalsavex.mylook.drag.interfaces.IFHandDrawView;

public class CustomImageView extends AppCompatImageView {

    /**
     * Layer painted over the image; while it is null, onDraw paints only the image.
     */
    private IFHandDrawView customLayer;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCustomLayer(IFHandDrawView layer) {
        customLayer = layer;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The base image is drawn first, unscaled, and the layer over it.
        super.onDraw(canvas);

        if (customLayer != null) {
            // Maps layer units to view pixels: a 1000-wide layer in a 500-wide view scales x by
            // 0.5.
            canvas.scale(((float) getMeasuredWidth()) / customLayer.getCanvasWidth(), ((float) getMeasuredHeight()) / customLayer.getCanvasHeight());
            customLayer.draw(canvas, true);
        }
    }
}
