/*
 * Applies a punch distortion inside a circle around a touch. filterApply maps the touch into
 * bitmap pixels and clips a square of side 2·radius+1 around it to the bitmap. It reads that
 * window into srcArray and a working copy dstArray, then remaps pixels inside the circle. The
 * remap runs natively, or in Java if the native call throws. The window bounds stay in fields so
 * that commit, which must follow filterApply, writes dstArray back to the same place.
 */
package br.com.jalsavex.mylook.effects;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;

import br.com.jalsavex.mylook.drag.filters.IFBmpFilter;
import br.com.jalsavex.mylook.drag.states.AbstractCartoonState;
import br.com.jalsavex.util.filters.NativeFilter;

public class PunchEffect implements IFBmpFilter {
	private int [] dstArray;
	/**
	 * Colour returned for samples whose index or coordinates fall out of range.
	 */
	private static final int TRANSPARENTE = 0;
	
	/**
	 * Window left, top, height and width from the latest filterApply, shared with commit.
	 */
	private int xInicial , yInicial , altura , largura;
	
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


	
	public void filterApply(Bitmap dstBmp, AbstractCartoonState state, float x,
			float y, int radius, double gamma) {

		PointF pos= getTouchPoint(x, y, state);		
		int xOffset = (int) (pos.x / state.scaleX);
		int yOffset = (int) (pos.y / state.scaleY);
		
		long totalTimeIni = System.currentTimeMillis();

		int imgWidth = dstBmp.getWidth();
    	int imgHeight = dstBmp.getHeight();
		
		// These are offsets from the touch, clipped so the window stays inside the bitmap. For
		// width 100 and radius 10, touch x 3 gives xmin -3, xmax 10, xInicial 0 and largura 14.
		// Touch x 95 gives xmin -10, xmax 4, xInicial 85 and largura 15.
		int xmin = (xOffset < radius) ? -xOffset : -radius;
        int xmax = (xOffset + radius >= imgWidth) ? imgWidth - xOffset - 1 : radius;
        
        int ymin = (yOffset < radius) ? -yOffset : -radius;
        int ymax = (yOffset + radius >= imgHeight) ? imgHeight - yOffset - 1 : radius;

        int radius2 = radius * radius;
		
        xInicial = xOffset + xmin; // esquerda
        yInicial = yOffset + ymin; // topo
        altura = ymax + yOffset - yInicial + 1;
        largura = xmax + xOffset - xInicial + 1;
        
        // continua se e somentes se o tamanho for maior que zero
        if ( altura > 0 && largura > 0 ) {
        	int tamanhoSrcArray = largura * altura;
        	int[] srcArray = new int[tamanhoSrcArray];

        	// destino tem o tamanho do recorte
        	dstArray = new int[largura * altura];
        	        	
        	dstBmp.getPixels(srcArray, 0, largura, xInicial, yInicial, largura, altura);
        	
        	// jogar uma cópia da parte a ser recortada no destino apenas para inicializar o array
        	System.arraycopy(srcArray, 0, dstArray, 0, tamanhoSrcArray);
        
        	System.out.println("PunchEffect.filterApply() config : " + dstBmp.getConfig()
    				+ " bmp : " + dstBmp.getWidth() + "x" + dstBmp.getHeight()
    				+ " scaled bmp : " + dstBmp.getScaledWidth(dstBmp.getDensity()) + "x" + dstBmp.getScaledHeight(dstBmp.getDensity()) 
    				+ " ; density : " + dstBmp.getDensity()
    				+ " ; rowBytes : " + dstBmp.getRowBytes()
    				+ " ; alpha : " + dstBmp.hasAlpha()
    				+ " ; valores " + largura + "x" + altura + " ; CORTE -- position : "
					+ xInicial + "x" + yInicial + " size "
					+ largura + "x" + altura);
        	
        	// Any exception from the native path falls back to the Java render on the same arrays.
        	// Because of the copy above, pixels outside the circle keep their values either way.
        	try {
	        	NativeFilter.renderWrap(  xOffset , yOffset , radius, gamma, xmin , xmax , ymin , ymax , radius2 , xInicial, yInicial, altura , largura ,  srcArray , dstArray, imgWidth , imgHeight , tamanhoSrcArray );
	        	System.out.println( "PunchEffect.filterApply() punch JNI" );
        	}catch ( Exception e ) {
        		e.printStackTrace();
        		render(  xOffset , yOffset , radius, gamma, xmin , xmax , ymin , ymax , radius2 ,  xInicial, yInicial, altura , largura ,  srcArray , dstArray, imgWidth , imgHeight , tamanhoSrcArray );
	        	System.out.println( "PunchEffect.filterApply() punch java puro" );
        	}
        	
        	long totalTimeFim = System.currentTimeMillis();        	
        	System.out.println( "PunchEffect.iwarp_deform()" + " TEMPO TOTAL ALTERADO : " + (totalTimeFim-totalTimeIni));
        }
	}

	public void commit(Bitmap dstBmp) {
		// Uses the window from the latest filterApply; if it was never called or the window was
		// empty, nothing is written.
		if ( largura > 0 && altura > 0 )
			dstBmp.setPixels(dstArray, 0, largura, xInicial, yInicial, largura, altura);
		else {
			System.out.println( "FinalEffect.commit() cancelado" );
		}
	}

	private void render(int cx, int cy, int r, double gama, 
			   int xMin, int xMax, int yMin, int yMax, int r2, int xInicial , int yInicial , int altura , int largura , int[] srcArray , int[] dstArray, int srcWidth , int srcHeight , int tamArray) {
		// Only dstArray is written, so every sample is read from the undistorted srcArray.
		for (int y = yMin; y <= yMax; y++) {
			
			for (int x = xMin; x <= xMax; x++) {
				// True only when x*x+y*y is below r2, matching the strict circle test in
				// getPixelColor; a zero radius changes nothing.
				if (x * x + y * y < r2) {
					int px = cx + x;
					int py = cy + y;
					// posição relativa ao recorte
					dstArray[(py - yInicial) * largura + (px - xInicial)] = getPixelColor(srcArray, px, py, cx, cy, largura, xInicial, yInicial, r, r2, gama, srcWidth, srcHeight, tamArray);
				}
			}
		}
	}
	
	private int getPixelColor(int[] srcPixels , int x, int y, int cx , int cy , int bmpWidth , int xInicial , int yInicial , double r , double r2 , double gama , int srcWidth , int srcHeight , int tamArray) {
		// continua se a distancia entre o centro for menor que o raio do punch
		int dx = x - cx;
		int dy = y - cy;
		double d2 = dx * dx + dy * dy;
		if (d2 < r2) {
			// d is distance from point to center
    		// q is angle of point from center
    		double d = Math.sqrt(d2);
    		
        	double q = Math.atan2(dy, dx);
        	// Each inside point samples along its own direction at distance n = (d/r)^gama·d. With
        	// gama 1, r 10 and d 5, n is 2.5, so the pixel shown comes from halfway to the centre.
        	// Near the rim n approaches d, so the edge meets its surroundings.
        	double n = Math.pow(d / r, gama) * d;
        	
        	final double nX = Math.cos(q) * n;
        	final double nY = n * Math.sin(q);
		
        	// Reduces to (int)(cx + nX), truncating toward zero.
        	x = (int) (x + (nX + cx - x));
        	y = (int) (y + (nY + cy - y));
		}  
		// The index is relative to the window, with row stride bmpWidth, which is the window width
		// passed by render.
		int position = (x - xInicial) + ((y - yInicial) * bmpWidth);
		if (position < 0)
			return TRANSPARENTE;

		if (position >= tamArray)
			return TRANSPARENTE;
		
		if (x >= srcWidth || y >= srcHeight)
			return TRANSPARENTE;

		if (x < 0 || y < 0)
			return TRANSPARENTE;

		
		return srcPixels[position];		
	}

}
