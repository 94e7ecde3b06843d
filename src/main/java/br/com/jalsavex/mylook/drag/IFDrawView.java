/*
 * Contract for the main photo-editing canvas. It covers adding bitmaps, text and frames as layers,
 * selecting and deleting layers, panning and zooming, previewing and applying effects, erasing,
 * and undo through rollbackAction and commitAction. It works with an IFZoomControl and an IFUndo,
 * which are supplied through their setters.
 */
package br.com.jalsavex.mylook.drag;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.EditText;

import br.com.jalsavex.mylook.componentes.BitmapData;
import br.com.jalsavex.mylook.drag.components.Face;
import br.com.jalsavex.mylook.drag.effects.EffectManager;
import br.com.jalsavex.mylook.drag.filters.PunchParam;
import br.com.jalsavex.mylook.drag.interfaces.IFLayer;
import br.com.jalsavex.mylook.drag.interfaces.IFMoldura;
import br.com.jalsavex.mylook.drag.spray.IFSpray;
import br.com.jalsavex.mylook.drag.tattoo.TattooProcessor;
import br.com.jalsavex.mylook.image.Item;
import br.com.jalsavex.util.filters.EFFECT;

import java.io.IOException;
import java.util.List;

public interface IFDrawView {

	void setZoomControl(IFZoomControl zoomControl);

	void canvasMoveRight();

	void canvasMoveDown();

	void canvasMoveLeft();

	void canvasMoveUp();

	/**
	 * This method, together with buildDrawingCache, destroyDrawingCache, invalidate, post,
	 * getResources, getMeasuredWidth and getMeasuredHeight, matches an android.view.View
	 * signature, so a View subclass already provides it.
	 */
	void setDrawingCacheEnabled(boolean drawingCacheEnabled);

	void buildDrawingCache();

	Bitmap getDrawingCache(Rect rect);

	void setMenuAction(MENU_ACTION menuAction);

	void addBitmap(BitmapData bmpData, TIPO_CARTOON tipo) throws IOException;

	void draw(Canvas canvas);

	List<IFLayer> getAllLayers();

	IFSpray getSprayProcessor();

	void tempEffect(EFFECT effect);

	void applyEffect(EFFECT effect);

	TattooProcessor getTattooProcessor();

	Rect mapDrawingCache();

	void selectLayer(IFLayer layer);

	void deleteSelectedLayer();

	void rollbackAction();

	EffectManager getEffectManager();

	void forceMeasure();

	void setEffect(int effectType, Activity act, String nomedoEfeito);

	void invalidate();

	void canvasZoomMore();

	void canvasZoomFit();

	void canvasZoomLess();

	boolean hasStoredTransition();

	void destroyTransition();

	void storeTransition();

	void startTransition(int alphaIncrement);

	void commitAction();

	void updateTatto();

	Bitmap getRostoThumb();

	void setRosto(BitmapData bmpData) throws IOException;

	int getMeasuredWidth();

	void setUndoController(IFUndo undoChain);

	boolean post(Runnable runnable);

	Face getRosto();

	void setFrame(Item item);

	Resources getResources();

	int getMeasuredHeight();

	void destroyDrawingCache();

	short getCreationState();

	IFMoldura getCurrentMoldure();

	boolean closeCurrentPopup();

	boolean isTempItemEdition();

	void addText(String txt, Activity act, EditText etTexto);

	IFLayer getCurrentItem();

	void destroyCurrentBitmap();

	void startEffect();

	void startEraser();

	void stopEraser();

	void clearAll();

	void setPunchParams(PunchParam params);

	void addSavedLayer(IFLayer itemTemp);

	void setDrawIndex(Integer idxAtual, GIF_SaveMode mode);

	public static final int REQUEST_BEFORE_AFTER = -8;
	public static final int REQUEST_EFFECT_PREVIEW = -9;

	/**
	 * Passed to setDrawIndex together with the index.
	 */
	public enum GIF_SaveMode {
		BEFORE_AFTER,
		EFFECT,
		STATIC_FILE;
	}

}
