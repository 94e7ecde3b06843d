/*
 * An image view that draws a number, set by setNumberOfActions, over its image near the bottom
 * edge in small light-gray text. setTextAligment decides whether the number sits at the left edge
 * or the right edge.
 */
package br.com.jalsavex.mylook.undo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

public class UndoRedoImage extends AppCompatImageView {
    private Paint textPaint;
    private String text;
    private Paint.Align alig;
    private Rect textBounds;
    private Paint cPaint;

    /**
     * Converts dp to whole pixels with truncation: at density 2.0, 11 dp gives 22 px.
     */
    private int getDp(int dp) {
        Resources r = getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    public UndoRedoImage(Context context) {
        super(context);
        init();
    }

    public UndoRedoImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UndoRedoImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        textPaint = new Paint();
        textPaint.setColor(Color.LTGRAY);
        textPaint.setTextSize(getDp(11));

        cPaint = new Paint();
        cPaint.setStyle(Paint.Style.STROKE);
        cPaint.setColor(Color.DKGRAY);
        cPaint.setStrokeWidth(2F);

        textBounds = new Rect();
    }

    public void setTextAligment(Paint.Align alig) {
        this.alig = alig;
    }

    /**
     * n must not be null. No invalidate is requested here, so the new number appears on the next
     * redraw.
     */
    public void setNumberOfActions(Integer n) {
        text = n.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bounds are measured only when there is text; their width and height place the number
        // below.
        if (textPaint != null && text != null)
            textPaint.getTextBounds(text, 0, text.length(), textBounds);

        // Nothing is drawn until there is a number. With LEFT alignment the baseline sits one text
        // height above the bottom.
        if (alig == Paint.Align.LEFT) {
            int actualH = getMeasuredHeight()-textBounds.height();
            if (text != null) {
                canvas.drawText(text, 0, actualH, textPaint);
            }
        } else {
            // Any alignment other than LEFT, including none set, places the text from the right
            // edge: a 100 px wide view with 20 px of text at density 2.0 starts drawing at x = 100
            // - 20 - 4 = 76.
            int actualW = getMeasuredWidth()-textBounds.width()-getDp(2);
            int actualH = getMeasuredHeight()-textBounds.height();

            if (textPaint != null && text != null) {
                canvas.drawText(text, actualW, actualH, textPaint);
            }
        }
    }
}
