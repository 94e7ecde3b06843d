/*
 * Composes an editable picture from stacked layers and handles touch editing for them. The layers
 * are an optional face layer, a list of movable layers, a frame, an effect layer and a selection
 * overlay. New layers wait in a queue and join the layer list at the next onDraw. Touches are made
 * view-relative by subtracting the view's on-screen offset, then hit-tested to pick, drag or draw
 * on a layer, or to apply a punch filter. Every change records layer states in UndoRedo, and its
 * current state number is passed to each draw, hit test and visibility check. setIFMainLayout must
 * be called before any method that touches undo, because the constructors do not create it.
 */
package br.com.jalsavex.mylook.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import br.com.jalsavex.mylook.IFMainLayout;
import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.camera.CameraUtil;
import br.com.jalsavex.mylook.componentes.BitmapData;
import br.com.jalsavex.mylook.drag.CartoonUtil.ACTION;
import br.com.jalsavex.mylook.drag.components.Face;
import br.com.jalsavex.mylook.drag.components.Moldura;
import br.com.jalsavex.mylook.drag.effects.EffectFactory;
import br.com.jalsavex.mylook.drag.effects.EffectManager;
import br.com.jalsavex.mylook.drag.effects.ViewInvalidateTask;
import br.com.jalsavex.mylook.drag.filters.BmpFilter;
import br.com.jalsavex.mylook.drag.filters.FilterParam;
import br.com.jalsavex.mylook.drag.filters.IFBmpFilter;
import br.com.jalsavex.mylook.drag.filters.PunchParam;
import br.com.jalsavex.mylook.drag.interfaces.IFDragView;
import br.com.jalsavex.mylook.drag.interfaces.IFHandDrawView;
import br.com.jalsavex.mylook.drag.interfaces.IFHandDrawView.DrawMode;
import br.com.jalsavex.mylook.drag.interfaces.IFLayer;
import br.com.jalsavex.mylook.drag.interfaces.IFMoldura;
import br.com.jalsavex.mylook.drag.popup.TemporaryPopup;
import br.com.jalsavex.mylook.drag.states.AbstractCartoonState;
import br.com.jalsavex.mylook.drag.states.UndoRedo;
import br.com.jalsavex.mylook.effects.PunchEffect;
import br.com.jalsavex.mylook.image.Item;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DrawView extends View {

	/**
	 * Owns the popup for the selected layer; every createPopup and close call on it goes through
	 * here.
	 */
	private DrawTouchProcessor touchProcessor;
	
	/**
	 * Face layer: drawn first, under everything else, and hit-tested last.
	 */
	private IFDragView rosto;
	/**
	 * Selected layer. It can be a list item, the face, the frame or the effect layer.
	 */
	private IFLayer currentItem = null;
	/**
	 * items are drawn in list order, so later entries appear on top. filaItems holds layers added
	 * through addDragView or addBitmap until the next onDraw moves them into items.
	 */
	private List<IFLayer> items, filaItems;
	/**
	 * Null until the first onDraw calls updateViewOffset. A touch before that throws on intValue,
	 * which the catch in onTouchEvent turns into a false return.
	 */
	private Integer yOffset=null, xOffset=null;
	/**
	 * When true, the next onDraw re-reads the on-screen offset once and then clears the flag.
	 */
	private boolean waitingInvalidate = false;
	private UndoRedo undo;
	private IFMainLayout logo = null;
	private float lastTouchX=0, lastTouchY=0; // usadas pra abrir o popup de acordo com o ultimo ponto de contato 

	/**
	 * Removing the frame only marks it excluded at the current state, so the same object stays
	 * here.
	 */
	private IFMoldura currentMoldure;
	
	/**
	 * Created in init. verifyOpenLogo and clearAll destroy it and set it to null, and setEffect
	 * recreates it on demand.
	 */
	private EffectManager currentEffect;
	
	/**
	 * While non-null, moves do not drag layers and touch-downs go to the filter. unselectAll and
	 * closePopup both reset it.
	 */
	private IFBmpFilter currentFilter;
	public IFBmpFilter getCurrentFilter(){
		return currentFilter;
	}
	
	
	
	public DrawView(Context ctx) {
		super(ctx);
		init(ctx);
	}
	
	public DrawView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		init(ctx);
	}
	
	

	/**
	 * Returns the selection only when it is a bitmap, face or text layer, because only those types
	 * are IFDragView.
	 */
	public IFDragView getDragView(){
		return currentItem!=null && isAbstractCartoon(currentItem) ? (IFDragView) currentItem:null;
	}
	
	
	public IFMainLayout getLogo() {
		return logo;
	}
	
	/**
	 * Result order is face, items visible in the current state, the effect if visible, then the
	 * frame. The frame is added without a visibility check.
	 */
	public List<IFLayer> getAllLayers(){
		List<IFLayer> retorno = new ArrayList<IFLayer>();
		
		if(rosto!=null){
			retorno.add(rosto);
		}
		
		for(IFLayer ifLayer:items){
			
			if(ifLayer.isVisibleNow(getCurrentState())){
				retorno.add(ifLayer);
			}
		}
		
		if(currentEffect!=null){
			if(currentEffect.isVisibleNow(undo.getCurrentState())){
				retorno.add(currentEffect);
			}
		}
		
		if(currentMoldure!=null){
			retorno.add(currentMoldure);
		}
		
		
		
		return retorno;
	}
	

	
	
	/**
	 * Replaces any previous UndoRedo, so earlier history is dropped.
	 */
	public void setIFMainLayout(IFMainLayout logo) {
		this.logo = logo;
		this.undo = new UndoRedo(this.logo);
	}
	
	
	
	public void setWaitingInvalidate(boolean waitingInvalidate) {
		this.waitingInvalidate = waitingInvalidate;
	}
	
	public Integer getyOffset() {
		return yOffset;
	}
	
	/**
	 * The effect manager is given one density-independent pixel converted to pixels.
	 */
	private void init(Context ctx){
		items = Collections.synchronizedList(new ArrayList<IFLayer>());
		filaItems = Collections.synchronizedList(new ArrayList<IFLayer>());
		touchProcessor = new DrawTouchProcessor();
		currentEffect = new EffectManager(this, getDp(1));
	}
	
	
	/**
	 * The layer is queued rather than put into items, so it is drawn only after the next onDraw
	 * drains the queue. Its state is recorded before selectLayer opens the popup.
	 */
	public void addDragView(IFDragView view){
		System.out.println("DrawView.addDragView() ");
		
		filaItems.add(view);
		
		
		undo.addRedoAction(view.storeState());
		
		closePopup();
		
		
		// For text and bitmap layers the touch point is reset to 0,0, which places the popup by the
		// top corner instead of the last touch.
		if(view.getTipo()==IFLayer.TIPO_TEXT || view.getTipo()==IFLayer.TIPO_BITMAP){
			lastTouchX=0;
			lastTouchY=0;
		}
		
		selectLayer(view);
	}
	
	
	

	/**
	 * The bitmap is cloned and the argument is recycled, so callers must not use bmp afterwards.
	 * The new layer's creation state is the current undo state.
	 */
	public void addBitmap(Bitmap bmp) throws IOException{
		
		System.out.println("DrawView.addBitmap()");
		
		
		Bitmap newBmp = CameraUtil.cloneBitmap(bmp, false);
		bmp.recycle();
		
		

		Cartoon c = new Cartoon(getContext(), new BitmapData(newBmp, BitmapData.FILETYPE.PURE_BITMAP), undo.getCurrentState());
		filaItems.add(c);
		undo.addRedoAction(c.storeState());
		
		
		// c is already queued here, so filaItems is not empty and verifyOpenLogo will not tear the
		// view down.
		verifyOpenLogo();
		closePopup();
		lastTouchX=0;
		lastTouchY=0;
		
		// Example: in a view measured 1080 wide, a 600-wide bitmap is over 540, so scale is called
		// with 1/3.
		if(c.getBitmap().getWidth()>getMeasuredWidth()/2){
			c.scale(1f/3, 1f/3);
		}
		selectLayer(c);
		
		invalidate();
	}
	
	
	/**
	 * Destroys any previous face, then builds a new one from a clone of bmp and recycles bmp. With
	 * a null bmp, or when Face throws IOException, rosto stays null and selectLayer(null) does
	 * nothing.
	 */
	public void setRosto(Bitmap bmp){
		
		if(rosto!=null){
			rosto.destroy();
			
			rosto=null;
			
		}
		
		if(bmp!=null){
			Bitmap newBmp = CameraUtil.cloneBitmap(bmp, true);
			bmp.recycle();
			BitmapData data = new BitmapData(newBmp, BitmapData.FILETYPE.PURE_BITMAP);
			data.setRosto(true);
			try {
				rosto = new Face(getContext(), data, undo.getCurrentState());
				// Clamps the face's scale between 0.2 and 4.0.
				rosto.setMinMaxScale(0.2f, 4.0f);
				rosto.setLocked(false);
				undo.addRedoAction(rosto.storeState());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
		
		selectLayer(rosto);
		invalidate();

	}
	
	
	/**
	 * Removes only from items. Queued layers, the face and the frame are not affected.
	 */
	public void removeLayer(IFLayer layer){
		closePopup();
		items.remove(layer);
		invalidate();
	}
	
	/**
	 * The free-draw layer goes straight into items, not the queue. It becomes currentItem without
	 * selectLayer, so no popup opens. A hint message is shown instead.
	 */
	public void openFreeDraw(){
		unselectAll();
		IFHandDrawView currentFreeDraw = new FreeDrawView(this.getContext(), undo.getCurrentState());
		items.add(currentFreeDraw);
		
		currentItem = currentFreeDraw;
		System.out.println("DrawView.openFreeDraw() 1"+currentItem);
		
		// items is now non-empty, so this call cannot return to the main screen.
		verifyOpenLogo();
		
		System.out.println("DrawView.openFreeDraw() 2"+currentItem);

		
		invalidate();
		
		System.out.println("DrawView.openFreeDraw() 3"+currentItem);
		
		
		showTemporaryMessage(R.string.popupFreeDraw);
		
		System.out.println("DrawView.openFreeDraw() "+currentItem);
	}
	
	/**
	 * Before the first draw yOffset is null, so the message is placed 50dp from the top instead.
	 */
	private void showTemporaryMessage(int stringId){
		String msg = getContext().getString(stringId);
		
		
		TemporaryPopup temporary = new TemporaryPopup(null, getContext(), msg);
		if(yOffset==null){
			temporary.showAtTop((int) getDp(50)); 
		}else{
			temporary.showAtTop(yOffset); 
		}
	}
	
	
	
	
	
	/**
	 * Counts only items; queued layers and the face are ignored.
	 */
	public boolean containsCartoons(){
		return items!=null && !items.isEmpty();
	}
	
	/**
	 * Acts only when items, the queue and the face are all empty. It then destroys the frame and
	 * effect and cancels the effect's invalidate task. If a main layout is set, it also clears
	 * undo history and returns to the main screen.
	 */
	private void verifyOpenLogo(){
		if(items!=null && items.isEmpty() && rosto==null){
			
			if(filaItems!=null && filaItems.isEmpty()){
				
				if(currentMoldure!=null){
					this.currentMoldure.destroy();
					
					this.currentMoldure=null;
					
				}
				
				if(currentEffect!=null){
					currentEffect.destroy();
					currentEffect=null;
				}
				
				if(invalidateTask!=null){
					invalidateTask.cancel(true);
					invalidateTask = null;
				}
				
				setFocusable(false);
				
				if(logo!=null){
					
					closePopup();
					undo.clearStates();
					logo.enableMainScreen();
				}
			}
		}
	}
	
    /**
     * Converts dp to pixels with the display density; at density 2, getDp(50) gives 100.
     */
    public float getDp(int valor){
    	return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valor, getResources().getDisplayMetrics());
    }
	
	
	
	/**
	 * A null item with no frame does nothing, and the first non-null item creates the frame.
	 * Afterwards null marks the frame excluded at the current state, and non-null updates and
	 * re-includes it. Each change after the first is recorded as a redo state.
	 */
	public void setMoldure(Item item){
		
		if(currentMoldure==null){ // adicionando a primera moldura
			if(item!=null){
				currentMoldure = new Moldura(getContext(), item, this.getCurrentState());
				undo.addRedoAction(currentMoldure.storeState());
			}
			
		}else{
			if(item==null){ // tirar a moldura
				
				currentMoldure.setExcluded(true, undo.getCurrentState());
				
			}else{
				
				currentMoldure.updateItem(item, undo.getCurrentState());
				currentMoldure.setExcluded(false);
				
				
			
			}
			undo.addRedoAction(currentMoldure.storeState());
		}
		
		
		invalidate();
		
	}
	
	
	public void setEffect(int effectType){
		
		
		if(currentEffect==null){
			currentEffect = new EffectManager(this, getDp(1));
		}
		
		currentEffect.setEffect(effectType, this.undo.getCurrentState(), null);
		
		// storeState may return null, and in that case nothing is recorded.
		IFState st = currentEffect.storeState();
		
		
		if(st!=null){
			this.undo.addRedoAction(st);
		}
		
		// NO_EFFECT turns the effect off, so the effect layer is not selected and its
		// invalidate task is not restarted.
		if(effectType!=EffectFactory.NO_EFFECT){
			invalidate();
			selectLayer(currentEffect);
			reativarEfeito();
		}else{
			invalidate();
		}

	}
	
	
	
	/**
	 * Drains the queue, then draws the face, frame, items, effect and finally the selection
	 * overlay. Later draws cover earlier ones.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		
		if(!filaItems.isEmpty()){
			
			for (IFLayer c : filaItems) {
				items.add(c);
			}
			
			
			filaItems.clear();
			
		} 
		
		
		// The offset is read lazily on the first draw, when the view has a screen position.
		if(xOffset==null){
			updateViewOffset();
		}
		
		
		if(waitingInvalidate){
			updateViewOffset();
			waitingInvalidate = false;
			
			if(currentItem!=null){
				System.out.println("DrawView.onDraw() createPopup por onDraw");
			}
		}
		
		
		boolean generateFile = false;
		// Drawing cache is on when the view is being rendered to a file, so every layer's action
		// is set to NONE to keep selection marks out of the output.
		if(isDrawingCacheEnabled()){
			generateFile = true;
			if(rosto!=null){
				rosto.setCurrenctAction(ACTION.NONE);
			}
			
		}
		
		if(rosto!=null){
			rosto.draw (canvas, this, xOffset, yOffset, undo.getCurrentState());
		}
		
		if(currentMoldure!=null){
			currentMoldure.updateEffect(getMeasuredWidth(), getMeasuredHeight());
			currentMoldure.draw(canvas,  undo.getCurrentState());
		}
		
		
		
		
		for (IFLayer c : items) {
			
			if(generateFile){
				c.setCurrenctAction(ACTION.NONE);
			}
			
			c.draw(canvas, this, xOffset, yOffset, undo.getCurrentState());
			
		}
		
		if(currentEffect!=null){
			currentEffect.updateEffect(getMeasuredWidth(), getMeasuredHeight());
			
			if(undo!=null){
				currentEffect.draw(canvas, undo.getCurrentState(), 0);
			}
			
			
			
		}
		
		
		// The selection box and action icons are drawn last, over everything else, and only for
		// face or bitmap layers that are visible in the current undo state.
		if(currentItem!=null && currentItem.isSelected() && currentItem.isVisibleNow(undo.getCurrentState())
				&& (currentItem.getTipo()==IFLayer.TIPO_BITMAP || currentItem.getTipo()==IFLayer.TIPO_ROSTO)){
			
			CartoonUtil.drawSelected(canvas, currentItem.getScreenPosition());
			
			
			CartoonUtil.drawActions(getResources(), canvas, currentItem.getScreenPosition());
			
		}

		
	}
	
	
	/**
	 * intersects returns a distance, and values above zero count as hits, with smaller values
	 * preferred. Items are scanned from top to bottom. Because the comparison is strict, the
	 * topmost item wins a tie.
	 */
	private IFLayer getIntersectedCartoon(MotionEvent event, float x, float y){
		double menorDistancia = Double.MAX_VALUE;
		IFLayer selected = null;
		
		
			for (int i = items.size()-1;i>=0; --i) {
				IFLayer cartoon = items.get(i);
				double distancia = cartoon.intersects(x, y, this.undo.getCurrentState());
	
				if(distancia>0 && distancia<menorDistancia){ 
					selected = cartoon;
					menorDistancia = distancia;
				}
			}
			
			
			// The frame is considered only when no item hit closer than 1. Example: an item at 3.0
			// and the frame at 2.0 pick the frame, but an item at 0.5 skips the frame check.
			if (menorDistancia>=1 && currentMoldure!=null){
				double distancia = currentMoldure.intersects(x, y, undo.getCurrentState());
				
				if(distancia>0 && distancia<menorDistancia){ 
					selected = currentMoldure;
					menorDistancia = distancia;
				}
				
			}
			
			
			// The face wins only if strictly closer than the best item or frame found so far.
			if(rosto!=null){
				double distancia = rosto.intersects(x, y, undo.getCurrentState());
				if(distancia>0 && distancia<menorDistancia){
					selected = rosto;
				}
			}

		
		return selected;
	}
	
	
	/**
	 * x and y are view-relative, while lastTouchX and lastTouchY keep raw screen values for
	 * placing the popup. Any exception is printed and the event returns false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(logo!=null){
			logo.closeOpenedPopup();
		}
		
		try {
			float x = event.getRawX() - xOffset.intValue(); 
			float y = event.getRawY() - yOffset.intValue();
			
			lastTouchX = event.getRawX();
			lastTouchY = event.getRawY();// Pegar o valor absoluto de Y. relativo a janela deve somar o OFFSET do view.
			
			switch (event.getAction()) {
	
			case MotionEvent.ACTION_MOVE:
				if(this.currentFilter==null){
					if( currentItem!=null ){
						
						if(isAbstractCartoon(currentItem)){
							
							
							IFDragView d = (IFDragView) currentItem;
							// Draggable layers are positioned with view-relative coordinates.
							d.setPosition(x, y);
						}else{
							if(currentItem.getTipo()==IFLayer.TIPO_FREE_DRAW){
								IFHandDrawView currentFreeDraw = (IFHandDrawView)currentItem;
								currentFreeDraw.onTouchEvent(event, 1f);
							}
						}
					
					}
				}
				
				
				break;
			case MotionEvent.ACTION_DOWN:
				Log.d("View", "DrawView MotionEvent.ACTION_DOWN "+currentItem);
				
				// With any filter active the touch is consumed. Only a punch filter with a main
				// layout applies at the touch point.
				if(currentFilter!=null){
					
					
					if(logo!=null && currentFilter instanceof PunchEffect){
						
						this.param.sourceX = x;
						this.param.sourceY = y;

						executeFilterAction(FilterAction.APPLY);
						
						// y is converted back to screen space for the main layout's animation.
						logo.uiPunchEffect(currentFilter, x, y+yOffset.intValue(), param.uiLuvaAnimFactor);
					}
					return true;
					
				}else if(currentItem!=null && currentItem.getTipo()==IFLayer.TIPO_FREE_DRAW){
					IFHandDrawView currentFreeDraw = (IFHandDrawView)currentItem;
					// A free-draw layer not in SELECT mode takes the stroke itself, so hit-testing
					// is skipped.
					if(currentFreeDraw.getMode()!=DrawMode.SELECT){
						currentFreeDraw.onTouchEvent(event, 1f);
						currentItem.setCurrenctAction(ACTION.NONE);
						hidePopup();
						return true;
					}
				}
				
				
				IFLayer newDrag = getIntersectedCartoon(event, x, y);
				
				
				// Touching the selected layer keeps it selected. Any other result, including a
				// miss, deselects it.
				if(currentItem!=null){
					if(newDrag!=null && newDrag.equals(currentItem)){
						System.out.println("DrawView.onTouchEvent() item atual era igual ao novo "+newDrag+" vs "+currentItem);
					}else{
						
						System.out.println("DrawView.onTouchEvent() desmarcando item atual");
						currentItem.setCurrenctAction(ACTION.NONE);
						
						currentItem = null;
					}
				}
				
				
				closePopup();
				
				
				
				
				if(newDrag!=null){
					// The undo state is recorded on down and the redo state on up, which brackets
					// a drag as one undoable step. storePoint keeps the grab point for the
					// following moves.
					undo.addUndoAction(newDrag.storeState());
					newDrag.storePoint(x, y);
					currentItem = newDrag;
					// A touched free-draw layer enters SELECT mode, so later moves are not drawn
					// as strokes.
					if(newDrag.getTipo()==IFLayer.TIPO_FREE_DRAW){
						IFHandDrawView currentFreeDraw = (IFHandDrawView)currentItem;
						currentFreeDraw.setMode(DrawMode.SELECT);
					}
				}
				
				

				
				break;
			case MotionEvent.ACTION_UP:
				touchProcessor.cancelAsyncTasks();
				
				if(this.currentFilter==null){
					if(currentItem!=null){
						if(currentItem.getTipo()==IFLayer.TIPO_FREE_DRAW){
							IFHandDrawView currentFreeDraw = (IFHandDrawView)currentItem;
							currentFreeDraw.onTouchEvent(event, 1f);
						}
						
						// Records the state after the drag. selectLayer then reopens the popup;
						// with nothing selected it does nothing.
						undo.addRedoAction(currentItem.storeState());
					}
					selectLayer(currentItem);
				}
				
				
				
				break;
			}
			
			invalidate();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return false;
	}
	
	
	
	
	
	/**
	 * Used with storeRedoAction to bracket a change to the selection made outside touch handling.
	 */
	public void storeUndoAction(){
		if(currentItem!=null){
			System.out.println("DrawView.storeUndoAction() currentItem : "+currentItem);
			
			undo.addUndoAction(currentItem.storeState());
			
		}
	}

	public void storeRedoAction(){
		if(currentItem!=null){
			System.out.println("DrawView.storeRedoAction() currentItem : "+currentItem);
			undo.addRedoAction(currentItem.storeState());
		}
	}

	
	
	
	
	
	
	
	/**
	 * Screen position of the view's top-left corner; onTouchEvent subtracts it from raw touch
	 * coordinates.
	 */
	private void updateViewOffset(){
		int[] loc = new int[2];

		getLocationOnScreen(loc);

		int left = loc[0];
		int top = loc[1];

		this.yOffset = top;

				
		this.xOffset = left;
		
	}
	

	
	
	
	
	/**
	 * Marks the selection excluded rather than removing it from items. A deleted face also drops
	 * the rosto reference so it is no longer drawn.
	 */
	public void delete(){
		
		
		if(currentItem!=null){
			
			// An effect layer has an invalidate task running, which is cancelled before the layer
			// is marked excluded.
			if(currentItem.getTipo()==IFLayer.TIPO_EFEITO && invalidateTask!=null){
				invalidateTask.cancel(true);
				invalidateTask = null;
			}
			
			
			
			currentItem.setExcluded(true);
			
			
			touchProcessor.close(this);
			
			if(currentItem.equals(rosto)){
				rosto=null;
			}
			verifyOpenLogo();
			
			invalidate();
		}
		

	}
	
	
	
	/**
	 * Clears the action only on items and the face, not the frame or effect. It also drops the
	 * active filter and the selection.
	 */
	public void unselectAll(){
		for (IFLayer cartoon : items) {
			cartoon.setCurrenctAction(ACTION.NONE);
		}
		if(rosto!=null){
			rosto.setCurrenctAction(ACTION.NONE);
		}
		
		currentFilter = null;
		
		currentItem = null;
		
		invalidate();
	}

	
	
	
	private void hidePopup(){
		touchProcessor.close(this);
		
		invalidate();

	}
	
	
	/**
	 * Returns a free-draw selection to SELECT mode, ends any filter and closes the popup.
	 */
	public void closePopup(){
		
		
		if(currentItem!=null){
			if(currentItem instanceof IFHandDrawView){
				System.out.println("DrawView.closePopup() deveria parar com o desenho");
				((IFHandDrawView) currentItem).setMode(DrawMode.SELECT);
			}
		}
		
		
		if(currentFilter!=null){
			currentFilter=null;
		}
		
		
		
		touchProcessor.close(this);
		
		invalidate();
	}
	
	
	
	/**
	 * Destroys the face but keeps the reference.
	 */
	public void destroyCurrentBitmap(){
		if(rosto!=null){
			rosto.destroy();
		}
	}
	
	
	
	/**
	 * After everything is cleared, setRosto(null) removes the face, so verifyOpenLogo finds
	 * nothing left and returns to the main screen.
	 */
	public void clearAll(){		

		currentItem = null;
		currentFilter = null;
		items.clear();
		filaItems.clear();
		undo.clearStates();
		

		if(this.currentMoldure!=null){
			this.currentMoldure.destroy();
			
			this.currentMoldure=null;
			
		}
		
		if(this.currentEffect!=null){
			this.currentEffect.destroy();
			
			this.currentEffect=null;
			
		}
		
		setRosto(null);
		verifyOpenLogo();
		invalidate();
	}
	
	
	
	
	
	
	/**
	 * null is ignored. unselectAll also ends any filter before the new layer is selected. The
	 * popup opens at the last touch point.
	 */
	public void selectLayer(IFLayer layer){
		if(layer!=null){
			
			if(this.currentItem!=null && this.currentItem.isSelected()){
				this.currentItem.setCurrenctAction(ACTION.NONE);
			}
			
			unselectAll();
			currentItem = layer;
			currentItem.setCurrenctAction(ACTION.SELECT);
			
			
			System.out.println("DrawView.selectLayer() createPopup por selectLayer");
			
			touchProcessor.createPopup(this, layer, lastTouchX, lastTouchY);
			
			
		}
	}
	
	/**
	 * Bitmap, face and text layers can be dragged. Free-draw, effect and frame layers cannot.
	 */
	private boolean isAbstractCartoon(IFLayer layer){
		return layer!=null && (layer.getTipo()==IFLayer.TIPO_BITMAP || layer.getTipo()==IFLayer.TIPO_ROSTO || layer.getTipo()==IFLayer.TIPO_TEXT );
	}
	
	
	
	public void undoAction(){
		
		undo.undoAction();

		// After the state changes, the effect animation is restarted or stopped to match the
		// effect's visibility.
		reativarEfeito();
		
		
		closePopup();
		
	}
	
	
	
	
	/**
	 * At most one task runs, because a new one is started only when this is null.
	 */
	private ViewInvalidateTask invalidateTask;
	
	
	private void reativarEfeito(){
		
		System.out.println("DrawView.reativarEfeito()");
		if(currentEffect!=null){
			if(currentEffect.isVisibleNow(undo.getCurrentState())){
				
				if(invalidateTask==null){
					System.out.println("DrawView.reativarEfeito() START ");
					invalidateTask = new ViewInvalidateTask();
					invalidateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
				}
				
			}else{
				if(invalidateTask!=null){
					invalidateTask.cancel(true);
					System.out.println("DrawView.reativarEfeito() DESTROY ");
				}
				
				invalidateTask=null;
			}
		}
	}
	
	
	
	public void redoAction(){
		undo.redoAction();
		
		reativarEfeito();
		
		closePopup();
	}

	
	
	
	/**
	 * State number passed to every draw, hit test and visibility check.
	 */
	public short getCurrentState(){
		return undo.getCurrentState();
	}

	/**
	 * Requires an existing frame. The popup opens at 0,0 and the frame becomes the selection.
	 */
	public void selectMoldure() {
		unselectAll();
		
		currentMoldure.setCurrenctAction(ACTION.SELECT);
		touchProcessor.createPopup(this, currentMoldure, 0, 0);
		
		this.currentItem = currentMoldure;
		
	}

	
	/**
	 * Removes and destroys items whose creation state is at or after the given state. For example,
	 * with state 5, items created at 5 and 7 go and one at 4 stays. They are collected first so
	 * the list is not changed while it is iterated.
	 */
	public void removerItensAPartirDe(short currentState){
		
		System.out.println("DrawView.removerItensAPartirDe() removendo itens futuros. a partir de : "+currentState);
		List<IFLayer> removidos = new ArrayList<IFLayer>();
		for (IFLayer it : this.items) {
			if(it.getCreationState()>=currentState){
				removidos.add(it);
			}
		}
		items.removeAll(removidos);
		
		for (IFLayer ifLayer : removidos) {
			ifLayer.destroy();
		}
		
	}
	

	
	
	
	
	
	
	
	
	/**
	 * Set by setBitmapEffect for a punch filter. Before that it is null, so getFilterParam can
	 * return null.
	 */
	private FilterParam param;
	
	public FilterParam getFilterParam(){
		return param;
	}
	
	private enum FilterAction{
		START,CANCEL,END,RESET,APPLY,INVALIDATE;
	}
	
	
	
	public void invalidateEffect(){
		executeFilterAction(FilterAction.INVALIDATE);
	}
	
	
	/**
	 * Deletes the backups, which keeps the filtered bitmaps. closePopup then ends the filter.
	 */
	public void endBitmapEffect(){
		executeFilterAction(FilterAction.END);
		
		closePopup();
		unselectAll();
	}
	
	
	/**
	 * Restores the backup with false while the filter stays active.
	 */
	public void resetBitmapEffect(){
		System.out.println("DrawView.endBitmapEffect()");
		executeFilterAction(FilterAction.RESET);
	}

	
	/**
	 * Restores the backup with true; the filter itself is not cleared here.
	 */
	public void cancelBitmapEffect(){
		System.out.println("DrawView.cancelBitmapEffect()");
		executeFilterAction(FilterAction.CANCEL);
	}
	
	/**
	 * Works on a copy of items plus the face. A null face fails the instanceof test, and only
	 * BmpFilter layers are acted on.
	 */
	private void executeFilterAction(FilterAction action){
		
		List<IFLayer> temp = new ArrayList<IFLayer>();
		temp.addAll(items);
		temp.add(rosto);
		for (IFLayer layer: temp) {
			
			if(layer instanceof BmpFilter){
				IFDragView dragView = (IFDragView) layer;
				
				switch(action){
				case APPLY:
					
					// converte o ponto de toque para coordenadas do bitmap da camada
					PunchParam cParam = (PunchParam) param;
					// Maps the view point into bitmap pixels. Example: sourceX 300, layer x 100
					// and xScale 2 give realX 100.
					float realX = (param.sourceX - dragView.getPosition().x) / dragView.getXScale();
					float realY = (param.sourceY - dragView.getPosition().y) / dragView.getYScale();
					
					cParam.x=realX;
					cParam.y=realY;
					
					
					((PunchEffect) currentFilter).filterApply(dragView.getBitmap(), (AbstractCartoonState) layer.getState(), param.sourceX, param.sourceY, cParam.raioALgoritmo, cParam.strenght);
					((PunchEffect) currentFilter).commit(dragView.getBitmap());
					break;
				case INVALIDATE:
					invalidate();
					break;
				case CANCEL:
					
					dragView.backupRestore(true);
					
					break;
				case END:
					
					dragView.backupDelete();
					break;
				case RESET:
					
					dragView.backupRestore(false);
					break;
				case START:
					
					dragView.backupCreate();
					break;
					
					
				}
				
			}
			
		}
	}
	
	/**
	 * Any earlier filter is cleared first. A punch filter gets fresh parameters, a backup of every
	 * filter layer, a hint message and a popup with no layer. Other filters are stored, and
	 * nothing else happens.
	 */
	public void setBitmapEffect(IFBmpFilter filter){
		unselectAll();
		
		currentFilter=filter;
		
		if(filter instanceof PunchEffect){
			param = new PunchParam();
			
			executeFilterAction(FilterAction.START);
			
			showTemporaryMessage(R.string.punch_msg);
			touchProcessor.createPopup(this, null, 0, 0);
			
		}else{
			System.out.println("DrawView.setCurrentFilterEffect() EFEITO NAO IMPLEMENTADO");
		}
		invalidate();
	}
	
	
	
	
	
	/**
	 * Moves the popup to the opposite end by faking the last touch. From the top it uses 0,0,
	 * otherwise the measured width and height.
	 */
	public void switchPopup(){
		
		System.out.println("DrawView.switchPopup() touchProcessor.isPopupNoTopo() = "+touchProcessor.isPopupNoTopo());
		
		if(touchProcessor.isPopupNoTopo()){
			lastTouchX = 0;
			lastTouchY = 0;
		}else{
			lastTouchX = getMeasuredWidth();
			lastTouchY = getMeasuredHeight();
		}
		
		touchProcessor.createPopup(this, currentItem, lastTouchX, lastTouchY);
		
		invalidate();
		
	}
	
	public boolean hasPopupOpen(){
		return touchProcessor.hasPopupOpen();
	}
	
}
