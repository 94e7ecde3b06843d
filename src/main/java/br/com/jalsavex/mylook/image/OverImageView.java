/*
 * Image view that paints a badge bitmap over its normal content when the assigned item's type is
 * EXTERNAL_PACKAGE. setItem decodes the shared badge bitmaps and stores the item, and onDraw then
 * checks that item after the base image has been drawn.
 */
package br.com.jalsavex.mylook.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import br.com.jalsavex.mylook.R;

public class OverImageView extends AppCompatImageView {

    /**
     * Never changed after construction, so the badge is drawn unscaled at the view's top-left
     * corner.
     */
    private Matrix matrix = new Matrix();
    private Item item;

    private static Bitmap newOverBitmap;
    private static Bitmap extraOverBitmap;

    private boolean comprado = false;

    public OverImageView(Context context) {
        super(context);
    }

    public OverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (item != null) {
            if (item.getType() == Item.ItemType.EXTERNAL_PACKAGE) {
                // extraOverBitmap is non-null here because item becomes non-null only through
                // setItem, which decodes that bitmap first.
                canvas.drawBitmap(extraOverBitmap, matrix, null);
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    public void setComprado(boolean comprado) {
        this.comprado = comprado;
    }

    /**
     * Converts a dp size to pixels using the display density and truncates any fraction; for
     * example, 24 at density 2.0 gives 48.
     */
    private int getDp(int size) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
    }

    public void setItem(Item item) {
        // overlay bitmaps are shared by all instances and decoded once
        if (newOverBitmap == null) {
            newOverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.new_item);
        }
        if (extraOverBitmap == null) {
            extraOverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.extra_item);
        }
        this.item = item;
    }
}
