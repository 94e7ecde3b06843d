/*
 * Displays one bitmap sticker on the drag canvas, loading its pixels from BitmapData and keeping
 * its position, scale, rotation, mirror and colour settings in the shared state object. draw works
 * out the on-screen size from the scale and builds a matrix that scales, optionally mirrors and
 * then translates the image. It rotates the canvas around the image centre for the duration of the
 * draw. When hue, saturation or lightness differ from their defaults, it draws a colour-filtered
 * copy held in cachedBitmap, which is rebuilt only when paint is null or state.changed is set.
 * Each scale step goes through canScale, which undoes the step if it breaks the bounds.
 * backupCreate and backupRestore keep a pixel copy so edits to the bitmap can be reverted.
 */
package br.com.jalsavex.mylook.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import br.com.jalsavex.mylook.componentes.BitmapData;
import br.com.jalsavex.mylook.drag.filters.BmpFilter;
import br.com.jalsavex.mylook.drag.filters.IFBmpFilter;
import br.com.jalsavex.mylook.drag.interfaces.IFDragView;
import br.com.jalsavex.mylook.drag.states.AbstractCartoonState;

import java.io.IOException;

public class Cartoon extends AbstractCartoon implements IFDragView,BmpFilter {
	
	/**
	 * Colour-filtered copy of currentBitmap at the same pixel size. It stays null until draw first
	 * needs it, and setCropBitmap, resetBitmapFilter and backupRestore drop it so it is made
	 * again.
	 */
	private Bitmap cachedBitmap = null;
	/**
	 * Holds the colour filter; while it is null, the next filtered draw is forced to rebuild
	 * cachedBitmap.
	 */
	private Paint paint = null;
	private Bitmap currentBitmap ;
    private IFBmpFilter currentFilter = null;
    /**
     * Row-major ARGB pixels, one row per width, captured by backupCreate. It matches currentBitmap
     * only while the bitmap keeps the size it had at capture.
     */
    private int[] backupData = null;
    
    /**
     * Boxed so that null means no bound on that side.
     */
    private Float minScale = null;
    private Float maxScale = null;
    
		
	public Cartoon(Context context, BitmapData bitmapData,
			short creationState) throws IOException {
		super(TIPO_BITMAP, context, creationState);
		this.state.bitmapData = bitmapData;
		
		currentBitmap = bitmapData.loadBitmap(context);
		
	        
		// Starts at the natural pixel size; updatePosition in draw later replaces it with the
		// scaled size.
		state.larguraAtual = currentBitmap.getWidth();
		state.alturaAtual = currentBitmap.getHeight();
		
	}
		
	@Override
	public BitmapData getBitmapData() {
		return state.bitmapData;
	}


	/**
	 * Rebuilds a cartoon from saved state, reloading the pixels through the state's BitmapData.
	 */
	public Cartoon(Context context, AbstractCartoonState abstractCartoonState) throws IOException {
		super(TIPO_BITMAP, context, abstractCartoonState.creationState);
		this.state = abstractCartoonState;
		
		 
		currentBitmap = state.bitmapData.loadBitmap(context);
		
		state.larguraAtual = currentBitmap.getWidth();
		state.alturaAtual = currentBitmap.getHeight();
	}

	public void setCropBitmap(Bitmap bitmapCrop){
		
		System.out.println("Cartoon.setCropBitmap atualizando com crop bitmap");
		
		currentBitmap = bitmapCrop;
		
		// Without an existing filtered copy there is nothing stale, so state.changed is left as it
		// is.
		if(cachedBitmap!=null){
			
			state.changed = true;

			cachedBitmap = null;
		}
		

		
	}
	
	
	@Override
	public void setMinMaxScale(float min,float max) {
		
		this.minScale = min;
		this.maxScale = max;
		
	}
	
	/**
	 * Called after a tentative scale step and returns false if either scale leaves [minScale,
	 * maxScale] or the scaled width or height is 5 px or less. For example, a 40 px wide bitmap at
	 * scaleX 0.125 is exactly 5 px and is refused.
	 */
	private boolean canScale(){

		
		float sX = this.state.scaleX;
		float sY = this.state.scaleY;
		
		if(maxScale!=null){
			if(sX > maxScale || sY > maxScale){
				return false;
			}
		}
		
		if(minScale!=null){
			if(sX < minScale || sY < minScale){
				return false;
			}
		}
		
		if(sX * currentBitmap.getWidth() <= 5){
			return false;
		}
		
		if(sY * currentBitmap.getHeight() <= 5){
			return false;
		}
		
		
		return true;
		
		
	}
		
	/**
	 * On-screen size is scale times pixel size; a 200 px wide bitmap at scaleX 0.5 gives 100.
	 */
	private void updatePosition(){
		

		state.larguraAtual =state.scaleX * currentBitmap.getWidth();
		state.alturaAtual = state.scaleY * currentBitmap.getHeight();
		
	}
	
	@Override
	public void destroy() {
		
		currentBitmap.recycle();
	}
	
	/**
	 * Width and height are stepped separately, so canScale can refuse one and keep the other,
	 * which changes the aspect ratio.
	 */
	@Override
	public void zoomIn() {
		upWidth();
		upHeight();
	}
	
	@Override
	public void zoomOut() {
		downWidth();
		downHeight();
	}

	@Override
	public Float getYScale() {
		return state.scaleY;
	}

	@Override
	public Float getXScale() {
		return state.scaleX;
	}

	@Override
	public void flip() {
		state.flip = ! state.flip;
	}
	
	/**
	 * Hidden when excluded, and visible only for creation states strictly after its own. A cartoon
	 * created at 3 is hidden when drawn with 3 and shown with 4.
	 */
	@Override
	public boolean isVisibleNow(short creationState){
		
		if(state.excluded){
			return false;
		}
		
		if(creationState <= this.state.creationState){
			return false;
		}
		else{
			return true;
		}
	}
	
	/**
	 * Draws the given bitmap with this cartoon's geometry, using the size from the last draw,
	 * since updatePosition is not called here. Alpha falls 28.33 per stage: stage 3 gives 255 - 84
	 * = 171, and stage 9 gives 1.
	 */
	public void tempDraw(Bitmap tempCanvasBitmap, Canvas tempCanvas,
			int transitionStages) {

		float x = state.positionx;
		float y = state.positiony;
		Matrix m = new Matrix();
		float rotatePointX = x + state.larguraAtual/2;
		float rotatePointY = y + state.alturaAtual/2;
		m.postScale(state.scaleX, state.scaleY);
		
	    if(state.flip){
	        // preScale(-1, 1) mirrors about x = 0, which puts the image at [-width, 0]; adding the
	        // width to x moves it back onto its own area. The pivot is then recomputed from the
	        // shifted x, so it lands on the same centre.
	        m.preScale(-1, 1);
	        x += state.larguraAtual;
	        if(state.rotate != 0){
			            	
             	rotatePointX = x - (state.larguraAtual/2);
             	rotatePointY = y + state.alturaAtual/2;
             }
	        
	    }
	    

	    // The canvas rotation is undone after drawing; without that, everything drawn later on
	    // this canvas would stay rotated.
	    tempCanvas.rotate(state.rotate,rotatePointX , rotatePointY);  


		m.postTranslate(x, y);
	
		Paint p = new Paint();
		p.setAlpha(255 - (int)(transitionStages * 28.33));
		tempCanvas.drawBitmap(tempCanvasBitmap, m, p);
	    tempCanvas.rotate(-state.rotate,rotatePointX , rotatePointY);
		
	}
	
	
	@Override
	public void draw(Canvas canvas, View view, int offSetX, int offSetY, short creationState) {
		
		if (isVisibleNow(creationState)) {
			
			
			float x = state.positionx;
			float y = state.positiony;
			
			Matrix m = new Matrix();
			
			// Runs before the pivot is computed so the pivot uses the current scale.
			updatePosition();
			
			float rotatePointX = x + state.larguraAtual/2;
			float rotatePointY = y + state.alturaAtual/2;
			
			
			m.postScale(state.scaleX, state.scaleY);
			
		    if(state.flip){
		        m.preScale(-1, 1);
		        x += state.larguraAtual;
		        
		        if(state.rotate != 0){
			            	
		             	rotatePointX = x - (state.larguraAtual/2);
		             	rotatePointY = y + state.alturaAtual/2;
		             }
		        
		    }
		    

		    // Rotating the canvas rather than the matrix also rotates the filtered copy; the
		    // inverse rotation at the end must stay paired with this one.
		    canvas.rotate(state.rotate,rotatePointX , rotatePointY);  


			m.postTranslate(x, y);
			
		    if(state.hue != AbstractCartoonState.DEFAULT_HUE || state.saturation != AbstractCartoonState.DEFAULT_SATURATION
		    		|| state.lightness != AbstractCartoonState.DEFAULT_LIGHTNESS){
		    	
		    	
		    	// rebuild the filtered bitmap only when the filter settings changed
		    	if(paint==null || state.changed){
		    	
			    	// The stored hue is offset by 180 before it is handed to HueUtil.adjustHue.
			    	float hueUsada = state.hue - 180;
			    	
			    		paint = new Paint();
			    	    
			    	    ColorMatrix hueMatrix = new ColorMatrix();
			    	    
			    	     // Saturation is a percentage: 100 gives factor 1, which keeps the
			    	     // colours, and 0 gives greyscale.
			    	     hueMatrix.setSaturation(state.saturation / 100);
			    		 ColorMatrix lightnessMatrix = new ColorMatrix(
			    		 new float[] {state.lightness / 100,0,0,0,state.lightness / 100,0,state.lightness / 100,0,0,state.lightness / 100
			    				 ,0,0,state.lightness / 100,0,state.lightness / 100,0,0,0,1,0
			    		 });
			    		 // postConcat applies the lightness matrix after saturation, and the hue
			    		 // adjustment follows, so the order of these calls changes the result.
			    		 hueMatrix.postConcat(lightnessMatrix);
			    	     
			    	    
			    	    HueUtil.adjustHue(hueMatrix, hueUsada);
			    	    
			    	    ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(hueMatrix);
			    	    
			    	    paint.setColorFilter(colorFilter);
			    	
			    	    // The copy is made at natural size; screen scaling stays in m, so zooming
			    	    // does not require a rebuild.
			    	    cachedBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			    	    Canvas canvasNew = new Canvas(cachedBitmap);
			    	    canvasNew.drawBitmap(currentBitmap,new Matrix(), paint);
			    	    
			    	    // Clearing the flag makes later frames reuse cachedBitmap until
			    	    // setCropBitmap, resetBitmapFilter or backupRestore sets it again.
			    	    state.changed = false;

			    	    if(canvas!=null && cachedBitmap!=null){
				    	    canvas.drawBitmap(cachedBitmap, m, null);
			    	    }
			    	    else{
			    	    	System.out.println("Cartoon.draw() evitando crash v1");
			    	    }

		    	}
		    	else{
		    		
		    		
		    		if(canvas != null && cachedBitmap!=null){
		    			canvas.drawBitmap(cachedBitmap, m, null);	
		    		}
		    		else{
		    			System.out.println("Cartoon.draw() evitando crash v2");
		    		}
		    		
		    		
		    	}
		    	

		    }
		    else{
				    	// With default colours a tattoo is drawn only while a touch action is in
				    	// progress; every other cartoon is always drawn.
				    	if(!state.isTattoo || this.getCurrentAction() != CartoonUtil.ACTION.NONE){
				    		canvas.drawBitmap(currentBitmap, m, null);	
				    	}
			}
		    
		    // The rotated bounds are passed to updateScreenPosition with the view offsets before
		    // the canvas rotation is undone.
		    RectF rectF = getRectF();
		    Matrix matrix = new Matrix();
			matrix.setRotate(state.rotate, rotatePointX, rotatePointY);
			updateScreenPosition(matrix, offSetX, offSetY,rectF);

		    canvas.rotate(-state.rotate,rotatePointX , rotatePointY);  
						
		}
		
	}

	
	@Override
	public void downWidth() {
		
		float variacao = SCALE_INCREMENT;

		// The step is taken only if the scale stays above zero; canScale may still undo it.
		if(state.scaleX - variacao > 0){
		
			state.scaleX -= variacao;
			
			if(!canScale()){
				Log.d("MyFakeLook","downWidth : desfazendo operacao");
				state.scaleX += variacao;
			}
			
		}
		
	}

	@Override
	public void downHeight() {

		float variacao = SCALE_INCREMENT;
		
		if(state.scaleY - variacao > 0){
			state.scaleY -= variacao;
			
			if(!canScale()){
				Log.d("MyFakeLook","downHeight : desfazendo operacao");
				state.scaleY += variacao;
			}
		}
		
		
	}
	
	/**
	 * Multiplies the scale directly without canScale, so min, max and the 5 px limit are not
	 * applied here.
	 */
	public void scale(float scaleX, float scaleY) {
		
		state.scaleX *= scaleX;
		state.scaleY *= scaleY;
	}

	
	@Override
	public void upWidth() {
		state.scaleX += SCALE_INCREMENT;
		
		if(!canScale()){
			state.scaleX -= SCALE_INCREMENT;
		}
	}
	
	@Override
	public void upHeight() {
		state.scaleY += SCALE_INCREMENT;
		
		if(!canScale()){
			state.scaleY -= SCALE_INCREMENT;
		}
	}

	
	/**
	 * Returns the filtered copy only when the colours are non-default and the copy exists;
	 * otherwise it returns the source bitmap.
	 */
	@Override
	public Bitmap getBitmap() {
		
		if(!(state.hue != AbstractCartoonState.DEFAULT_HUE || state.saturation != AbstractCartoonState.DEFAULT_SATURATION
				|| state.lightness != AbstractCartoonState.DEFAULT_LIGHTNESS)){
			return currentBitmap;
		}
		
		if(cachedBitmap==null){
			System.out.println("Cartoon.getBitmap evitando crash");
			return currentBitmap;
		}
		else{
			return cachedBitmap;
		}
	}

	@Override
	public void setExcluded(boolean excluded) {
		state.setExcluded(excluded);
	}

	@Override
	public double intersects(float x, float y, short creationState) {
		
		// Both branches return INTERSECTS_FALSE; the first one only skips the log line.
		if(state.excluded || creationState <= state.creationState){
			return INTERSECTS_FALSE;
		}

		System.out.println("Cartoon.intersects() "+state.selected);
	
		return INTERSECTS_FALSE;
	
	}

	@Override
	public short getCreationState() {
		return state.creationState;
	}

	/**
	 * Recycles both bitmaps and reloads the original from BitmapData, which also discards any
	 * crop. Setting changed makes the next filtered draw rebuild the copy.
	 */
	@Override
	public void resetBitmapFilter(Context context) throws IOException {
		
		System.out.println("Cartoon.resetBitmapFilter() ");
		
		if(cachedBitmap!=null){
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
		
		if(currentBitmap!=null){
			currentBitmap.recycle();
		}
		
		
		
		currentBitmap = state.bitmapData.loadBitmap(context);
		state.changed = true;

	}

	@Override
	public void backupCreate() {
		
		// Only the first call captures pixels; later calls keep the older backup until
		// backupRestore(true) or backupDelete clears it.
		if(backupData==null){
			int w = currentBitmap.getWidth();
	        int h = currentBitmap.getHeight();
	        int[] pixels = new int[w * h];
	        currentBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
	        backupData = pixels;
		}
		else{
			System.out.println("Cartoon.backupCreate JA EXISTIA BACKUP");
		}
		
	}

	/**
	 * Writes the saved pixels back into currentBitmap in place, which Android allows only for a
	 * mutable bitmap. andDelete clears the backup even when none existed, and nothing at all
	 * happens if currentBitmap is null.
	 */
	@Override
	public void backupRestore(boolean andDelete) {
		
		if(currentBitmap!=null){
	        int w = currentBitmap.getWidth();
	        int h = currentBitmap.getHeight();
	        
	        if(backupData != null ){
			    currentBitmap.setPixels(backupData, 0, w, 0, 0, w, h);
			    // Like setCropBitmap: the filtered copy is dropped and made again from the
			    // restored pixels.
			    cachedBitmap = null;
			    state.changed = true;
	        }
	        
	        
		    if(andDelete)backupData = null;
		}
		
	}

	@Override
	public void backupDelete() {
		backupData = null;
	}

}
