/*
 * Shows the drawable scaled to a fraction of the view's measured width, centered, and optionally
 * mirrored left to right, through an image matrix. The fraction and flip live in fields, and each
 * setter and every measure pass rebuild the matrix from them.
 */
package br.com.jalsavex.mylook.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ScaleImageView extends androidx.appcompat.widget.AppCompatImageView {

    private boolean flip = false;
    private float realFactor = .5f;

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Maps percent 0..1 to a width fraction of 0.3..0.6, e.g. 0.5 gives 0.45.
     */
    public void setScaleFactor(float percent) {
        this.realFactor = .3f + percent * .3f;
        updateScaleFactor(this.realFactor);
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
        updateScaleFactor(this.realFactor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateScaleFactor(this.realFactor);
    }

    /**
     * Needs a drawable with a nonzero intrinsic width; a null drawable fails here.
     */
    private void updateScaleFactor(float scaleFactor) {

        // Before the first measure the measured width is 0, so scale is 0 until onMeasure
        // rebuilds. Example: view 1000 wide, drawable 500 wide and factor 0.5 give scale 1 and
        // offsetX 250.
        float drawableWidth = getDrawable().getIntrinsicWidth();
        float ratio = getMeasuredWidth() / drawableWidth;
        Matrix matrix = new Matrix();
        float scale = scaleFactor * ratio;
        matrix.postScale(scale, scale);
        int offsetY = (int) ((getMeasuredHeight() - scale * getDrawable().getIntrinsicHeight()) / 2);
        int offsetX = (int) ((getMeasuredWidth() - scale * getDrawable().getIntrinsicWidth()) / 2);
        matrix.postTranslate(offsetX, offsetY);
        if (this.flip) {
            // preScale mirrors drawable x into -width..0 ahead of scaling and centering; shifting
            // by scale * drawableWidth returns it to the same span, 250..750 in the example above.
            matrix.preScale(-1, 1);
            matrix.postTranslate(scale * drawableWidth, 0);
        }
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Paint shapePaint = new Paint();
        shapePaint.setColor(Color.WHITE);
        shapePaint.setStyle(Paint.Style.FILL);

        super.onDraw(canvas);
    }
}
