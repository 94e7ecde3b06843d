/*
 * Declares what an editing screen must offer: view lookup, undo and redo state with counts,
 * switching screens, UI-thread posting, closing popups and a punch-filter effect at a point.
 */
package br.com.jalsavex.mylook;

import android.view.View;

import br.com.jalsavex.mylook.drag.filters.IFBmpFilter;

public interface IFMainLayout {
	<T extends View> T findViewById(int id);
	void enableRedo(int qtdRedo);
	void enableUndo(int qtdUndo);
	void disableUndo();
	void disableRedo();
	void enableEditionMode();
	void enableMainScreen();

	void runOnUiThread(Runnable run);
	void removerItensAPartirDe(short id);
	void closeOpenedPopup();
	void uiPunchEffect(IFBmpFilter filter, float x, float y, float scaleFactor);


}
