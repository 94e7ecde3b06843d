/*
 * Implements a photo-editing canvas as an Android view that stacks a base face layer, a list of
 * committed layers, one temporary layer under edit, an optional frame, a hand-drawing layer and an
 * animated effect overlay, and draws them all in onDraw under the zoom and pan of a ScaleGesture.
 * setMenuAction enters an editing mode and prepares its tool. Touch events are first offered to
 * the scale gesture, then routed by mode to actionDown, actionMove and actionUp. commitAction
 * keeps the result of the mode and rollbackAction undoes it, restoring backups or destroying the
 * temporary layer. A shared counter, state, grows when layers, face, frame or effect change and is
 * passed to every layer on draw; a timer and a background thread drive rotation and effect
 * animation.
 */
package br.com.jalsavex.mylook.drag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import br.com.jalsavex.mylook.CartoonFactory;
import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.componentes.BitmapData;
import br.com.jalsavex.mylook.controls.PopupLayers;
import br.com.jalsavex.mylook.drag.CartoonUtil.ACTION;
import br.com.jalsavex.mylook.drag.components.Face;
import br.com.jalsavex.mylook.drag.components.Moldura;
import br.com.jalsavex.mylook.drag.components.PosicionadorDeCartoon;
import br.com.jalsavex.mylook.drag.effects.EffectFactory;
import br.com.jalsavex.mylook.drag.effects.EffectManager;
import br.com.jalsavex.mylook.drag.filters.PunchParam;
import br.com.jalsavex.mylook.drag.interfaces.IFDragView;
import br.com.jalsavex.mylook.drag.interfaces.IFHandDrawView;
import br.com.jalsavex.mylook.drag.interfaces.IFLayer;
import br.com.jalsavex.mylook.drag.interfaces.IFMoldura;
import br.com.jalsavex.mylook.drag.spray.IFSpray;
import br.com.jalsavex.mylook.drag.spray.SkinProcessor;
import br.com.jalsavex.mylook.drag.spray.SprayProcessor;
import br.com.jalsavex.mylook.drag.states.AbstractCartoonState;
import br.com.jalsavex.mylook.drag.tattoo.TattooProcessor;
import br.com.jalsavex.mylook.effects.EraserEffect;
import br.com.jalsavex.mylook.effects.PunchEffect;
import br.com.jalsavex.mylook.gesture.ScaleGesture;
import br.com.jalsavex.mylook.image.Item;
import br.com.jalsavex.util.activity.ActivityHelper;
import br.com.jalsavex.util.filters.EFFECT;
import br.com.jalsavex.util.filters.NativeFilter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoView extends View implements IFDrawView {

    /**
     * The single hand-drawing layer; addDraw reuses it across DRAWING sessions and commitAction
     * keeps it, so later sessions continue the same drawing.
     */
    private IFHandDrawView drawLayer;
    /**
     * Committed layers drawn after the face in list order; a synchronized list created in init,
     * and null after clearAll.
     */
    private List<IFLayer> items;
    /**
     * The layer being created or edited; it receives touch input in the current mode and is the
     * one framed with selection handles in onDraw.
     */
    private IFLayer tempItem;
    private IFMoldura currentMoldure;
    private EffectManager effectManager;
    private IFZoomControl zoomControl;
    /**
     * True only while mapDrawingCache builds the drawing cache, so onDraw leaves the effect
     * overlay out of the bounds scan.
     */
    private boolean mappingCache = false;
    /**
     * True when tempItem came from selectLayer; such a layer is the face or an entry of items,
     * which onDraw already draws, so the separate tempItem draw is skipped.
     */
    private boolean tempItemEdition = false;

    /**
     * View size captured on the first onMeasure; while null, onDraw draws nothing, and
     * forceMeasure clears both values so they are captured again.
     */
    private Integer width;
    private Integer height;
    /**
     * Current editing mode; null means no mode, in which case a plain tap opens or closes the
     * layer popup instead of editing.
     */
    private MENU_ACTION menuAction;

    private IFSpray sprayProcessor;
    private TattooProcessor tattooProcessor;
    private ScaleGesture scaleGesture;
    private Face rosto;
    private PunchParam punchParams;
    private Timer holdTimer;

    /**
     * Margin in pixels added around the selected item's frame; init sets it to 2dp.
     */
    private int FOLGA = 0;
    /**
     * Counter handed to each layer on creation, draw and visibility checks; incremented when a
     * face, layer, frame or effect is added or changed.
     */
    private short state = 0;

    /**
     * Set by destroy and clearAll; onDraw then returns early and the effect invalidate thread ends
     * on its next tick.
     */
    private boolean destroyed;
    private EraserEffect eraserEffect = null;
    /**
     * Frame index set during GIF export; in BEFORE_AFTER mode -8 and 0 hide the layers, and -9
     * suppresses drawing the effect overlay.
     */
    private Integer drawIndex = null;
    /**
     * Face bitmap reloaded from its data for the before/after frames; onDraw hands it to the
     * face's tempDraw while it is non-null.
     */
    private Bitmap startBitmap;
    private IFUndo undo;
    private Bitmap rostoThumb = null;

    private IFDrawView.GIF_SaveMode mode;

    /**
     * Lets the effect manager advance only once per draw index, so redrawing the same export frame
     * does not move the animation.
     */
    private boolean drawIndexDone = false;
    private PopupLayers popupLayers = null;
    /**
     * Set when the gesture was recognised as a zoom; the next ACTION_UP then ends the zoom instead
     * of reaching the tool handlers or the popup.
     */
    private boolean scaleExecutado = false;
    private Thread invalidateThread;


    public PhotoView(Context context) {
        super(context);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public IFMoldura getCurrentMoldure() {
        return currentMoldure;
    }

    @Override
    public short
    getCreationState() {
        return state;
    }

    @Override
    public TattooProcessor getTattooProcessor() {
        return tattooProcessor;
    }

    @Override
    public void updateTatto() {
        // Casts tempItem to Cartoon, so it must be called while a tattoo cartoon is the temporary
        // item and the tattoo processor started by the TATTOO mode exists.
        tattooProcessor.aplicarTattoo((Cartoon) tempItem, rosto, scaleGesture);
        this.invalidate();
    }

    @Override
    public void setPunchParams(PunchParam params) {
        this.punchParams = params;
    }

    /**
     * Registra uma acao com o menu selecionado
     *
     * @param acao
     */
    @Override
    public void setMenuAction(MENU_ACTION acao) {
        // The mode is stored before the null check, so passing null leaves no active mode without
        // touching any running processor.
        this.menuAction = acao;

        if (acao == null) {
            return;
        }

        // Each case prepares the tool for its mode; modes not listed here, such as TEXT, CARTOON
        // and FRAMES, need no setup.
        switch (this.menuAction) {
            case SPRAY: {
                sprayProcessor = new SprayProcessor();
                // The spray starts from the current face, so a face must have been set through
                // setRosto first.
                sprayProcessor.sprayStart(rosto);
            }
            break;
            case SKIN: {
                sprayProcessor = new SkinProcessor();
                sprayProcessor.sprayStart(rosto);
                // The skin texture is decoded from a raw resource and handed to the skin
                // processor; the stream is closed afterwards and a close failure is only printed.
                InputStream texture = getResources().openRawResource(R.raw.textura03);
                ((SkinProcessor) sprayProcessor).setTexture(BitmapFactory.decodeStream(texture));
                try {
                    texture.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            break;
            case TATTOO: {
                tattooProcessor = new TattooProcessor();
                tattooProcessor.start(rosto);
            }
            break;
            case PUNCH: {
                // Snapshots the face and bitmap layers so rollbackAction can restore them after
                // punches and commitAction can discard the snapshot.
                backupCreate();
            }
            break;
            case FILTERS: {
                startEffect();
            }
            break;
            case EFFECTS: {
                // Created lazily and then reused; setEffect creates it the same way if EFFECTS was
                // never entered.
                if (effectManager == null) {
                    effectManager = new EffectManager(this, ActivityHelper.getDp(getResources(), 1));
                }
            }
            break;
            case DRAWING: {
                addDraw();
            }
            break;
        }
    }


    //descarta o backup dos itens da DrawView (rosto e items)
    private void backupDelete() {
        System.out.println("PhotoView.backupDelete()");
        // The face is handled first, then each bitmap layer of items; backupCreate, backupRestore
        // and backupDelete walk the same set of layers so a snapshot is always created, restored
        // and discarded on matching objects.
        if (rosto != null) {
            rosto.backupDelete();
        }
        if (items != null) {
            for (IFLayer item : items) {
                // Only bitmap layers are cast to IFDragView and have a backup; the face is
                // handled on its own above.
                if (item.getTipo() == IFLayer.TIPO_BITMAP) {
                    IFDragView dragView = (IFDragView) item;
                    if (dragView != null) {
                        dragView.backupDelete();
                    }
                }
            }
        }
    }

    /**
     * Restaura o backup dos itens da DrawView (rosto e items)
     *
     * @param destroy se o backup sera destruido no final ou nao
     */
    private void backupRestore(boolean destroy) {
        System.out.println("PhotoView.backupRestore() destroy : " + destroy);
        if (rosto != null) {
            rosto.backupRestore(destroy);
        }
        if (items != null) {
            for (IFLayer item : items) {
                if (item.getTipo() == IFLayer.TIPO_BITMAP) {
                    IFDragView dragView = (IFDragView) item;
                    if (dragView != null) {
                        dragView.backupRestore(destroy);
                    }
                }
            }
        }
    }

    /**
     * Called on entering PUNCH and, through startEffect, FILTERS; rollbackAction restores with
     * backupRestore(true), tempEffect restores with backupRestore(false) to preview repeatedly
     * from one snapshot, and commitAction discards it with backupDelete.
     */
    private void backupCreate() {
        System.out.println("PhotoView.backupCreate()");
        if (rosto != null) {
            rosto.backupCreate();
        }
        if (items != null) {
            for (IFLayer item : items) {
                if (item.getTipo() == IFLayer.TIPO_BITMAP) {
                    IFDragView dragView = (IFDragView) item;
                    if (dragView != null) {
                        dragView.backupCreate();
                    }
                }
            }
        }
    }

    @Override
    public Face getRosto() {
        return rosto;
    }

    @Override
    public Bitmap getRostoThumb() {
        return rostoThumb;
    }

    @Override
    public void addText(String texto, Activity activity, EditText editText) {
        if (activity != null) {
            // Nothing happens when no activity is given; the text layer is created with the
            // current state and measured so it can be centred in the view.
            IFDragView tempDragItem = CartoonFactory.createMagicTextView(texto,
                    activity.getApplicationContext(),
                    state);
            // The position is the text's top-left corner: half of its size off the centre.
            Rect size = ((TextCartoon) tempDragItem).loadAndMeasure();
            tempDragItem.setPosition(getMeasuredWidth() / 2 - size.width() / 2,
                    getMeasuredHeight() / 2 - size.height() / 2);
            // Hides the soft keyboard of the edit field that supplied the text; a missing input
            // service is skipped.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
            // The text becomes the temporary item only; it joins items when commitAction runs in
            // TEXT or CARTOON mode.
            this.tempItem = tempDragItem;
            state++;
        }
    }

    /**
     * The drawing layer becomes tempItem so DRAWING touch events reach it; startNewDraw opens a
     * new stroke session on the existing drawing.
     */
    private void addDraw() {
        if (drawLayer == null) {
            drawLayer = new HandDrawView(this.getContext());
        }
        state++;
        this.tempItem = drawLayer;
        drawLayer.startNewDraw();
        System.out.println("PhotoView.addDraw() tempItem : " + tempItem);
    }

    @Override
    public void addSavedLayer(IFLayer camada) {
        // Appends directly to the committed list, bypassing the temporary item, and bumps state so
        // the new layer is visible from now on.
        items.add(camada);
        state++;
    }

    @Override
    public void addBitmap(final BitmapData bitmapData, TIPO_CARTOON tipoCriado) throws IOException {
        System.out.println("PhotoView.addBitmap()");
        // The new cartoon replaces tempItem at once; the previous temporary item is kept in temp
        // so a replaced tattoo can hand over its position and rotation.
        final Cartoon img = new Cartoon(
                getContext(),
                bitmapData,
                state);
        IFLayer temp = this.tempItem;
        this.tempItem = img;
        state++;

        if (tipoCriado == TIPO_CARTOON.TATUAGEM) {
            img.state.isTattoo = true;
        } else {
            img.state.isTattoo = false;
        }

        System.out.println("PhotoView.addBitmap() TIPO DE CARTOON : " + tipoCriado);
        if (tipoCriado != TIPO_CARTOON.IMAGEM_EXTERNA) {
            img.state.isImagemExterna = false;
            // Non-external cartoons are placed by PosicionadorDeCartoon relative to the detected
            // face, or without it; this path needs rosto to be non-null.
            if (rosto.hasFace()) {
                PosicionadorDeCartoon.posicionarComRosto(this,
                        rosto, img, tipoCriado);
                System.out.println("PhotoView.addBitmap() TEM ROSTO : posicionar corretamente");
            } else {
                PosicionadorDeCartoon.posicionarSemRosto(this,
                        rosto, img, tipoCriado);
                System.out.println("PhotoView.addBitmap() NAO TEM ROSTO : adicionar no centro");
            }

        } else {
            img.state.isImagemExterna = true;
            //escalar para metade da medida ; posicionar no centro

            int largura;
            int altura;
            // Picks the area to fit into: the stored size, else the measured size, else 70% of the
            // display height by its full width; for a 1080x1920 display that is 1080 by 1344.
            if (width == null && height == null) {
                if (getMeasuredHeight() > 0 && getMeasuredWidth() > 0) {
                    largura = getMeasuredWidth();
                    altura = getMeasuredHeight();
                } else {
                    DisplayMetrics metrics = new DisplayMetrics();
                    ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
                    altura = (int) (0.7D * metrics.heightPixels);
                    largura = metrics.widthPixels;
                }
            } else {
                largura = width;
                altura = height;
            }


            // Scale that fits the image into half the area on both axes; with area 1080x1344 and a
            // 2000x1000 bitmap, 540/2000 = 0.27 and 672/1000 = 0.672, so 0.27 is used.
            float fator = (float) Math.min(largura / 2D /
                    img.getBitmap().getWidth(), altura / 2D /
                    img.getBitmap().getHeight());

            img.scale(fator, fator);

            // Centres the scaled image; continuing the example, the image is 540x270, so it is
            // placed at x = 540 - 270 = 270 and y = 672 - 135 = 537.
            img.setPosition(
                    (int) ((largura / 2) -
                            (img.getBitmap().getWidth() * img.getXScale()) / 2D),
                    (int) ((altura / 2) -
                            (img.getBitmap().getHeight() * img.getYScale()) / 2D));
        }

        // A new tattoo takes the previous item's position and rotation, then is applied to the
        // face at once so the result shows without further input.
        if (tipoCriado == TIPO_CARTOON.TATUAGEM) {
            updatePosition(temp, img);
            tattooProcessor.aplicarTattoo((Cartoon) tempItem, rosto, scaleGesture);
        }
        invalidate();
    }

    /**
     * atualiza posicao da imagem atual para o novo item
     * @param temp imagem atual
     * @param img imagem nova
     */
    private void updatePosition(IFLayer temp, Cartoon img) {
        // Position and rotation are copied from the previous item when its state is an
        // AbstractCartoonState; otherwise rotation is 0 and the image is centred by its current
        // size times scale, so a 200-wide image at scale 1.5 in a 1000-wide view gets x = 500 -
        // 150 = 350.
        Integer x = null;
        Integer y = null;
        float rotate = 0;
        if (temp != null && temp.getState() instanceof AbstractCartoonState) {
            //capturar a posicao correspondente
            AbstractCartoonState currentState = (AbstractCartoonState) temp.getState();
            x = (int) currentState.positionx;
            y = (int) currentState.positiony;
            rotate = currentState.rotate;
        }
        if (x == null || y == null) {
            x = (this.getMeasuredWidth() / 2) -
                    ((int) (img.state.larguraAtual * img.state.scaleX / 2));
            y = (this.getMeasuredHeight() / 2) -
                    ((int) (img.state.alturaAtual * img.state.scaleY / 2));
        }
        ((AbstractCartoonState) img.getState()).rotate = rotate;
        img.setPosition(x, y);
    }

    /**
     * Seta um novo rosto
     *
     * @param bitmap
     */
    @Override
    public void setRosto(BitmapData bitmap) throws IOException {
        // The old face is destroyed before replacement; a null bitmap leaves no face at all, and
        // state is bumped either way.
        if (rosto != null) {
            rosto.destroy();
            rosto = null;
        }
        if (bitmap != null) {
            bitmap.setRosto(true);
            rosto = new Face(getContext(), bitmap, state);
            AbstractCartoonState rostoState = ((AbstractCartoonState) rosto.getState());
            // Fits the face inside the measured view minus a 20dp padding, keeping aspect ratio;
            // before layout the measured size is 0 and the scale comes out wrong.
            int padding = (int) ActivityHelper.getDp(getResources(), 20);

            float scaleW = (float) (getMeasuredWidth() - padding) / rosto.getBitmap().getWidth();
            float scaleH = (float) (getMeasuredHeight() - padding) / rosto.getBitmap().getHeight();

            // The smaller ratio wins; with 1040x1560 available and a 2000x1500 bitmap, scaleW =
            // 0.52 and scaleH = 1.04, so 0.52 gives a 1040x780 face placed at (20, 390).
            float scaleWH = Math.min(scaleW, scaleH);

            int w = (int) (rosto.getBitmap().getWidth() * scaleWH);
            int h = (int) (rosto.getBitmap().getHeight() * scaleWH);

            rostoState.positionx = (getMeasuredWidth() - w) / 2;
            rostoState.positiony = (getMeasuredHeight() - h) / 2;
            rostoState.larguraAtual = w;
            rostoState.alturaAtual = h;
            rostoState.scaleX = scaleWH;
            rostoState.scaleY = scaleWH;
            // Limits later scaling of the face to between 0.2 and 4 times and unlocks it for
            // moving.
            rosto.setMinMaxScale(0.2f, 4.0f);
            rosto.setLocked(false);
        }
        state++;
    }

    /**
     * Marca o item passado como excluido e o remove da lista de
     * cartoons. Assim na proxima
     * renderizacao nao renderizara a mesma coisa
     *
     * @param selected
     */
    private void deleteLayer(IFLayer selected) {
        // Marks the layer as excluded and removes it from items; onDraw also calls this after its
        // loop for excluded layers, so the list is never changed while it is being iterated.
        if (selected != null) {
            System.out.println("PhotoView.deleteLayer apenas marcou para exclusao no proximo draw");
            selected.setExcluded(true);
        }
        if (items != null && selected != null) {
            items.remove(selected);
        }

    }

    @Override
    public void deleteSelectedLayer() {
        System.out.println("PhotoView.deleteSelectedLayer");
        // Deletes the temporary item from the layer list; the tempItem reference itself stays set.
        deleteLayer(getCurrentItem());
    }

    /**
     * Snapshot of the view drawn on top of everything with a fading alpha, so a change such as a
     * punch appears to dissolve in.
     */
    private Bitmap animationBmp = null;
    private Paint animationPaint = null;
    /**
     * True while storeTransition renders into a new snapshot, so onDraw does not paint the old
     * snapshot into the new one.
     */
    private boolean cachingBitmap = false;

    @Override
    public boolean hasStoredTransition() {
        return (animationBmp != null);
    }

    @Override
    public void storeTransition() {
        System.out.println("PhotoView.storeTransition");
        cachingBitmap = true;
        // Takes the snapshot at the current view size in RGB_565 and starts it fully opaque at
        // alpha 255.
        animationBmp = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(animationBmp);
        this.draw(canvas);
        cachingBitmap = false;
        animationPaint = new Paint();
        animationPaint.setAlpha(255);
    }

    @Override
    public void forceMeasure() {
        // Clears the stored size so the next onMeasure captures it again; onDraw draws nothing
        // until that measure happens.
        width = null;
        height = null;
        this.requestLayout();
    }

    @Override
    public void startEffect() {
        System.out.println("PhotoView.startEffect");
        // A 50x70dp thumbnail of the face is kept for the filter previews; this needs a face, and
        // the same snapshot as PUNCH is taken.
        int h = (int) ActivityHelper.getDp(getResources(), 70);
        int w = (int) ActivityHelper.getDp(getResources(), 50);
        rostoThumb = Bitmap.createScaledBitmap(getRosto().getBitmap(), w, h, false);
        backupCreate();
    }

    private boolean runningAnimation = false;

    @Override
    public void startTransition(final int alphaIncrement) {
        runningAnimation = true;
        System.out.println("PhotoView.startTransition");
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
                int currentAlpha = animationPaint.getAlpha();
                currentAlpha = Math.max(currentAlpha - alphaIncrement, 0);
                animationPaint.setAlpha(currentAlpha);
                if (animationBmp != null && currentAlpha >= 0 && runningAnimation) {
                    handler.postDelayed(this, 30);
                } else {
                    System.out.println("PhotoView.startTransition().run() fim da transicao");
                }
            }
        });
    }

    @Override
    public void stopEraser() {
        if (eraserEffect != null) {
            eraserEffect.destroy();
        }
        this.eraserEffect = null;
    }

    @Override
    public void startEraser() {
        // The eraser is bound to whatever undo controller setUndoController stored, null if none.
        this.eraserEffect = new EraserEffect(undo);
    }

    //no modo BEFORE_AFTER os layers nao sao desenhados nos indices -8 e 0
    private boolean isDesenharLayer() {
        // With any other mode, or a null index, layers are always drawn.
        if (mode != null) {
            if (mode == GIF_SaveMode.BEFORE_AFTER) {
                if (drawIndex != null && drawIndex == -8) {
                    return false;
                }
                if (drawIndex != null && drawIndex == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void setDrawIndex(Integer drawIndex, IFDrawView.GIF_SaveMode mode) {
        // The face bitmap is reloaded only for indices -8 and 0 in BEFORE_AFTER mode; a load
        // failure is printed and startBitmap keeps its previous value.
        this.mode = mode;
        if ((drawIndex != null) && (drawIndex == -8 || drawIndex == 0)) {
            try {
                if (mode == IFDrawView.GIF_SaveMode.BEFORE_AFTER) {
                    startBitmap = rosto.getBitmapData().loadBitmap(getContext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null mode ends the export and drops the reloaded bitmap; resetting drawIndexDone lets
        // the effect advance once for the new index.
        if (mode == null) {//destruir
            startBitmap = null;
        }
        this.drawIndex = drawIndex;
        drawIndexDone = false;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the size has been captured by onMeasure, nor after destroy or
        // clearAll.
        if (width == null || height == null) {
            return;
        }
        boolean usingDrawingCache = isDrawingCacheEnabled();
        if (destroyed) {
            return;
        }
        boolean demandouSave = false;
        try {
            canvas.save();
            // The zoom and pan transform is skipped while the drawing cache is rendered, so the
            // cache holds the unzoomed picture; the gesture's middle point is refreshed on each
            // frame.
            if (!usingDrawingCache) {
                if (scaleGesture != null) {
                    PointF point = scaleGesture.getTranslatePoint();
                    canvas.translate(point.x, point.y);
                    canvas.scale(scaleGesture.getTotalScaleFactor(), scaleGesture.getTotalScaleFactor());
                    scaleGesture.setMiddlePoint(this.getMeasuredWidth() / 2, this.getMeasuredHeight() / 2);
                }
            }
            // Spray and skin modes show only the face; the return still runs the finally block,
            // but the transition snapshot and popup dimming are not drawn.
            if (menuAction != null) {
                if (menuAction == MENU_ACTION.SPRAY || menuAction == MENU_ACTION.SKIN) {
                    if (rosto != null) {
                        rosto.draw(canvas, this, 0, 0, state);
                    }
                    return;
                }
            }
            // Drawing order: face, committed layers, temporary item, before/after frame, frame,
            // hand drawing, effects, then selection handles in screen coordinates, transition
            // snapshot and popup dimming.
            if (rosto != null) {
                rosto.draw(canvas, this, 0, 0, state);
            }
            // At most one excluded layer is removed per frame, the last one met in the loop.
            IFLayer deletedItem = null;
            for (IFLayer imagem : items) {
                if (imagem.isExcluded()) {
                    System.out.println("PhotoView.onDraw marcando camada que havia sido excluida");
                    deletedItem = imagem;
                } else {
                    if (isDesenharLayer()) {
                        imagem.draw(canvas, this, 0, 0, state);
                    } else {
                        System.out.println("PhotoView.onDraw NAO ERA PARA DESENHAR LAYER");
                    }
                }
            }
            //remover camada depois, qdo nao estiver mais no loop
            if (deletedItem != null) {
                deleteLayer(deletedItem);
            }
            if (tempItem != null) {
                if (!tempItemEdition) {
                    if (isDesenharLayer()) {
                        tempItem.draw(canvas, this, 0, 0, state);
                    }
                }
            }

            boolean drawTempBeforeAfterDone = false;
            // In the before/after export the hand drawing is drawn here, before the face's
            // tempDraw, and the flag keeps it from being drawn again below.
            if (startBitmap != null) {
                if (mode != null) {
                    if (mode == GIF_SaveMode.BEFORE_AFTER) {
                        if (drawLayer != null) {
                            if (isDesenharLayer()) {
                                drawLayer.draw(canvas, this, 0, 0, state);
                            }
                        }
                        this.rosto.tempDraw(startBitmap, canvas, drawIndex);
                        drawTempBeforeAfterDone = true;
                    }
                }
            }
            // The frame is advanced with the stored view size on every draw before being drawn.
            if (currentMoldure != null) {
                currentMoldure.updateEffect(width, height);
                currentMoldure.draw(canvas, state);
            }
            if (drawLayer != null) {
                if (isDesenharLayer()) {
                    if (!drawTempBeforeAfterDone) {
                        drawLayer.draw(canvas, this, 0, 0, state);
                    }
                }
            }
            if (effectManager != null && isDesenharLayer() && !mappingCache) {
                // Without a draw index the effect advances every frame; during export it advances
                // once per index, plus extra steps in EFFECT mode, so the LIGHT effect gets 1 + 7
                // = 8 updates for each frame.
                if (drawIndex == null || !drawIndexDone) {
                    drawIndexDone = true;
                    effectManager.updateEffect(width, height);
                    if (mode == IFDrawView.GIF_SaveMode.EFFECT) {
                        //o efeito de luz tem 7 escalas
                        int qtdEscalas = 10;
                        if (effectManager.getTipoEfeito() == EffectFactory.LIGHT) {
                            qtdEscalas = 7;
                        } else if (effectManager.getTipoEfeito() == EffectFactory.BUBBLE || effectManager.getTipoEfeito() == EffectFactory.LEAF) {
                            qtdEscalas = 15;
                        }
                        System.out.println("PhotoView.onDraw ATUALIZANDO EFEITO " + qtdEscalas + " VEZES");
                        for (int i = 0; i < qtdEscalas; i++) {
                            effectManager.updateEffect(width, height);
                        }
                    }
                }
                // Index -9 advances the effect but leaves it undrawn.
                if (drawIndex == null || drawIndex != -9) {
                    effectManager.draw(canvas, state, 0);
                }
            }
            // The canvas transform is restored first so the handles keep screen size; demandouSave
            // records this so the finally block does not restore twice. The item's rect goes
            // through getCanvasPointRectF, so a left edge of 100 at zoom 2 and pan 30 becomes 230.
            if (tempItem != null && tempItem.getTipo() != IFLayer.TIPO_FREE_DRAW) {
                //as acoes do item selecionado sao desenhadas em coordenadas de tela, sem a escala do canvas
                try {
                    canvas.restore();
                    demandouSave = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RectF rect = tempItem.getScreenPositionComFolga(FOLGA);
                RectF rEscalado = getCanvasPointRectF(rect);
                CartoonUtil.drawActions(getResources(), canvas, rEscalado);
                CartoonUtil.drawSelected(canvas, rEscalado);
            }
        } finally {
            try {
                if (!demandouSave) {
                    canvas.restore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The snapshot is drawn over the finished frame with the current alpha; once alpha has
        // reached 0 during an animation the flag is cleared instead.
        if (animationBmp != null && !cachingBitmap) {
            if (animationPaint.getAlpha() <= 0 && runningAnimation) {
                System.out.println("PhotoView.onDraw fim da animacao");
                runningAnimation = false;
            } else {
                canvas.drawBitmap(animationBmp, 0, 0, animationPaint);
            }
        }
        // While the layer popup is open the whole canvas is darkened with black at alpha 150.
        if (popupLayers != null && popupLayers.isShowing()) {
            //pintar todo o canvas com alpha 150
            Paint p = new Paint();
            p.setColor(Color.BLACK);
            p.setStyle(Paint.Style.FILL);
            p.setAlpha(150);
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), p);
        }
    }

    @Override
    public void destroyTransition() {
        animationBmp = null;
        animationPaint = null;
    }

    @Override
    public void setDrawingCacheEnabled(boolean newValue) {
        super.setDrawingCacheEnabled(newValue);
    }

    @Override
    public Bitmap getDrawingCache(Rect mappedRect) {
        // Crops the drawing cache to mappedRect; an empty rect or one past the cache's right or
        // bottom edge returns the whole cache, and no cache gives null. With a 1080x1600 cache,
        // rect (100, 200, 600, 900) yields a 500x700 crop, while left 700 with width 500 reaches
        // 1200 and returns the whole cache.
        Bitmap cache = super.getDrawingCache();
        if (cache != null) {
            boolean ok = true;
            if (mappedRect.right - mappedRect.left <= 0 || mappedRect.bottom - mappedRect.top <= 0) {
                ok = false;
            } else if ((mappedRect.left + mappedRect.width()) > cache.getWidth() ||
                    (mappedRect.top + mappedRect.height()) > cache.getHeight()) {
                ok = false;
            }
            if (ok) {
                System.out.println("PhotoView.getDrawingCache criando bitmap normal");
                return Bitmap.createBitmap(cache, mappedRect.left, mappedRect.top, mappedRect.right - mappedRect.left, mappedRect.bottom - mappedRect.top);
            } else {
                System.out.println("PhotoView.getDrawingCache evitando crash IllegalArgumentException");
                return cache;
            }
        }
        return null;
    }

    @Override
    public Rect mapDrawingCache() {
        // Builds the drawing cache with mappingCache set, so the effect overlay is left out, then
        // lets NativeFilter.mapBitmap fill the rect from the cache and the edition background
        // colour; cor0 is only printed.
        Rect retangulo = new Rect();
        setDrawingCacheEnabled(true);
        mappingCache = true;
        Bitmap cache = super.getDrawingCache();
        mappingCache = false;
        if (cache != null) {
            int cor = ContextCompat.getColor(getContext(), R.color.edition_background);
            int cor0 = cache.getPixel(0, 0);
            NativeFilter.mapBitmap(cache, cache.getWidth(), cache.getHeight(), cor, retangulo);
            System.out.println("PhotoView.mapDrawingCache c > " + retangulo.toShortString() + " ; cor0 " + Integer.toHexString(cor0)
                    + " ; BACKGROUND " + Integer.toHexString(cor));
        }
        setDrawingCacheEnabled(false);
        // An empty rect or a negative left or right falls back to the full measured view.
        if (retangulo.width() <= 0 || retangulo.height() <= 0 || retangulo.left < 0 || retangulo.right < 0) {
            retangulo.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            System.out.println("PhotoView.mapDrawingCache FORCANDO AJUSTE : " + retangulo.toShortString());
        }
        return retangulo;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is captured only once, when width is still null; later measures do not update
        // it until forceMeasure clears it.
        if (width == null) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
        }
    }

    private void init(Context context) {
        // In layout preview nothing is set up, so items, scaleGesture and the timer stay null
        // there.
        if (isInEditMode()) {
            return;
        }
        System.out.println("DrawView.init()");
        items = Collections.synchronizedList(new ArrayList<IFLayer>());
        FOLGA = (int) ActivityHelper.getDp(getResources(), 2);
        scaleGesture = new ScaleGesture();
        scaleGesture.setMinScale(1);
        // zoomControl is still null here because init runs from the constructor; setZoomControl
        // passes the real one to the gesture later.
        scaleGesture.setZoomControl(zoomControl);
        //rotaciona continuamente o item enquanto uma acao de rotacao estiver ativa
        holdTimer = new Timer();
        // Every 20 ms, about 50 times a second, the timer thread checks for an active rotate
        // action and posts one rotation step to the UI thread; the check is repeated on the UI
        // thread because tempItem can change in between. The view's context must be an Activity,
        // as it is cast.
        holdTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                Activity ac = (Activity) getContext();
                if (ac != null) {
                    if (tempItem != null && tempItem.getCurrentAction() != null &&
                            (tempItem.getCurrentAction() == ACTION.ROTATE_LEFT || tempItem.getCurrentAction() == ACTION.ROTATE_RIGHT)) {
                        ac.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (tempItem != null && tempItem.getCurrentAction() != null &&
                                        tempItem.getCurrentAction() == ACTION.ROTATE_LEFT) {
                                    ((AbstractCartoon) tempItem).rotateEsquerda();
                                } else if (tempItem != null && tempItem.getCurrentAction() != null &&
                                        tempItem.getCurrentAction() == ACTION.ROTATE_RIGHT) {
                                    ((AbstractCartoon) tempItem).rotateDireita();
                                }
                                invalidate();
                            }
                        });

                    }
                }
            }
        }, 0, 20);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only logs; the stored width and height are not updated here.
        super.onSizeChanged(w, h, oldw, oldh);
        System.out.println("PhotoView.onSizeChanged oldh : " + oldh + " ; h : " + h);
    }

    /**
     * destruindo o bitmap atual para evitar lixo na memoria
     */
    @Override
    public void destroyCurrentBitmap() {
        // Releases the face's bitmap but keeps the rosto reference.
        if (rosto != null) {
            rosto.destroy();
        }
    }

    /**
     * Maps a content coordinate to screen space as x times zoom plus pan; with zoom 2 and pan
     * -100, x = 300 becomes 500. computeCanvasScale is the inverse.
     */
    private float getCanvasPointX(float x) {
        PointF translatePoint = scaleGesture.getTranslatePoint();
        return (x * scaleGesture.getTotalScaleFactor()) + translatePoint.x;
    }

    private float getCanvasPointY(float y) {
        PointF translatePoint = scaleGesture.getTranslatePoint();
        return (y * scaleGesture.getTotalScaleFactor()) + translatePoint.y;
    }

    private RectF getCanvasPointRectF(RectF entrada) {
        RectF novo = new RectF();
        novo.left = getCanvasPointX(entrada.left);
        novo.right = getCanvasPointX(entrada.right);
        novo.top = getCanvasPointY(entrada.top);
        novo.bottom = getCanvasPointY(entrada.bottom);
        return novo;
    }

    /**
     * Reached only with a mode set; PUNCH just logs here, since the punch is applied on ACTION_UP.
     */
    private boolean actionDown(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (menuAction) {
            case TEXT:
            case CARTOON:
            case TATTOO: {
                // Any running tattoo is reset to the face on each touch down, in TEXT and CARTOON
                // too when the processor exists.
                if (tattooProcessor != null) {
                    tattooProcessor.reset(rosto);
                }
                if (eraserEffect != null) {
                    eraserEffect.actionDown();
                }
                // The touch is tested against the item's handles in screen coordinates; a rotate
                // handle hands rotation to the timer, the scale handle selects SCALE, and anything
                // else starts a MOVE. The stored point is the raw coordinate divided by zoom, the
                // same form actionMove passes to setPosition.
                if (tempItem != null &&
                        tempItem.getState() != null) {
                    tempItem.setCurrenctAction(ACTION.SELECT);
                    AbstractCartoonState itemState = ((AbstractCartoonState) tempItem.getState());
                    RectF r = getCanvasPointRectF(itemState.getScreenPosition());
                    ACTION handleAction = CartoonUtil.intersectsAction(getResources(), (AbstractCartoon) tempItem, x, y, r);
                    if (handleAction == ACTION.ROTATE_LEFT || handleAction == ACTION.ROTATE_RIGHT) {
                        System.out.println("PhotoView.actionDown mudando acao para ROTATE " + handleAction);
                        tempItem.setCurrenctAction(handleAction);
                    } else {
                        if (handleAction == ACTION.SCALE) {
                            System.out.println("PhotoView.actionDown mudando acao para SCALE " + handleAction);
                            tempItem.setCurrenctAction(handleAction);
                        } else {
                            tempItem.setCurrenctAction(ACTION.MOVE);
                        }
                    }
                    tempItem.storePoint(x / scaleGesture.getTotalScaleFactor(), y / scaleGesture.getTotalScaleFactor());
                }
            }
            break;
            case DRAWING: {
                if (tempItem != null) {
                    IFHandDrawView hand = (IFHandDrawView) tempItem;
                    // The same MotionEvent is rewritten into content coordinates before it reaches
                    // the drawing layer, which also gets the zoom factor.
                    PointF p = computeCanvasScale(event.getX(), event.getY());
                    event.setLocation(p.x, p.y);
                    hand.onTouchEvent(event, scaleGesture.getTotalScaleFactor());
                }
            }
            break;
            case SKIN://compartilha este mesmo codigo
            case SPRAY: {
                // Spray and skin receive the raw event together with the face and the gesture, and
                // map it themselves.
                sprayProcessor.onTouchEvent(rosto, event, this, scaleGesture);
            }
            break;
            case PUNCH: {
                System.out.println("PhotoView.actionDown() soco " + punchParams);
            }
            break;
        }
        return true;
    }

    /**
     * Punches the face bitmap at a content point; the radius is divided by the zoom capped at 2,
     * so a radius of 80 becomes 53 at zoom 1.5 and 40 at zoom 3, with strength 0.6. punchParams
     * must be set, and it is null after commit or rollback.
     */
    private void executePunch(float x, float y) {
        AbstractCartoonState rostoState = ((AbstractCartoonState) rosto.getState());
        Bitmap bitmap = rosto.getBitmap();

        PunchEffect punch = new PunchEffect();
        punch.filterApply(
                bitmap,
                rostoState,
                x,
                y,
                ((int) (punchParams.raioALgoritmo / Math.min(scaleGesture.getTotalScaleFactor(),2F))),
                0.6D
        );
        punch.commit(bitmap);
    }

    private boolean actionMove(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Without a mode the move is not consumed.
        if (menuAction == null) {
            return false;
        }
        switch (menuAction) {
            case TEXT:
            case CARTOON:
            case TATTOO: {
                if (tempItem != null && tempItem instanceof IFDragView) {
                    IFDragView item = (IFDragView) tempItem;
                    //com o eraser ativo apaga o bitmap do item; senao move o item
                    if (eraserEffect != null) {
                        Bitmap bitmap = ((IFDragView) getCurrentItem()).getBitmap();
                        AbstractCartoonState st = ((AbstractCartoonState) getCurrentItem().getState());
                        PointF pf = computeCanvasScale(event.getX(), event.getY());
                        int tamanho = (int) Math.max(st.larguraAtual * 0.10f, st.alturaAtual * 0.10f);
                        eraserEffect.filterApply(
                                bitmap,
                                st,
                                pf.x,
                                pf.y,
                                tamanho,
                                getContext());
                    } else {
                        ACTION action = item.getCurrentAction();
                        // Any action other than rotation passes the zoom-divided point to
                        // setPosition, while rotation is left to the timer.
                        if (action != ACTION.ROTATE_LEFT && action != ACTION.ROTATE_RIGHT) {
                            item.setPosition(x / scaleGesture.getTotalScaleFactor(), y / scaleGesture.getTotalScaleFactor());
                        }
                    }
                    invalidate();
                }
            }
            break;
            case DRAWING: {
                if (tempItem != null) {
                    IFHandDrawView hand = (IFHandDrawView) tempItem;
                    PointF p = computeCanvasScale(event.getX(), event.getY());
                    event.setLocation(p.x, p.y);
                    hand.onTouchEvent(event, scaleGesture.getTotalScaleFactor());
                    invalidate();
                }
            }
            break;
            case SKIN:
            case SPRAY: {
                sprayProcessor.onTouchEvent(rosto, event, this, scaleGesture);
                invalidate();
            }
            break;
        }
        return true;
    }

    private boolean actionUp(MotionEvent event) {
        if (menuAction == null) {
            return false;
        }
        switch (menuAction) {
            case DRAWING: {
                if (tempItem != null) {
                    IFHandDrawView hand = (IFHandDrawView) tempItem;
                    PointF p = computeCanvasScale(event.getX(), event.getY());
                    event.setLocation(p.x, p.y);
                    hand.onTouchEvent(event, scaleGesture.getTotalScaleFactor());
                }
            }
            break;
            // Ends the drag and reapplies the tattoo to the face with the item's final position.
            case TATTOO: {
                if (tempItem != null) {
                    tempItem.setCurrenctAction(ACTION.NONE);
                }
                //aplicar as mudancas feitas
                tattooProcessor.aplicarTattoo((Cartoon) tempItem, rosto, scaleGesture);
                this.invalidate();
            }
            break;


            case TEXT:
            case CARTOON: {
                if (tempItem != null) {
                    tempItem.setCurrenctAction(ACTION.NONE);
                }
                if (eraserEffect != null) {
                    eraserEffect.actionUp();
                }
            }
            break;
            case SKIN:
            case SPRAY: {
                if (sprayProcessor.isSprayStarted()) {
                    sprayProcessor.onTouchEvent(rosto, event, this, scaleGesture);
                }
            }
            break;
            // The view is snapshotted before the punch so the fade shows the old image dissolving
            // into the new one. If anything fails, the snapshot is dropped and the punch is run
            // again only if it had not completed, since executadoPorAnimacao is set after
            // executePunch.
            case PUNCH: {
                boolean executadoPorAnimacao = false;
                PointF p = computeCanvasScale(event.getX(), event.getY());
                try {
                    storeTransition();
                    executePunch(p.x, p.y);
                    executadoPorAnimacao = true;
                    System.out.println("PhotoView.actionUp executando punch " + event.getX() + "," + event.getY() +
                            " , virou : " + p.x + "," + p.y +
                            " , poderia ser : " + (event.getX() / scaleGesture.getTotalScaleFactor()) + "," + (event.getY() / scaleGesture.getTotalScaleFactor())
                    );
                    startTransition(25);
                } catch (AndroidRuntimeException are) {
                    are.printStackTrace();
                    destroyTransition();
                    if (!executadoPorAnimacao) {
                        executePunch(p.x, p.y);
                    }
                    invalidate();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    destroyTransition();
                    if (!executadoPorAnimacao) {
                        executePunch(p.x, p.y);
                    }
                    invalidate();
                }
            }
            break;
        }
        return true;
    }

    /**
     * Closes and releases the popup and returns whether it was showing; with no popup it returns
     * false.
     */
    private boolean destroyPopupWasVisible() {
        if (popupLayers != null) {
            boolean isShowing = popupLayers.isShowing();
            popupLayers.closeAndDestroy();
            popupLayers = null;
            invalidate();
            return isShowing;
        }
        return false;
    }

    //atualiza a posicao do status do retangulo da imagem
    private void requestUpdateZoomControl() {
        // Sends the face's rect in screen coordinates and the view size to the gesture, which
        // keeps the zoom control in step.
        if (scaleGesture != null && rosto != null) {
            RectF r = getCanvasPointRectF(rosto.getScreenPosition());
            scaleGesture.requestUpdateState(r,
                    getMeasuredWidth(),
                    getMeasuredHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        //primeiro analisar se e escala
        //depois caso nao seja, interpretar o evento como imagem selecionada, ou como funcao drawView
        //o popup de selecao de layers so abre ao soltar no action up
        ScaleGesture.SCALE_TYPE scaleType = scaleGesture.onTouchEvent(event);
        if (scaleType == ScaleGesture.SCALE_TYPE.ZOOM_LESS || scaleType == ScaleGesture.SCALE_TYPE.ZOOM_MORE) {
            scaleExecutado = true;
            requestUpdateZoomControl();
            invalidate();
            return true;
        } else if (scaleType == ScaleGesture.SCALE_TYPE.ZOOM_EQUAL) {
            scaleExecutado = true;
            return true;
        }
        if (action == MotionEvent.ACTION_UP) {
            // A tap with no preceding zoom and no mode toggles the layer popup: the first
            // ACTION_UP creates it at the touch point and returns false, the next closes it.
            if (!scaleExecutado) {
                scaleExecutado = false;
                if (menuAction == null) {
                    //se nao executou escala, abrir ou fechar a selecao de layers
                    if (popupLayers == null) {
                        System.out.println("PhotoView.onTouchEvent() criando popup ");
                        popupLayers = new PopupLayers();
                        popupLayers.createPopup((int) (getMeasuredWidth() * 0.8F),
                                this,
                                getContext(),
                                getResources(),
                                getAllLayers());
                        // The popup needs a size, so one is taken from the measure if onMeasure
                        // never stored it.
                        if (width == null) {
                            width = getMeasuredWidth();
                        }
                        if (height == null) {
                            height = getMeasuredHeight();
                        }
                        popupLayers.show(this, width, height, event.getX(), event.getY());
                        invalidate();
                        return false;
                    } else {
                        destroyPopupWasVisible();
                    }
                }
            }
        }
        // The ACTION_UP that ends a zoom clears the flag, stops the item's action and reapplies a
        // tattoo at the new zoom; the tool's actionUp is not called.
        if (action == MotionEvent.ACTION_UP) {
            if (scaleExecutado) {
                System.out.println("PhotoView.onTouchEvent liberando evento por causa do action_up. Scale : "
                        + scaleGesture.getTotalScaleFactor() + " ; translate : " + scaleGesture.getTranslatePoint());
                //atualizar a tatuagem
                if (tempItem != null) {
                    tempItem.setCurrenctAction(ACTION.NONE);
                    if (tempItem instanceof Cartoon &&
                            ((AbstractCartoonState) tempItem.getState()).isTattoo) {
                        tattooProcessor.aplicarTattoo((Cartoon) tempItem, rosto, scaleGesture);
                        this.invalidate();
                    }
                }
                scaleExecutado = false;
                requestUpdateZoomControl();
                return true;
            }
        }
        // Down, move and up go to the mode handlers; other actions, such as cancel, are consumed
        // without effect.
        if (menuAction != null && !scaleExecutado) {

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    return actionDown(event);
                case MotionEvent.ACTION_MOVE:
                    return actionMove(event);

                case MotionEvent.ACTION_UP:

                    return actionUp(event);
            }
        }
        return true;
    }

    @Override
    public List<IFLayer> getAllLayers() {
        // The face comes first, then committed layers visible at the current state; a temporary
        // item appears only if it is already in items.
        List<IFLayer> layers = new ArrayList<>();
        if (rosto != null) {
            layers.add(rosto);
        }
        for (IFLayer l : items) {
            if (l.isVisibleNow(state)) {
                layers.add(l);
            }
        }
        return layers;
    }

    /**
     * Maps a screen point to content coordinates by removing the pan and dividing by zoom; with
     * pan -100 and zoom 2, 500 becomes 300.
     */
    private PointF computeCanvasScale(float x, float y) {
        float scale = scaleGesture.getTotalScaleFactor();
        PointF t = scaleGesture.getTranslatePoint();
        float px = x - t.x;//translata o x
        float py = y - t.y;//translata o y
        return new PointF(px / scale, py / scale);
    }

    @Override
    public void commitAction() {
        // The popup is closed and the eraser dropped; with no mode only the edit flag is cleared.
        rostoThumb = null;
        destroyPopupWasVisible();
        this.eraserEffect = null;
        if (menuAction == null) {
            tempItemEdition = false;
            return;
        }
        switch (menuAction) {
            case DRAWING: {
                //permite atualizacoes futuras
                drawLayer = (IFHandDrawView) tempItem;
                drawLayer.cacheEnabled(true);
                tempItem = null;
            }
            break;
            case PUNCH: {
                // The punched or filtered bitmaps are kept and the snapshot taken on entering the
                // mode is discarded.
                punchParams = null;
                backupDelete();
            }
            break;
            case FILTERS: {
                backupDelete();
            }
            break;
            case TEXT:
            case CARTOON: {
                // The temporary item joins items unless it is the face or already listed, as with
                // a layer picked through selectLayer.
                if (tempItem != null) {
                    if (tempItem.getTipo() != IFLayer.TIPO_ROSTO) {
                        if (!items.contains(tempItem)) {
                            items.add(tempItem);
                        } else {
                            System.out.println("PhotoView.commitAction() nao adicionou pois ja estava na lista");
                        }
                    }
                    tempItem = null;
                }
            }
            break;
            case TATTOO: {
                // The tattoo cartoon is destroyed unless it is already a listed layer; it is never
                // added to items here.
                tattooProcessor.destroy();
                tattooProcessor = null;
                if (tempItem != null && tempItem.getTipo() != IFLayer.TIPO_ROSTO && !items.contains(tempItem)) {
                    System.out.println("PhotoView.rollbackAction() DESTRUINDO TOTALMENTE O CARTOON DA TATUAGEM");
                    tempItem.destroy();
                }
                tempItem = null;
            }
            break;
            case SKIN:
            case SPRAY: {
                sprayProcessor.destroy();
                sprayProcessor = null;
                this.invalidate();
            }
            break;
        }
        // Modes with no case here, such as EFFECTS and FRAMES, keep their changes as they are.
        menuAction = null;
        tempItemEdition = false;
    }

    @Override
    public boolean isTempItemEdition() {
        return tempItemEdition;
    }

    @Override
    public void rollbackAction() {
        // The popup, eraser and thumbnail are dropped first; with no mode nothing else happens.
        destroyPopupWasVisible();
        this.eraserEffect = null;
        rostoThumb = null;
        if (menuAction == null) {
            System.out.println("PhotoView.rollbackAction() --------------- menu action estava = NULL ------");
            return;
        }
        switch (menuAction) {
            case DRAWING: {
                // The layer that was being drawn is rolled back and kept with its cache on.
                if (drawLayer == null) {
                    drawLayer = (IFHandDrawView) tempItem;
                }
                drawLayer.rollback();
                drawLayer.cacheEnabled(true);
                tempItem = null;
            }
            break;
            case SKIN:
            case SPRAY: {
                // The face is reset before the spray processor is released.
                sprayProcessor.reset(rosto);
                sprayProcessor.destroy();
                sprayProcessor = null;
                this.invalidate();
            }
            break;
            case PUNCH: {
                punchParams = null;
                // Restores the face and bitmap layers and destroys the snapshot; FILTERS also
                // drops the transition snapshot.
                backupRestore(true);
            }
            break;
            case FILTERS: {
                backupRestore(true);
                animationBmp = null;
            }
            break;
            case EFFECTS: {
                if (effectManager != null) {
                    // Switching to NO_EFFECT through setEffect also stops the invalidate thread,
                    // so the null activity is not used.
                    this.setEffect(EffectFactory.NO_EFFECT, null
                            , getResources().getString(R.string.effect_none));
                }
            }
            break;
            case TEXT:
            case CARTOON: {
                // Only a newly created item, not yet in items, is destroyed; an existing layer
                // chosen with selectLayer is left untouched.
                if (tempItem != null && tempItem.getTipo() != IFLayer.TIPO_ROSTO && !items.contains(tempItem)) {
                    System.out.println("PhotoView.rollbackAction() DESTRUINDO TOTALMENTE A IMAGEM");
                    tempItem.destroy();
                }
                tempItem = null;
            }
            break;
            case TATTOO: {
                tattooProcessor.reset(rosto);
                tattooProcessor.destroy();
                tattooProcessor = null;
                if (tempItem != null && tempItem.getTipo() != IFLayer.TIPO_ROSTO && !items.contains(tempItem)) {
                    System.out.println("PhotoView.rollbackAction() DESTRUINDO TOTALMENTE A IMAGEM");
                    tempItem.destroy();
                }
                tempItem = null;
            }
            break;
            case FRAMES: {
                // The frame is destroyed outright, not put back to an earlier one.
                if (currentMoldure != null) {
                    currentMoldure.destroy();
                    currentMoldure = null;
                }
            }
        }
        tempItemEdition = false;
        menuAction = null;
        System.out.println("PhotoView.rollbackAction tempItem " + tempItem + " ; menuAction " + menuAction);
    }

    @Override
    public IFLayer getCurrentItem() {
        return tempItem;
    }

    @Override
    public IFSpray getSprayProcessor() {
        return sprayProcessor;
    }

    @Override
    public void tempEffect(EFFECT tipo) {
        System.out.println("PhotoView.tempEffect " + tipo);
        // Each preview restores from the snapshot without discarding it, so filters never stack;
        // RESET only restores. A snapshot must exist, as taken by startEffect.
        backupRestore(false);
        if (tipo != EFFECT.RESET) {
            applyEffect(tipo);
        }
    }

    @Override
    public void applyEffect(EFFECT tipo) {
        System.out.println("PhotoView.applyEffect " + tipo);
        // Works on a copy of items plus the face; a null face fails the instanceof tests and is
        // skipped, as is any layer with no bitmap.
        List<IFLayer> ls = new ArrayList<IFLayer>();
        if (items != null) {
            ls.addAll(items);
        }
        ls.add(rosto);
        for (IFLayer it : ls) {
            Bitmap bitmap = null;
            if (it instanceof IFDragView) {
                bitmap = ((IFDragView) it).getBitmap();
            } else if (it instanceof IFMoldura) {
                bitmap = ((IFMoldura) it).getBitmap();
            }
            if (tipo.equals(EFFECT.RESET) || bitmap == null) {
                continue;
            }
            NativeFilter.apply(bitmap, tipo, getResources());
        }
    }

    @Override
    public void setEffect(int novoTipo, Activity activity, String effectName) {
        if (effectManager == null) {
            effectManager = new EffectManager(this, ActivityHelper.getDp(getResources(), 1));
        }
        // Nothing changes when the type is already active; otherwise state is bumped and the
        // invalidate thread is started or stopped to match.
        int tipoAtual = effectManager.getTipoEfeito();
        System.out.println("DrawView.setEffect() novoTipo : " + novoTipo + " ; tipoAtual : " + effectManager.getTipoEfeito());

        if (novoTipo != tipoAtual) {
            effectManager.setEffect(novoTipo, state, effectName);
            state++;
            atualizarThread(novoTipo, activity);
        }

    }

    public void destroy() {
        // Stops drawing and cancels the rotation timer; the invalidate thread ends on its next
        // tick.
        destroyed = true;
        if (holdTimer != null) {
            holdTimer.cancel();
            holdTimer = null;
        }
    }

    /**
     * One thread posts an invalidate to the activity every 50 ms, about 20 frames a second, while
     * an effect is active; switching between two effects keeps it. It ends when destroyed is set,
     * or on interrupt, which breaks the sleep with an exception that ends the loop.
     */
    private void atualizarThread(int novoTipo, final Activity ac) {
        System.out.println("DrawView.atualizarEfeito()");
        if (novoTipo != EffectFactory.NO_EFFECT) {
            if (invalidateThread == null) {
                System.out.println("DrawView.atualizarEfeito() criando nova thread");

                invalidateThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            final Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    invalidate();
                                }
                            };
                            while (true) {
                                Thread.sleep(50);
                                if (destroyed) {
                                    System.out.println("DrawView.atualizarEfeito().new Thread() {...}.run() MORTE NATURAL DA THREAD");
                                    return;
                                }
                                ac.runOnUiThread(r);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                invalidateThread.start();
            }
        } else {
            if (invalidateThread != null) {
                invalidateThread.interrupt();
                System.out.println("DrawView.reativarEfeito() DESTROY");
                invalidate();
            }
            invalidateThread = null;
        }
    }

    @Override
    public void setFrame(Item item) {
        // A frame is created only for a non-null item; an existing frame is updated with whatever
        // item is given, and state is bumped in both cases.
        if (currentMoldure == null) {
            System.out.println("PhotoView.setFrame ANTES == NULL");
            if (item != null) {
                currentMoldure = new Moldura(getContext(), item, state);
                state++;
            }
        } else {
            System.out.println("PhotoView.setFrame ANTES " + currentMoldure.getParceable());
            currentMoldure.updateItem(item, this.state);
            state++;
        }
        if (currentMoldure != null) {
            // The frame is left with no pending action.
            currentMoldure.setCurrenctAction(ACTION.NONE);
            System.out.println("PhotoView.setFrame DEPOIS " + currentMoldure.getParceable());
        }
    }

    @Override
    public EffectManager getEffectManager() {
        return effectManager;
    }

    @Override
    public void selectLayer(IFLayer layer) {
        // The chosen layer is edited in place; the flag stops onDraw from drawing it twice and
        // commitAction from adding it again.
        tempItem = layer;
        tempItemEdition = true;
    }

    @Override
    public boolean closeCurrentPopup() {
        return this.destroyPopupWasVisible();
    }

    @Override
    public void canvasZoomMore() {
        // Each zoom button redraws and refreshes the zoom control from the face's new screen rect.
        scaleGesture.zoomMore();
        requestUpdateZoomControl();
        invalidate();
    }

    @Override
    public void canvasZoomLess() {
        scaleGesture.zoomLess();
        requestUpdateZoomControl();
        invalidate();
    }

    @Override
    public void canvasZoomFit() {
        scaleGesture.zoomOriginal();
        requestUpdateZoomControl();
        invalidate();
    }

    @Override
    public void canvasMoveLeft() {
        System.out.println("PhotoView.canvasMoveLeft");
        // Pans by a tenth of the view size, 108 px on a 1080-wide view; no invalidate is issued
        // here, so the move appears on the next redraw.
        scaleGesture.xTranslate(-(this.getMeasuredWidth() / 10));
        requestUpdateZoomControl();
    }

    @Override
    public void canvasMoveDown() {
        System.out.println("PhotoView.canvasMoveDown");
        scaleGesture.yTranslate(this.getMeasuredHeight() / 10);
        requestUpdateZoomControl();
    }

    @Override
    public void canvasMoveRight() {
        System.out.println("PhotoView.canvasMoveRight");
        scaleGesture.xTranslate(this.getMeasuredWidth() / 10);
        requestUpdateZoomControl();
    }

    @Override
    public void canvasMoveUp() {
        System.out.println("PhotoView.canvasMoveUp");
        scaleGesture.yTranslate(-(this.getMeasuredHeight() / 10));
        requestUpdateZoomControl();
    }

    @Override
    public void setZoomControl(IFZoomControl zoomControl) {
        // Stored and also passed to the gesture when it exists.
        this.zoomControl = zoomControl;
        if (scaleGesture != null) {
            scaleGesture.setZoomControl(this.zoomControl);
        }
    }

    @Override
    public void setUndoController(IFUndo undoController) {
        this.undo = undoController;
    }

    @Override
    public void clearAll() {
        // Marking the view as destroyed first stops onDraw and lets the invalidate thread end;
        // items becomes null afterwards. The rotation timer is cancelled only by destroy.
        destroyed = true;
        System.out.println("PhotoView.clearAll()");
        this.tempItem = null;
        if (items != null) {
            items.clear();
            items = null;
        }
        if (currentMoldure != null) {
            currentMoldure.destroy();
            currentMoldure = null;
        }
        if (effectManager != null) {
            effectManager.destroy();
            effectManager = null;
        }
        if (sprayProcessor != null) {
            sprayProcessor.destroy();
            sprayProcessor = null;
        }
        if (invalidateThread != null) {
            System.out.println("PhotoView.clearAll() finalizando async task");
            invalidateThread.interrupt();
            invalidateThread = null;
        }
        if (popupLayers != null) {
            popupLayers.closeAndDestroy();
            popupLayers = null;
        }
        if (rosto != null) {
            rosto.destroy();
            rosto = null;
        }
        if (drawLayer != null) {
            drawLayer.destroy();
            drawLayer = null;
        }
        startBitmap = null;
        punchParams = null;
        System.out.println("PhotoView.clearAll()");
    }
}
