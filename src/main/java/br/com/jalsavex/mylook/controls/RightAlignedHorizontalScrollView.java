package br.com.jalsavex.mylook.controls;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll that opens scrolled to its right end; toLeft then slides it back to the start,
 * as a hint that the bar scrolls.
 */
public class RightAlignedHorizontalScrollView extends HorizontalScrollView {

    /**
     * Only the first layout jumps to the right end, so later scrolls and relayouts keep their
     * position.
     */
    private boolean aligned = false;

    public RightAlignedHorizontalScrollView(Context context) {
        super(context);
    }

    public RightAlignedHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A layout with no child does not use up the alignment; the jump waits for the first
        // layout that has a child.
        if (!aligned && getChildCount() > 0) {
            aligned = true;
            // The right end is the child width minus the visible width, e.g. 900 - 360 = 540.
            scrollTo(getChildAt(0).getMeasuredWidth() - getMeasuredWidth(), 0);
        }
    }

    public void toLeft(int durationMs) {
        // Animates through setScrollX from the current position down to 0; durationMs is in
        // milliseconds.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollX", 0);
        animator.setDuration(durationMs);
        animator.start();
    }
}
