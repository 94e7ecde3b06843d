/*
 * Provides a freehand drawing layer whose strokes are stored both as a Path and as one RectF per
 * touch-move segment. Touch moves in DRAW mode append segments to the path and to tempAdded, and
 * ACTION_UP commits them to allAdded. In ERASE mode each move queues an enlarged box in
 * tempRemoved, and the next draw(Canvas, boolean) drops every committed segment touching a queued
 * box and rebuilds the path from what remains. A FreeDrawState holds the creation state and the
 * excluded flag, which decide visibility and are copied out or swapped in by storeState and
 * restoreState.
 */
package br.com.jalsavex.mylook.drag;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import br.com.jalsavex.mylook.drag.interfaces.IFHandDrawView;
import br.com.jalsavex.mylook.drag.states.FreeDrawState;
import br.com.jalsavex.util.log.SimpleLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Simple canvas example that draws a line where the user touches the
 * screen.
 */
public class FreeDrawView extends View implements IFHandDrawView {

    /**
     * Converted from 30 dp to pixels when the instance is built, so the eraser reach matches on
     * every screen density, for example 60 px at density 2.0.
     */
    private int EXCLUDE_RADIUS = getDp(30);
    /**
     * Half of the eraser reach, used only by the point hit test, for example 30 px at density 2.0.
     */
    private int HALF_RADIUS = EXCLUDE_RADIUS / 2;

    private Paint paint = new Paint();

    private Paint paintGlow = new Paint();

    private Paint paintSelected = new Paint();

    private Path path = new Path();

    private Integer originalWidth = null;
    private Integer originalHeight = null;

    private boolean magicEnabled = true;

    private DrawMode drawMode = DrawMode.DRAW;

    /**
     * Segments of the stroke still in progress, moved into allAdded on ACTION_UP; each RectF holds
     * start in left/top and end in right/bottom, so it may be unsorted.
     */
    private List<RectF> tempAdded = new ArrayList<RectF>();
    private List<RectF> allAdded = new ArrayList<RectF>();

    /**
     * Erase boxes from the current gesture, moved into allRemoved at the next draw and cleared
     * there after being applied.
     */
    private List<RectF> tempRemoved = new ArrayList<RectF>();
    private List<RectF> allRemoved = new ArrayList<RectF>();

    /**
     * Eraser cursor circle from the latest move, drawn once and then reset by drawErase.
     */
    private RectF lastRectF = null;

    private int strokeWidth = 4;
    /**
     * Null means no gesture anchor yet; setSelected(false) resets both so the next move starts a
     * fresh segment instead of joining the old end point.
     */
    private Float lastX = null;
    private Float lastY = null;

    private Float minX = null;
    private Float minY = null;
    private Float maxX = null;
    private Float maxY = null;

    private boolean remakePath = false;

    private FreeDrawState state = null;

    public FreeDrawView(Context context, short currentState) {
        super(context);

        // The creation state recorded here later decides, in isVisibleNow, from which states on
        // this layer is shown.
        state = new FreeDrawState(TIPO_FREE_DRAW);
        state.creationState = currentState;

        // and we set a new Paint with the desired attributes
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // The glow and selection paints copy the base setup before any color or width is set, so
        // the calls below give each its own values.
        paintGlow.set(paint);
        paintSelected.set(paint);

        setMagicColor(Color.argb(235, 74, 138, 255));
        setLineColor(Color.WHITE);
        // Runs after the copies above, so all three paints get a width derived from 4 dp.
        setStrokeWidth(4);

        paintGlow.setMaskFilter(new BlurMaskFilter(15,
                BlurMaskFilter.Blur.NORMAL));

        paintSelected.setColor(Color.WHITE);
        paintSelected.setStyle(Paint.Style.STROKE);
        // The blur radius is the stored dp value (4), not the pixel width.
        paintSelected.setMaskFilter(new BlurMaskFilter(getStrokeWidth(), BlurMaskFilter.Blur.OUTER));

        paintSelected.setPathEffect(new DashPathEffect(new float[] { 2, 2, 2, 2}, 0));
    }

    private void drawTeste(Canvas canvas) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setDither(true);
        p.setStrokeCap(Paint.Cap.ROUND);

        p.setColor(Color.GREEN);

        for (RectF r : allAdded) {
            canvas.drawRect(r, p);
        }

        p.setColor(Color.RED);

        for (RectF r : allRemoved) {
            canvas.drawRect(r, p);
        }
    }

    /**
     * Draws the eraser circle at most once per move, since lastRectF is cleared right after.
     */
    private void drawErase(Canvas canvas) {
        if (lastRectF != null) {
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeJoin(Paint.Join.ROUND);
            p.setDither(true);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setColor(Color.LTGRAY);
            canvas.drawOval(lastRectF, p);
        }
        lastRectF = null;
    }


    @Override
    public void draw(Canvas canvas, boolean scaled) {
        // The lists may have been nulled by destroy, so they are rebuilt before use.
        recreateVars();
        if (!scaled) {
            // Only unscaled draws record the canvas size returned by getCanvasWidth and
            // getCanvasHeight.
            originalWidth = canvas.getWidth();
            originalHeight = canvas.getHeight();
        }
        // The glow is drawn first so the line paints over it, and only while the magic is enabled.
        if (paintGlow != null && magicEnabled) {
            canvas.drawPath(path, paintGlow);
        }
        if (paint != null) {
            canvas.drawPath(path, paint);
        }

        // Erasing is applied here rather than in the touch handler, so removed segments vanish
        // only on the redraw that invalidate() asks for.
        if (drawMode == DrawMode.ERASE) {
            allRemoved.addAll(tempRemoved);
            tempRemoved.clear();
            drawErase(canvas);

            remakePath = false;

            // A set keeps a segment hit by several erase boxes only once.
            TreeSet<Integer> excluidos = new TreeSet<Integer>();

            // Compares every erase box with every committed segment; segments still in tempAdded
            // are not checked.
            for (int i = 0; i < allRemoved.size(); i++) {
                RectF exclusao = allRemoved.get(i);

                for (int indiceExcluido = 0; indiceExcluido < allAdded.size(); indiceExcluido++) {
                    RectF presente = allAdded.get(indiceExcluido);
                    if (intersects(exclusao, presente)) {
                        System.out.println("FreeDrawView.draw() excluindo indice: " + indiceExcluido);
                        excluidos.add(indiceExcluido);

                        remakePath = true;
                    }
                }
            }

            // Boxes are used up once, so a later draw does not erase segments drawn after them.
            allRemoved.clear();

            if (remakePath) {
                path.reset();

                System.out.println("FreeDrawView.draw() tamanho antes: " + allAdded.size() + " qtd de excluidos : " + excluidos.size());

                try {
                    // For example, with five segments and hits at {1, 3}, index 3 is removed first
                    // and then 1; going upward, removing 1 would shift the old index 3 to 2 and
                    // remove the wrong segment.
                    for (int indice : excluidos.descendingSet()) {
                        // indice is a primitive int, so this calls List.remove(int) and removes
                        // by position, not by RectF equality. Removing from the highest index down
                        // keeps each lower index valid.
                        allAdded.remove(indice);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("FreeDrawView.draw() EVITOU UM ERRO DE ITEM EXCLUIDO NAO ENCONTRADO");
                }

                System.out.println("FreeDrawView.draw() tamanho depois: " + allAdded.size());

                // The path is rebuilt as separate two-point pieces, one per kept segment, so the
                // round caps and joins of the paint hide the gaps.
                path.reset();
                for (RectF novos : allAdded) {
                    path.moveTo(novos.left, novos.top);
                    path.lineTo(novos.right, novos.bottom);
                }
            }
        }

        // The dashed selection outline is drawn last, over the line, and only in SELECT mode while
        // selected.
        if (isSelected() && drawMode == DrawMode.SELECT && paintSelected != null) {
            canvas.drawPath(path, paintSelected);
        }
    }

    /**
     * Bounds are inclusive, so rectangles that only touch at an edge count as intersecting. A
     * segment keeps its start in left/top and its end in right/bottom, so sorted copies are
     * compared.
     */
    public static boolean intersects(RectF rect, RectF rectF) {
        // For example, a segment from (10, 50) to (30, 20) becomes top 20 and bottom 50, so a box
        // spanning y 25 to 40 is found to overlap it.
        RectF a = new RectF(rect);
        a.sort();
        RectF b = new RectF(rectF);
        b.sort();
        return a.left <= b.right
                && b.left <= a.right
                && a.top <= b.bottom
                && b.top <= a.bottom;
    }


    // when ACTION_DOWN start touch according to the x,y values
    private void updateMouseDown(float x, float y) {
        lastX = x;
        lastY = y;
        path.moveTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In SELECT mode touches are declined by returning false.
        if (getMode() == DrawMode.SELECT) {
            return false;
        }

        recreateVars();
        float eventX = event.getX();
        float eventY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                System.out.println("FreeDrawView.onTouchEvent() ACTION_DOWN");
                updateMouseDown(eventX, eventY);
                return true;
            case MotionEvent.ACTION_MOVE:
                System.out.println("FreeDrawView.onTouchEvent() ACTION_MOVE");
                // A move with no anchor, for example the first move after selection was cleared,
                // only sets the anchor and draws nothing.
                if (lastX == null || lastY == null) {
                    updateMouseDown(eventX, eventY);
                    invalidate();
                    return true;
                }

                RectF r;
                if (drawMode == DrawMode.ERASE) {
                    // The box covers the whole swept move plus the eraser reach on every side;
                    // moving from (100, 100) to (110, 90) with reach 60 gives left 40, top 30,
                    // right 170, bottom 160.
                    r = new RectF(Math.min(lastX, eventX) - EXCLUDE_RADIUS, Math.min(lastY, eventY) - EXCLUDE_RADIUS,
                            Math.max(lastX, eventX) + EXCLUDE_RADIUS, Math.max(lastY, eventY) + EXCLUDE_RADIUS);
                    tempRemoved.add(r);
                    lastRectF = new RectF(eventX - EXCLUDE_RADIUS, eventY - EXCLUDE_RADIUS, eventX + EXCLUDE_RADIUS, eventY + EXCLUDE_RADIUS);
                } else {
                    // Kept unsorted to remember the direction of the segment, so the path can be
                    // rebuilt from it during an erase.
                    r = new RectF(lastX, lastY, eventX, eventY);
                    tempAdded.add(r);
                    path.moveTo(lastX, lastY);
                    path.lineTo(eventX, eventY);
                }

                lastX = eventX;
                lastY = eventY;

                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                System.out.println("FreeDrawView.onTouchEvent() ACTION_MOVE");
                // Commits the finished stroke so it can be hit-tested and erased.
                updateRects();
                invalidate();
                return true;
        }
        return false;
    }

    @Override
    public int getTipo() {
        return TIPO_FREE_DRAW;
    }

    @Override
    public int getLineColor() {
        if (paint != null) {
            return paint.getColor();
        }
        return 0;
    }

    @Override
    public void setLineColor(int lineColor) {
        if (paint != null) {
            paint.setColor(lineColor);
        }
    }

    @Override
    public int getMagicColor() {
        if (paintGlow != null) {
            return paintGlow.getColor();
        }
        return 0;
    }

    @Override
    public void setMagicColor(int magicColor) {
        if (paintGlow != null) {
            paintGlow.setColor(magicColor);
        }
    }

    @Override
    public void enableMagic(boolean enable) {
        magicEnabled = enable;
    }

    @Override
    public boolean isMagicEnable() {
        return magicEnabled;
    }

    @Override
    public Integer getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public void setStrokeWidth(Integer strokeWidth) {
        // The field keeps the dp value that getStrokeWidth returns, while the pixel value goes
        // only to the paints; 4 dp at density 2.0 gives 8 px for the line, 40 for the glow and 48
        // for the selection.
        this.strokeWidth = strokeWidth;
        strokeWidth = getDp(strokeWidth);

        System.out.println("FreeDrawView.setStrokeWidth() " + this.strokeWidth + " dpStroke = " + strokeWidth);

        if (this.paint != null) {
            this.paint.setStrokeWidth(strokeWidth);
        }
        if (this.paintGlow != null) {
            this.paintGlow.setStrokeWidth(strokeWidth * 5);
        }
        if (paintSelected != null) {
            paintSelected.setStrokeWidth(strokeWidth * 6);
        }
    }

    @Override
    public int getCanvasWidth() {
        return this.originalWidth;
    }

    @Override
    public int getCanvasHeight() {
        return this.originalHeight;
    }

    @Override
    public void setMode(DrawMode mode) {
        SimpleLog.write("Alterando mode : de " + drawMode + " para " + mode);
        drawMode = mode;
    }

    private int getDp(int valor) {
        // The cast truncates, so 30 dp at density 1.33 (39.9) becomes 39 px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valor, getResources().getDisplayMetrics()));
    }


    private void updateRects() {
        recreateVars();

        allAdded.addAll(tempAdded);
        tempAdded.clear();
    }

    /**
     * Clearing selection also drops the gesture anchor, so drawing resumed later does not connect
     * to the last point.
     */
    public void setSelected(boolean selected) {
        if (!selected) {
            lastX = null;
            lastY = null;
        }

        super.setSelected(selected);
    }

    @Override
    public double intersects(float x, float y, short currentState) {
        recreateVars();
        // Tests a square of one eraser reach centred on the point against committed segments only,
        // and reports a medium hit on the first overlap.
        RectF rf = new RectF(x - HALF_RADIUS, y - HALF_RADIUS, x + HALF_RADIUS, y + HALF_RADIUS);
        for (RectF rectf : allAdded) {
            if (intersects(rf, rectf)) {
                System.out.println("FreeDrawView.intersects() TRUE");
                return INTERSECTS_MEDIUM;
            }
        }
        return INTERSECTS_FALSE;
    }

    @Override
    public boolean isVisibleNow(short currentState) {
        // Visible only while not excluded and when the given state is strictly later than the one
        // this layer was created in.
        return !state.excluded && currentState > state.creationState;
    }


    @Override
    public void draw(Canvas c, View view, int xoffset, int yoffset, short currentState) {
        if (isVisibleNow(currentState)) {
            draw(c, false);
        }
    }

    @Override
    public void storePoint(float x, float y) {

    }

    @Override
    public void destroy() {
        // Lists are nulled here, and recreateVars makes empty ones again if the view is used after
        // this; the paints stay null and draw skips them through its null checks.
        if (tempAdded != null ) {
            tempAdded.clear();
            tempAdded = null;
        }
        if (allAdded != null) {
            allAdded.clear();
            allAdded = null;
        }

        if (tempRemoved != null) {
            tempRemoved.clear();
            tempRemoved = null;
        }
        if (allRemoved != null) {
            allRemoved.clear();
            allRemoved = null;
        }

        paint = null;
        paintGlow = null;
        paintSelected = null;
        path = null;
    }

    @Override
    public DrawMode getMode() {
        return drawMode;
    }

    @Override
    public IFState storeState() {
        // The caller gets a clone tagged with this view as owner, so it can be handed back to
        // restoreState later.
        IFState st = state.cloneState();
        st.setOwner(this);
        return st;
    }

    @Override
    public void restoreState(IFState state) {
        System.out.println("AbstractCartoon.restoreState()");
        // The state passed in is cloned and the clone kept, then cast to FreeDrawState, so it must
        // come from a FreeDrawState.
        this.state = (FreeDrawState) state.cloneState();
    }

    @Override
    public void setExcluded(boolean excluded) {
        state.setExcluded(excluded);
    }

    @Override
    public short getCreationState() {
        return state.creationState;
    }

    /**
     * Called at the start of every method that reads the lists, so they are usable after destroy.
     */
    private void recreateVars() {
        if (tempAdded == null) {
            tempAdded = new ArrayList<RectF>();
        }
        if (allAdded == null) {
            allAdded = new ArrayList<RectF>();
        }
        if (tempRemoved == null) {
            tempRemoved = new ArrayList<RectF>();
        }
        if (allRemoved == null) {
            allRemoved = new ArrayList<RectF>();
        }
    }

    @Override
    public void setCurrenctAction(CartoonUtil.ACTION action) {
        // Only SELECT and NONE change selection; any other action is logged and ignored.
        if (action == CartoonUtil.ACTION.SELECT) {
            setSelected(true);
        } else if (action == CartoonUtil.ACTION.NONE) {
            setSelected(false);
        } else {
            System.out.println("FreeDrawView.setCurrenctAction() acao nao prevista" + action);
        }
    }

    @Override
    public CartoonUtil.ACTION getCurrentAction() {
        return null;
    }

    @Override
    public RectF getScreenPosition() {
        return null;
    }

    @Override
    public RectF getScreenPositionComFolga(int folga) {
        return null;
    }

    @Override
    public Parcelable getParceable() {
        return null;
    }

    @Override
    public boolean isExcluded() {
        return state.excluded;
    }

    @Override
    public IFState getState() {
        return state;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, float scale) {
        // The scale is ignored, so event coordinates are used as they arrive.
        return onTouchEvent(event);
    }

    @Override
    public void commit() {
    }

    @Override
    public void rollback() {
    }

    @Override
    public void startNewDraw() {
    }

    @Override
    public void cacheEnabled(boolean enable) {
    }
}
