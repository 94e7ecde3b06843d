package br.com.jalsavex.mylook.drag.filters;

import android.graphics.Bitmap;

/** Armazena ate 5 regioes de um bitmap para desfazer alteracoes.
 * 
 *
 */
public class UndoArray {
	
	class UndoData {
		int x;
		int y;
		int []data; 
		int width;
		int height;
	}
	
	private int currentIndex = -1;
	/**
	 * Holds five regions. Each storeUndo call fills the next slot; once all five are full, the
	 * oldest region is dropped to make room.
	 */
	private UndoData []story = new UndoData[5];
	
	
	/**
	 * right and bottom are exclusive. For example, left 10 and right 30 copy 20 columns starting
	 * at column 10.
	 */
	public void storeUndo(int left, int top, int right, int bottom, Bitmap bmp) {
		UndoData undo = new UndoData();
		undo.x = left;
		undo.y = top;
		int height = (bottom - top);
		int width = (right - left);
		undo.data = new int[height * width]; 
		undo.width = width;
		undo.height = height;
		
		bmp.getPixels(undo.data, 0, width, left, top, width, height);
		
		if (currentIndex == story.length - 1) {
			System.arraycopy(story, 1, story, 0, currentIndex);
			currentIndex--;
		}
		currentIndex++;
		story[currentIndex] = undo;
	}
	
	/**
	 * Restores the most recent region. The index does not move, so repeated calls write back the
	 * same pixels.
	 */
	public void undo(Bitmap bmp) {
		UndoData undo = story[currentIndex];
		bmp.setPixels(undo.data, 0, undo.width, undo.x, undo.y, undo.width, undo.height);
	}
	
	/**
	 * Returns 0 when nothing has been stored, since the index starts at -1.
	 */
	public int getQtdUndo() {
		return currentIndex + 1;
	}
	
	public void destroy() {
		story = null;
	}
	
}
