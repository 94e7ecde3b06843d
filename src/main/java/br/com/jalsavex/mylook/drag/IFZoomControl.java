/*
 * Callbacks that enable or disable pan and zoom controls and show or hide the translation panel.
 */
package br.com.jalsavex.mylook.drag;

public interface IFZoomControl {
	
	void moveLeftUpdate(boolean enabled);
	void moveRightUpdate(boolean enabled);
	void moveDownUpdate(boolean enabled);
	void moveUpUpdate(boolean enabled);
	void zoomLess(boolean enabled);
	void zoomMore(boolean enabled);
	void translatePanelVisible(boolean painelTranslacaoIsVisivel);
	
}
