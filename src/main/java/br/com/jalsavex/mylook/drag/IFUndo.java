/*
 * Callbacks that show or hide undo and redo controls with a count.
 */
package br.com.jalsavex.mylook.drag;

public interface IFUndo {
	public void showUndo(int numero);
	public void hideUndo();
	public void showRedo(int numero);
	public void hideRedo();
}
