package br.com.jalsavex.mylook;

import android.view.View;

/**
 * Contract a main screen exposes to editing code; a class extending Activity already supplies
 * findViewById and runOnUiThread, so those two need no extra code there.
 */
public interface IFMainLayout {
	View findViewById(int id);
	void enableRedo(int qtdRedo);
	void enableUndo(int qtdUndo);
	void disableUndo();
	void disableRedo();
	void enableEditionMode();
	void effectNotity(boolean on);

	void updateShowTrash(boolean show, boolean animate);
	void trashMouseOver(float x, float y);
	boolean isDeletingItemCartoon(float X, float Y);
	void runOnUiThread(Runnable run);
	void removerItensAPartirDe(short id);
	void showEditionPopup(boolean show, boolean animate);
	void closeOpenedPopup();
	void uiPunchEffect(float amplitude, float seconds, float original);


}
