package br.com.jalsavex.mylook.drag;

public interface IFZoomControl {
	
	/**
	 * Each flag sets whether the matching control is enabled.
	 */
	void moveLeftUpdate(boolean b);
	void moveRightUpdate(boolean b);
	void moveDownUpdate(boolean b);
	void moveUpUpdate(boolean b);
	void zoomLess(boolean b);
	void zoomMore(boolean b);
	void translatePanelVisible(boolean painelTranslacaoIsVisivel);
	
}
