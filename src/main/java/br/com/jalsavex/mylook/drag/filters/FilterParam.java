package br.com.jalsavex.mylook.drag.filters;

/**
 * Parametro do Filtro (Liquify)
 * 
 */
public abstract class FilterParam {
	
	/* Propriedades da tela (UI)
	-------------------------------------------------- */	
	public float x;
	/**
	 * Screen (UI) coordinates of the touch. Subclasses add the parameters of each filter.
	 */
	public float y;
	
	
	/* Factor para a luva de liquidificação
	-------------------------------------------------- */			
	public float sourceX;
	/**
	 * Position used by the liquify glove.
	 */
	public float sourceY;
	public float uiLuvaAnimFactor;
		
}
