/*
 * Text view that, after its normal drawing, paints a filled bar in a settable color across the
 * bottom tenth of its top compound drawable. Every constructor calls init, so the paint always
 * exists and starts yellow. setColor only changes the paint and nothing here calls invalidate, so
 * a new color shows on the next redraw.
 */
package br.com.jalsavex.mylook.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ColorViewPreview extends AppCompatTextView {

    private Paint paint;

    public ColorViewPreview(Context context) {
        super(context);
        init();
    }

    public ColorViewPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorViewPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.YELLOW);
    }

    public void setColor(int color) {
        if (paint != null) {
            paint.setColor(color);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Index 1 is the top drawable; with no top drawable there is no swatch to draw.
        if (getCompoundDrawables()[1] != null) {
            Drawable d = getCompoundDrawables()[1];

            // Centers the bar on the view's measured width: a 200-wide view and a 100-wide
            // drawable give left = 50.
            int diff = getMeasuredWidth() - d.getIntrinsicWidth();
            int left = diff / 2;

            // color bar along the bottom tenth of the top drawable
            int x = left + getPaddingLeft();
            int x2 = left + d.getIntrinsicWidth() - 1 + getPaddingRight();
            int y2 = d.getIntrinsicHeight() + getPaddingTop();
            // Integer division puts the bar's top at nine tenths of y2: y2 = 110 gives y = 110 -
            // 11 = 99.
            int y = y2 - y2 / 10;

            canvas.drawRect(x, y, x2, y2, paint);
        }
    }
}
