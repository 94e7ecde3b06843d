/*
 * Lazily created single shared holder for a list of selected picture strings. getSelectedPictures
 * returns the live list, so callers change it directly, and clear empties it.
 */
package br.com.jalsavex.mylook.gallery;

import java.util.ArrayList;

public class LayoutData {
	
	private static LayoutData instancia;
	
	private ArrayList<String> selectedPictures = new ArrayList<String>();

	private LayoutData(){
		
	}
	
	public static LayoutData instance() {
		if (instancia == null) {
			instancia = new LayoutData();
		}
		return instancia;
	}
	
	public ArrayList<String> getSelectedPictures() {
		return selectedPictures;
	}
	
	public void clear() {
		selectedPictures.clear();
	}
	
}
