/*
 * Static bridge to native code: renderWrap loads the Effect library and then forwards its
 * arguments unchanged to the native render, which takes the same clipped-window arguments as the
 * Java punch render. renderTest is another native entry point taking a bitmap and a pixel array.
 */
package br.com.jalsavex.mylook.effects;

import android.graphics.Bitmap;

public class NativePunchEffect {
	
	public static void renderWrap(  int xOffset , int yOffset , int radius, double gamma, 
			   int xmin , int xmax , int ymin , int ymax , int radius2 , int xInicial, int yInicial, int altura , int largura , int[] srcArray , int[] dstArray, int srcWidth , int srcHeight , int tamanhoSrcArray  ) throws Exception {
		System.loadLibrary("Effect" );
		
		
		render(  xOffset ,  yOffset ,  radius,  gamma, 
				xmin ,  xmax ,  ymin ,  ymax ,  radius2 , xInicial,  yInicial,  altura ,  largura ,  srcArray ,  dstArray,  srcWidth ,  srcHeight ,  tamanhoSrcArray  );
		
	}
	
	
	private  static native void render(  int xOffset , int yOffset , int radius, double gamma, 
									   int xmin , int xmax , int ymin , int ymax , int radius2 , int xInicial, int yInicial, int altura , int largura , int[] srcArray , int[] dstArray, int srcWidth , int srcHeight , int tamArray  );
	
	public static native void renderTest(Bitmap bmp, int[] bmpPixels);
	
}
