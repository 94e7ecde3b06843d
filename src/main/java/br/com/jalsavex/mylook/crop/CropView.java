/*
 * A cropping view that draws a bitmap under pan and pinch-zoom (handled by ScaleCropGesture) and
 * lays a fixed crop rectangle over it, its height set by the chosen CROP_STYLE. Outside the
 * rectangle the image is dimmed, and a thirds grid and corner marks are drawn inside it. Dragging
 * a corner resizes the rectangle for a while. On release, the image scale is animated over several
 * redraws while the rectangle grows or shrinks back to its fixed size. Paddings are only known
 * after the first onDraw, so fitting a new bitmap is deferred to onDraw, and getCurrentBitmapInfo
 * only works after a draw with a bitmap set.
 */
package br.com.jalsavex.mylook.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import br.com.jalsavex.mylook.R;
import br.com.jalsavex.util.activity.ActivityHelper;

public class CropView extends View {

    /**
     * Output formats in pixels. The ratio field is height over width for PORTRAIT (1350/1080 =
     * 1.25) but width over height for LANDSCAPE (1083/567 ≈ 1.91), which is why callers divide by
     * it for LANDSCAPE and multiply for PORTRAIT.
     */
    public enum CROP_STYLE {
        PORTRAIT(1080, 1350, 1.25f), LANDSCAPE(1083, 567, 1.91f), SQUARE(1080, 1080, 1f);
        private float ratio;
        private int w;
        private int h;

        CROP_STYLE(int w, int h, float ratio) {
            this.ratio = ratio;
            this.w = w;
            this.h = h;
        }

        public int getHeight() {
            return h;
        }

        public int getWidth() {
            return w;
        }
    }

    /**
     * Half the side, in dp, of the square touch zone centred on each crop corner.
     */
    private final int FOLGA_CORNER_DP = 45;
    private Paint paint;
    private ScaleCropGesture gesture;
    private BitmapWithInfo bmp;
    private Paint squarePaint;
    /**
     * Stays null until the first onDraw, and the getCrop* methods return 0 until then.
     */
    private Float paddingHorizontal;
    private Float paddingVertical;
    /**
     * Crop height in view pixels, recomputed from the crop width on each onDraw while a bitmap is
     * set.
     */
    private float alturaRetangulo;
    private Paint rightSquarePaint;
    private PointF touchPoint = new PointF(0, 0);
    private boolean realizandoAnimacao = false;
    private int contadorAnimacao = 0;
    /**
     * Size of the rectangle while a corner is being dragged or animating back. The corner opposite
     * the grabbed one stays put.
     */
    private float novaAltura;
    private float novaLargura;
    /**
     * Number of redraws the release animation takes.
     */
    private int TOTAL_REPAINT_ANIMACAO = 15;
    private float incrementoScale = 0;
    private float incrementaLarquraRentagulo;
    private float incrementoAlturaRetangulo;
    private boolean ajustarBitmap = false;
    private Paint internalLinePaint;
    private Paint outsideSquarePaint;

    private CROP_STYLE crop;

    public CropView(Context context) {
        super(context);
        init();
    }

    public CropView(Context context, AttributeSet set) {
        super(context, set);
        init();
    }

    public CropView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        init();
    }

    /**
     * Converts the on-screen crop rectangle into bitmap pixels by undoing the translation and then
     * the scale. Example: padding 108, translate x -200, scale 2 gives scaledCropX (200+108)/2 =
     * 154. A 1080-wide view gives width (1080-216)/2 = 432, and PORTRAIT height 432*1.25 = 540.
     * Needs bmp and the paddings to be set, or it fails on a null.
     */
    public BitmapWithInfo getCurrentBitmapInfo() {
        PointF point = gesture.getTranslatePoint();
        gesture.getPostTranslation();
        float x = -point.x + paddingHorizontal;
        float y = -point.y + paddingVertical;
        bmp.scaledCropX = (int) (x / gesture.getTotalScaleFactor());
        bmp.scaledCropY = (int) (y / gesture.getTotalScaleFactor());
        float w = (getMeasuredWidth() - paddingHorizontal * 2) / gesture.getTotalScaleFactor();
        bmp.scaledCropWidth = (int) w;
        if (crop == CROP_STYLE.SQUARE) {
            bmp.scaledCropHeight = (int) w;
        } else if (crop == CROP_STYLE.LANDSCAPE) {
            bmp.scaledCropHeight = (int) (w / crop.ratio);
        } else if (crop == CROP_STYLE.PORTRAIT) {
            bmp.scaledCropHeight = (int) (w * crop.ratio);
        }
        bmp.viewScale = gesture.getTotalScaleFactor();
        bmp.requestedWidth = getMeasuredWidth();
        bmp.requestedHeight = getMeasuredHeight();
        return bmp;
    }

    /**
     * Only the rectangle height changes, on the next onDraw. The bitmap is not refitted.
     */
    public void setMode(CROP_STYLE crop) {
        this.crop = crop;
        invalidate();
    }

    private void init() {
        paint = new Paint();
        crop = CROP_STYLE.PORTRAIT;
        // 2dp in pixels, used as the stroke width of the border and corner paints.
        int dpToPx = (int) ActivityHelper.getDp(this.getResources(), 2f);
        gesture = new ScaleCropGesture();
        squarePaint = new Paint();
        squarePaint.setStyle(Paint.Style.STROKE);
        squarePaint.setColor(Color.WHITE);
        squarePaint.setStrokeWidth(dpToPx);

        rightSquarePaint = new Paint();
        rightSquarePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        rightSquarePaint.setStrokeWidth(dpToPx);
        rightSquarePaint.setColor(ContextCompat.getColor(getContext(), R.color.defaul_background));

        internalLinePaint = new Paint();
        internalLinePaint.setStyle(Paint.Style.FILL);
        internalLinePaint.setColor(Color.WHITE);

        outsideSquarePaint = new Paint();
        outsideSquarePaint.setStyle(Paint.Style.FILL);
        outsideSquarePaint.setColor(Color.BLACK);
        outsideSquarePaint.setAlpha(127);
        System.out.println("CropView.init");
    }


    /**
     * Fitting waits for onDraw, because the crop bounds depend on paddings and a height that only
     * onDraw computes.
     */
    public void setImageBitmap(BitmapWithInfo bitmapWithInfo) {
        this.bmp = bitmapWithInfo;
        this.ajustarBitmap = true;
        invalidate();
    }

    /**
     * Picks the larger of the two scale ratios so the bitmap covers the crop rectangle plus a 10dp
     * margin on both axes. Example: a 894x1110 padded rectangle and a 1000x1000 bitmap give f =
     * max(0.894, 1.11) = 1.11. The scaled bitmap is then 1110 wide, so folgaW = (1110-894)/2 =
     * 108, folgaH = 0, and crop left minus 108 goes to xTranslate.
     */
    private void ajustarBmp() {


        float heightInDp = ActivityHelper.getDp(this.getResources(), 10);
        float w = bmp.bitmap.getWidth();
        float h = bmp.bitmap.getHeight();
        float larguraRetangulo = getCropRight() - getCropLeft() + heightInDp;
        float alturaRetangulo = getCropBottom() - getCropTop() + heightInDp;
        float f = Math.max((larguraRetangulo / w), (alturaRetangulo / h));

        int folgaW = (int) (((w * f) - larguraRetangulo) / 2);
        int folgaH = (int) (((h * f) - alturaRetangulo) / 2);
        System.out.println("CropView.setImageBitmap folgaH,folgaW " + folgaH + "," + folgaW + " , altura atual : " + (h * f));
        gesture.setTotalScaleFactor(f);
        gesture.xTranslate(getCropLeft() - folgaW);
        gesture.yTranslate(getCropTop() - folgaH);
        // Cleared before invalidating so the next onDraw does not fit again.
        ajustarBitmap = false;
        this.invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
            // Decides for the whole gesture whether this touch resizes the rectangle (a corner) or
            // pans and zooms the image (NONE).
            currentInterception = getInterseptedCorner(event.getX(), event.getY());
            // Starts the in-progress size at the fixed size, so a release without movement
            // animates with zero increments.
            novaLargura = getCropRight() - getCropLeft();
            novaAltura = getCropBottom() - getCropTop();
            System.out.println("CropView.onTouchEvent nova acao : " + currentInterception);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (currentInterception != INTERCECAO.NONE) {
                scaleTo(event.getX(), event.getY());
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            System.out.println("CropView.onTouchEvent current action : " + currentInterception);
            // Anchors the zoom focus on the corner opposite the grabbed one, so that corner stays
            // still while the scale animates. The target scale is the current scale times the
            // fixed width over the dragged width. Example: shrinking 864 to 432 at scale 1 doubles
            // it, so incrementoScale is 1/15 and the width grows 28.8 px per frame.
            if (currentInterception != INTERCECAO.NONE) {
                int top = getCropTop();
                int left = getCropLeft();
                int right = getCropRight();
                int bot = getCropBottom();
                float resultadoFinalLarguraRetangulo = right - left;
                float resultadoFinalAlturaRetangulo = bot - top;
                float resultadoFinalLargura = resultadoFinalLarguraRetangulo / novaLargura;
                if (currentInterception == INTERCECAO.BOTTOM_RIGHT) {
                    gesture.updateFocus(left, top);
                } else if (currentInterception == INTERCECAO.BOTTOM_LEFT) {
                    gesture.updateFocus(right, top);
                } else if (currentInterception == INTERCECAO.RIGHT_TOP) {
                    gesture.updateFocus(left, bot);
                } else if (currentInterception == INTERCECAO.TOP_LEFT) {
                    gesture.updateFocus(right, bot);
                }
                float totalScaleInicial = gesture.getTotalScaleFactor();
                float resultadoFinal = (resultadoFinalLargura * gesture.getTotalScaleFactor()) - totalScaleInicial;
                incrementoScale = resultadoFinal / TOTAL_REPAINT_ANIMACAO;
                incrementaLarquraRentagulo = (resultadoFinalLarguraRetangulo - novaLargura) / TOTAL_REPAINT_ANIMACAO;
                incrementoAlturaRetangulo = (resultadoFinalAlturaRetangulo - novaAltura) / TOTAL_REPAINT_ANIMACAO;
                realizandoAnimacao = true;
            }
        }
        // Multi-touch reaches the gesture even during a corner drag, so a pinch still zooms.
        if (currentInterception == INTERCECAO.NONE || event.getPointerCount() > 1) {
            gesture.onTouchEvent(event);
        }
        this.invalidate();
        return true;
    }

    /**
     * Deltas are measured from the ACTION_DOWN point against the fixed rectangle, not the previous
     * move, so each move recomputes the size from scratch. Signs flip per corner: moving a left
     * corner right shrinks the width.
     */
    protected void scaleTo(float newX, float newY) {
        float deltaX = newX - touchPoint.x;
        float deltaY = newY - touchPoint.y;
        int left = getCropLeft();
        int right = getCropRight();
        int top = getCropTop();
        int bot = getCropBottom();

        int width = right - left;
        int height = bot - top;

        if (currentInterception == INTERCECAO.BOTTOM_RIGHT) {
            novaLargura = width + deltaX;
            novaAltura = height + deltaY;
        } else if (currentInterception == INTERCECAO.RIGHT_TOP) {
            novaLargura = width + deltaX;
            novaAltura = height - deltaY;
        } else if (currentInterception == INTERCECAO.BOTTOM_LEFT) {
            novaLargura = width - deltaX;
            novaAltura = height + deltaY;
        } else if (currentInterception == INTERCECAO.TOP_LEFT) {
            novaLargura = width - deltaX;
            novaAltura = height - deltaY;
        }
        float novaLarguraFator = novaLargura / width;
        float novaAlturaFator = novaAltura / height;

        // keep the aspect ratio of the crop rectangle
        float finalFator = Math.min(novaLarguraFator, novaAlturaFator);
        // When the width shrinks, the factor nearer 1 wins, so the smaller shrink is kept.
        // Example: 864x1080 dragged (-100,-50) from bottom-right gives factors 0.884 and 0.954. It
        // keeps 0.954 and yields 824x1030.
        if (width > novaLargura) {
            finalFator = Math.max(novaLarguraFator, novaAlturaFator);
        }
        // It shrinks no further than its 26dp corner marks, so a corner dragged past the opposite
        // one leaves a small rectangle, never an empty or inverted one.
        finalFator = Math.max(finalFator, ActivityHelper.getDp(this.getResources(), 26) / Math.min(width, height));

        novaLargura = width * finalFator;
        novaAltura = height * finalFator;

    }

    /**
     * Runs from onDraw. Each frame adds one step of scale and size, and postInvalidateDelayed
     * keeps frames coming without touch events. After the last step it clears the corner state, so
     * drawing falls back to the fixed rectangle.
     */
    private void animacaoScale() {
        if (!realizandoAnimacao) {
            return;
        }
        contadorAnimacao += 1;

        gesture.setTotalScaleFactor(gesture.getTotalScaleFactor() + incrementoScale);
        novaLargura += incrementaLarquraRentagulo;
        novaAltura += incrementoAlturaRetangulo;


        if (contadorAnimacao == TOTAL_REPAINT_ANIMACAO) {
            contadorAnimacao = 0;
            realizandoAnimacao = false;
            currentInterception = INTERCECAO.NONE;
        }
        this.postInvalidateDelayed(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paddingHorizontal == null) {
            // 10% of the smaller view side. Vertical padding is doubled unless the view is at most
            // 320 px high. Example: 1080x1920 gives 108 horizontal and 216 vertical.
            paddingHorizontal = (float) Math.min(getMeasuredWidth() * 0.1d, getMeasuredHeight() * 0.1d);
            System.out.println("CropView.onDraw altura da tela : " + getMeasuredHeight());
            if (getMeasuredHeight() <= 320) {
                paddingVertical = paddingHorizontal;
            } else {
                paddingVertical = paddingHorizontal * 2;
            }
        }
        // Translate then scale applies to the bitmap only. restore returns to view coordinates, so
        // the overlay is not zoomed.
        canvas.save();
        animacaoScale();
        if (gesture != null) {
            PointF point = gesture.getTranslatePoint();
            canvas.translate(point.x, point.y);
            canvas.scale(gesture.getTotalScaleFactor(), gesture.getTotalScaleFactor());
            gesture.setMiddlePoint(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        }
        if (bmp != null && bmp.bitmap != null) {
            canvas.drawBitmap(bmp.bitmap, 0, 0, paint);
        }
        canvas.restore();
        if (bmp != null) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            ActivityHelper.getDp(this.getResources(), 1f);
            float larguraRetangulo = getMeasuredWidth() - paddingHorizontal * 2;
            if (this.crop == CROP_STYLE.SQUARE) {
                alturaRetangulo = larguraRetangulo;
            } else if (this.crop == CROP_STYLE.LANDSCAPE) {
                alturaRetangulo = larguraRetangulo / crop.ratio;
            } else if (this.crop == CROP_STYLE.PORTRAIT) {
                // Dividing by 0.8 is the same as multiplying by PORTRAIT's 1.25.
                alturaRetangulo = larguraRetangulo / 0.8f;
            }
            int cropLeft = getCropLeft();
            int cropRight = getCropRight();
            int cropBottom = getCropBottom();
            int cropTop = getCropTop();
            // While a corner is dragged or animating, the grabbed corner's two sides follow
            // novaLargura/novaAltura and the opposite sides stay fixed.
            if (currentInterception != INTERCECAO.NONE) {

                if (currentInterception == INTERCECAO.BOTTOM_LEFT) {
                    cropLeft = (int) (cropRight - novaLargura);
                    cropBottom = (int) (cropTop + novaAltura);
                } else if (currentInterception == INTERCECAO.BOTTOM_RIGHT) {
                    cropRight = (int) (cropLeft + novaLargura);
                    cropBottom = (int) (cropTop + novaAltura);
                } else if (currentInterception == INTERCECAO.RIGHT_TOP) {
                    cropRight = (int) (cropLeft + novaLargura);
                    cropTop = (int) (cropBottom - novaAltura);
                } else if (currentInterception == INTERCECAO.TOP_LEFT) {
                    cropTop = (int) (cropBottom - novaAltura);
                    cropLeft = (int) (cropRight - novaLargura);
                }
            }

            // Four dimming bands: above and below the rectangle between its sides, plus
            // full-height strips left and right, so no area is darkened twice.
            canvas.drawRect(cropLeft, 0, cropRight, cropTop, outsideSquarePaint);
            canvas.drawRect(0, 0, cropLeft, h, outsideSquarePaint);
            canvas.drawRect(cropRight, 0, w, h, outsideSquarePaint);
            canvas.drawRect(cropLeft, cropBottom, cropRight, h, outsideSquarePaint);

            drawInsideRects(canvas, cropLeft, cropTop, cropRight, cropBottom);
            canvas.drawRect(cropLeft, cropTop, cropRight, cropBottom, squarePaint);
            drawCorners(canvas, cropLeft, cropTop, cropRight, cropBottom);
        } else {

            System.out.println("CropView.onDraw sem bitmap ainda");

        }

        // Done after drawing because it needs alturaRetangulo from this pass. Its invalidate shows
        // the fitted bitmap on the next frame.
        if (ajustarBitmap) {
            ajustarBmp();
        }
    }

    private void drawCircle(Canvas canvas, float x, float y, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        canvas.drawCircle(x, y, 10, paint);
    }

    private int getCropLeft() {
        return paddingHorizontal == null ? 0 : paddingHorizontal.intValue();
    }

    private int getCropTop() {
        return paddingVertical == null ? 0 : paddingVertical.intValue();
    }

    private int getCropRight() {
        return paddingHorizontal == null ? 0 : (int) (getMeasuredWidth() - paddingHorizontal);
    }

    private int getCropBottom() {
        // The bottom edge follows the computed height, while the right edge mirrors the left
        // padding.
        return paddingVertical == null ? 0 : (int) (paddingVertical.intValue() + alturaRetangulo);
    }

    private void drawInsideRects(Canvas canvas, int left, int top, int right, int bot) {
        int dpToPx = ActivityHelper.getDpInt(this.getResources(), 1f);
        int w = right - left;
        int h = bot - top;
        // Lines at one and two thirds of the rectangle, drawn as 1dp-wide filled rectangles.
        int l1v = (int) (left + (0.33f * w));
        int l2v = (int) (left + (0.66f * w));
        int l1h = (int) (top + (0.33f * h));
        int l2h = (int) (top + (0.66f * h));
        canvas.drawRect(l1v, top, l1v + dpToPx, bot, internalLinePaint);
        canvas.drawRect(l2v, top, l2v + dpToPx, bot, internalLinePaint);
        canvas.drawRect(left, l1h, right, l1h + dpToPx, internalLinePaint);
        canvas.drawRect(left, l2h, right, l2h + dpToPx, internalLinePaint);
    }

    private INTERCECAO currentInterception = INTERCECAO.NONE;

    // returns which corner's touch area contains the point
    private INTERCECAO getInterseptedCorner(float touchX, float touchY) {
        // Each corner gets a square zone 2*45dp wide. When zones overlap on a small rectangle, the
        // check order makes top-left win, then top-right, bottom-left, bottom-right.
        int dpToPx = ActivityHelper.getDpInt(this.getResources(), FOLGA_CORNER_DP);
        int left = getCropLeft();
        int right = getCropRight();
        int bot = getCropBottom();
        int top = getCropTop();
        RectF rectLeftTop = new RectF(left - dpToPx, top - dpToPx, left + dpToPx, top + dpToPx);
        RectF rectRightTop = new RectF(right - dpToPx, top - dpToPx, right + dpToPx, top + dpToPx);
        RectF rectLeftBottom = new RectF(left - dpToPx, bot - dpToPx, left + dpToPx, bot + dpToPx);
        RectF rectRightBottom = new RectF(right - dpToPx, bot - dpToPx, right + dpToPx, bot + dpToPx);
        // A zero-size rectangle at the touch, so intersect only succeeds when the point lies
        // inside a corner zone.
        RectF touchRect = new RectF(touchX, touchY, touchX, touchY);
        if (touchRect.intersect(rectLeftTop))
            return INTERCECAO.TOP_LEFT;
        if (touchRect.intersect(rectRightTop))
            return INTERCECAO.RIGHT_TOP;
        if (touchRect.intersect(rectLeftBottom))
            return INTERCECAO.BOTTOM_LEFT;
        if (touchRect.intersect(rectRightBottom))
            return INTERCECAO.BOTTOM_RIGHT;
        return INTERCECAO.NONE;
    }

    /**
     * Each corner mark is an L of two bars, 26dp long and 6dp thick, drawn inside the rectangle
     * from that corner.
     */
    private void drawCorners(Canvas canvas, int left, int top, int right, int bot) {
        int espessuraCanto = ActivityHelper.getDpInt(this.getResources(), 6);
        int compri = ActivityHelper.getDpInt(this.getResources(), 26);
        ActivityHelper.getDpInt(this.getResources(), 13);
        canvas.drawRect(left, top, left + compri, top + espessuraCanto, rightSquarePaint);
        canvas.drawRect(left, top, left + espessuraCanto, top + compri, rightSquarePaint);

        canvas.drawRect(right - compri, top, right, top + espessuraCanto, rightSquarePaint);
        canvas.drawRect(right - espessuraCanto, top, right, top + compri, rightSquarePaint);

        canvas.drawRect(left, bot - espessuraCanto, left + compri, bot + espessuraCanto - espessuraCanto, rightSquarePaint);
        canvas.drawRect(left, bot - compri, left + espessuraCanto, bot - espessuraCanto, rightSquarePaint);

        canvas.drawRect(right - compri, bot - espessuraCanto, right, bot, rightSquarePaint);
        canvas.drawRect(right - espessuraCanto, bot - compri, right, bot, rightSquarePaint);
    }

    /**
     * NONE means the touch goes to the pan and zoom gesture instead of resizing.
     */
    private enum INTERCECAO {TOP_LEFT, RIGHT_TOP, BOTTOM_LEFT, BOTTOM_RIGHT, NONE}
}
