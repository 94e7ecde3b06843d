/*
 * Colour helpers for bitmap editing. adjustHue appends a hue rotation to a ColorMatrix.
 * applyLightness builds a colour filter that lightens with translucent white or darkens with
 * translucent black.
 */
package br.com.jalsavex.mylook.drag;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Utilidades de Cores para MOdificação de Bitmap
 *
 */
public class HueUtil {
	
	// Precalculsted R, G and B multipliers...
	private static float lumR	= 0.213f;
	private static float lumG	= 0.715f;
	private static float lumB	= 0.072f;
	
	private final static float cleanValue(float p_val, float p_limit)
	{
	    // Clamps to [-limit, limit]; for example, 250 with a limit of 180 gives 180.
	    return Math.min(p_limit, Math.max(-p_limit, p_val));
	}

	public static void adjustHue(ColorMatrix cm, float value)
	{
	    // Degrees, clamped to ±180, become radians: 90 gives π/2, where cos is 0 and sin is 1. A
	    // value of zero leaves cm untouched.
	    value = cleanValue(value, 180f) / 180f * (float) Math.PI;
	    if (value != 0)
	    {
	        float cosVal = (float) Math.cos(value);
	        float sinVal = (float) Math.sin(value);
	        float lumR = 0.213f;
	        float lumG = 0.715f;
	        float lumB = 0.072f;
	        float[] mat =  new float[]
	        		           {
	            lumR + cosVal * (1 - lumR) + sinVal * (-lumR),lumG + cosVal * (-lumG) + sinVal * (-lumG),lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
	            lumR + cosVal * (-lumR) + sinVal * (0.143f),lumG + cosVal * (1 - lumG) + sinVal * (0.140f),lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
	            lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)),lumG + cosVal * (-lumG) + sinVal * (lumG),lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0,
	            0, 0, 0, 1, 0,
	            0, 0, 0, 0, 1
	        };
	        ColorMatrix applyMatrix = new ColorMatrix(mat);
	        // postConcat applies this rotation after whatever cm already does.
	        cm.postConcat(applyMatrix);
	    }
	}	
	
	public static PorterDuffColorFilter applyLightness(int vBrilho){
		
		PorterDuffColorFilter   filter;  	
		if(vBrilho>0){
			// Converts a percentage to alpha with integer division: 40 gives 102 and 50 gives 127.
			int alphaBrilho = ((vBrilho*255)/100);
			filter =new PorterDuffColorFilter(Color.argb(alphaBrilho, 255, 255, 255),PorterDuff.Mode.SRC_OVER);
		}else{
			//passar para um numero positivo do -100 para dar no maximo
			//abs
			vBrilho = vBrilho *-1;
			int alphaBrilho = ((vBrilho*255)/100);
			
			// Zero also lands here and yields alpha 0, which changes nothing. SRC_ATOP keeps each
			// pixel's own alpha, so only visible pixels darken.
			filter =new PorterDuffColorFilter(Color.argb(alphaBrilho, 0, 0, 0),PorterDuff.Mode.SRC_ATOP);
		}
		return filter;
	}	
	
}
