package br.com.jalsavex.mylook.drag.filters;

public class PunchParam extends FilterParam {
	/**
	 * Final field, so every instance has the same strength of 0.6.
	 */
	public final double strenght = 0.6;
	
	//UI - size of the radius
	public int uiRadius = 40;
	
	//Algorithm Radius, the area that will be distorted! 
	public int raioALgoritmo;
	
	@Override
	public String toString() {
		return "PunchParam [strenght=" + strenght + ", uiRadius=" + uiRadius + ", raioALgoritmo=" + raioALgoritmo + "]";
	}
	
}
