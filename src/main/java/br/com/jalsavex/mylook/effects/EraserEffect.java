/*
 * Erases a bitmap by lowering pixel alpha along a drag. filterApply maps each touch into bitmap
 * pixels and keeps it in lastTouch. From the second touch of a stroke on, it passes the segment
 * from the previous point to the current one to executeEraser. executeEraser fades a soft circle
 * at each point of that segment in a kept pixel copy, natively or in Java, and writes the copy
 * back. actionDown starts each stroke and destroy drops the copy.
 */
package br.com.jalsavex.mylook.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;

import br.com.jalsavex.mylook.drag.IFUndo;
import br.com.jalsavex.mylook.drag.filters.IFBmpFilter;
import br.com.jalsavex.mylook.drag.states.AbstractCartoonState;
import br.com.jalsavex.util.filters.NativeFilter;

import java.util.ArrayList;
import java.util.List;

public class EraserEffect implements IFBmpFilter {
	private Point lastTouch = new Point(0, 0);
	private IFUndo undoListener;
	private int[] backupArray;
	
	class UndoEraserData {
		public List<EraserMove> actions = new ArrayList<EraserMove>();
	}
	
	class EraserMove {
		int xStart;
		int xEnd;
		int yStart;
		int yEnd;
		int radius;

		public EraserMove(int xStart, int xEnd, int yStart, int yEnd, int radius) {
			this.xStart = xStart;
			this.xEnd = xEnd;
			this.yStart = yStart;
			this.yEnd = yEnd;
			this.radius = radius;
		}
		
	}
	
	public EraserEffect(IFUndo undoListener) {
		this.undoListener = undoListener;
	}
	
	/**
	 * Subtracts the view offset, rotates back by -rotate about the half-size centre, and when
	 * flipped mirrors x and shifts it right by larguraAtual. The result is still in scaled units,
	 * which callers divide by scaleX/scaleY.
	 */
	private PointF getTouchPoint(float x, float y, AbstractCartoonState state) {
		Matrix matrix = new Matrix();
		float alturaAtual = state.alturaAtual / 2f;
		float larguraAtual = state.larguraAtual / 2f;
		matrix.setRotate(-state.rotate, larguraAtual, alturaAtual);
		if (state.flip) {
			matrix.postScale(-1f, 1f);
		}
		float[] values = { x - state.positionx, y - state.positiony };
		matrix.mapPoints(values);

		if (state.flip) {
			values[0] += state.larguraAtual;
		}
		return new PointF(values[0], values[1]);
	}

	public void filterApply(Bitmap dstBmp, AbstractCartoonState state, float x, float y, int radius, Context context) {
		PointF pos= getTouchPoint(x, y, state);		
		
		int xOffset = (int) (pos.x / state.scaleX);
		int yOffset = (int) (pos.y / state.scaleY);
		
		// (0,0) marks the start of a stroke, so the first touch only records its point. Nothing is
		// erased until a second point gives a segment. A touch that maps exactly to (0,0) is also
		// taken as a start.
		if (lastTouch.x == 0 && lastTouch.y == 0) {
			lastTouch.x = xOffset;
			lastTouch.y = yOffset;
		} else {
			
			executeEraser(dstBmp, radius, xOffset, yOffset, lastTouch.x, lastTouch.y, context);
			
			lastTouch.x = xOffset;
			lastTouch.y = yOffset;
					
		}
		
	}
	
	private void executeEraser(Bitmap dstBmp, int radius, int xOffset, int yOffset, int lastTouchx, int lastTouchy, Context context) {
		
		int largura = dstBmp.getWidth();	
		int altura = dstBmp.getHeight();

		// The copy is filled once and reused by later calls, so erasing builds up across strokes;
		// it assumes the bitmap keeps its size until destroy clears the array.
		if (dstArray==null) {
			dstArray = new int[ largura * altura ];
			backupArray = new int[ dstArray.length ];
			dstBmp.getPixels(dstArray, 0 , largura, 0, 0, largura, altura);
			System.arraycopy( dstArray, 0 , backupArray, 0, dstArray.length );
		}
		
		boolean useNative = NativeFilter.check();
		if (useNative) {
			NativeFilter.alphaFill(largura, altura, dstArray , dstArray.length, xOffset, yOffset , lastTouchx, lastTouchy, radius);
		} else {
			alphaApply(xOffset, yOffset, lastTouchx, lastTouchy, largura, altura, dstArray , dstArray.length , radius );
		}
		
		// The whole bitmap is rewritten after each segment, not only the touched area.
		dstBmp.setPixels(dstArray, 0 , largura, 0, 0, largura, altura);
			
	}
	
	
	
	void alphaFillExecute(int imgWidth , int imgHeight , int[] dstArray , int tamanhoVetor , int alphaX, int alphaY, int radius) {
		int color = 0;
		
		double radiusSquared = radius * radius;
		
		
		for (int x = -radius; x <= radius; x++)
		    for (int y = -radius; y <= radius; y++)
		        if (x*x + y*y <= radiusSquared) {
		        	if ( (alphaX + x) < 0 || (alphaX + x) >= imgWidth || (alphaY + y) < 0 || (alphaY + y) >= imgHeight )
		        		continue;
		        	
		        	int rx = x * x , ry = y * y;
		        	double rxry = rx + ry , rxryNormalized = (255.d * rxry ) / radiusSquared;
		        	// The fade is 55 at the centre and drops with squared distance, reaching 0 at
		        	// about 0.46 of the radius, so the brush rim is untouched. For radius 10: d²=0
		        	// gives 55, d²=10 gives 29.5 and d²=25 is clamped to 0. Stamps along a line
		        	// add up.
		        	double alphaReduction = Math.max( 255.d - rxryNormalized  - 200.d , 0.d );
		        	
		        	int position = getPosition(alphaX + x, alphaY + y, imgWidth);
		        	if (position < 0)
		        		continue;
		        	
		        	
		        	if (position > tamanhoVetor)
		        		continue;
		        	color = dstArray[position];
		        	
		        	int r = getRed(color) ;
		        	int g = getGreen(color) ;
		        	int b = getBlue(color) ;
		        	int a = getAlpha(color) ;
		        	dstArray[position] = colorFromARGB( (int)Math.max( a - alphaReduction , 0.d ) , r, g, b);	        	
		        }
	}
	
	int getPosition(int x, int y, int width) {
		return x + (y * width);
	}
	
	int getRed(int color) {
		return (color & 0x00FF0000) >> 16;
	}

	int getGreen(int color) {
		return (color & 0x0000FF00) >> 8;
	}

	int getBlue(int color) {
		return (color & 0x000000FF);
	}
	
	int getAlpha(int color) {
		// Unsigned shift, so an opaque pixel gives 255 instead of a negative value from sign
		// extension.
		return (color & 0xFF000000) >>> 24;
	}
	
	int colorFromARGB(int a, int r, int g, int b) {
	    return  (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
	}
	
	// percorre a linha entre os dois toques (Bresenham) aplicando o alpha em cada ponto
	void alphaApply(int x0, int y0, int x1, int y1,
			   int imgWidth , int imgHeight , int[] dstArray , int tamanhoVetor , int radius) {
	    
	  int dx = Math.abs(x1-x0), sx = x0<x1 ? 1 : -1;
	  int dy = Math.abs(y1-y0), sy = y0<y1 ? 1 : -1; 
	  int err =  (dx>dy ? dx : -dy)/2;

	  // Both endpoints are stamped; filterApply passes the current touch as the start and the
	  // previous one as the end.
	  while (true) {
		alphaFillExecute(imgWidth, imgHeight, dstArray, tamanhoVetor, x0, y0, radius);
	    
		if (x0 == x1 && y0 == y1)
			break;
	    int e2 = err;
	    if (e2 > -dx) { err -= dy; x0 += sx; }
	    if (e2 <  dy) { err += dx; y0 += sy; }
	  }

	}
	
	
	private int[] dstArray;
	
	
	
	/**
	 * Restores the (0,0) start marker so the next move is not joined to the last stroke.
	 */
	public void actionDown() {
		lastTouch.x = 0;
		lastTouch.y = 0;
	}

	public void actionUp() {
		
	}

	public void destroy() {
		dstArray = null;
	}

}
