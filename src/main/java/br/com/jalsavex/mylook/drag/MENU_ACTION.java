/*
 * Editing tools that a menu can select, one constant per tool.
 */
package br.com.jalsavex.mylook.drag;

public enum MENU_ACTION {
	SELECTING_CARTOON,
	CARTOON,
	SPRAY,
	PUNCH,
	FILTERS,
	EFFECTS,
	FRAMES,
	TEXT,
	DRAWING,
	TATTOO,
	SKIN;	
	
	
}
