/*
 * Holds the gallery entities an adapter draws from and releases loaded thumbnails for entries
 * outside a window around the middle visible position. The window spans middleIndex minus and plus
 * totalItens. updateTotal only ever raises totalItens, so the window never shrinks.
 * runGarbageCollector clears images before getMin and from getMax onward, and destroy clears every
 * entity before emptying the list.
 */
package br.com.jalsavex.mylook.gallery;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import br.com.jalsavex.util.gallery.GalleryEntity;

public class BitmapCache {

	private List<GalleryEntity> listaItens = new ArrayList<GalleryEntity>();
	private int middleIndex = 0;
	private int totalItens;
	
	public BitmapCache(List<GalleryEntity> listaItens) {
		this.listaItens = listaItens;
	}
	
	public Bitmap getBitmap(int position) {
		return listaItens.get(position).getImage();
	}

	public int updateTotal(int total) {
		// Keeps the largest count seen, so calls with 8 and then 6 leave 8.
		totalItens = Math.max(total, totalItens);
		return totalItens;
	}

	public void setMiddleIndex(int index) {
		this.middleIndex = index;
	}
	
	public void runGarbageCollector() {
		for(int i = 0; i < getMin(); i++) {
			destroyBitmap(i);
		}
		for(int i = getMax(); i < listaItens.size(); i++) {
			destroyBitmap(i);
		}
	}

	public int getMin() {
		// Example: middle 20 and total 8 give min 12 and max 28, with max clamped to the list
		// size.
		int min = Math.max(0, middleIndex - totalItens);
		return min;
	}
	
	public int getMax() {
		int max = middleIndex + totalItens;
		return Math.min(listaItens.size(), max);
	}
	
	
	@SuppressLint("NewApi")
	private void destroyBitmap(int index) {
	    GalleryEntity entity =  listaItens.get(index);
	    if (entity.getImage() != null) {
	    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
	    	}
			// The entity's image is dropped and firstView is set back to true.
			entity.img = null;
			entity.firstView = true;
	    }
	}

	@SuppressLint("NewApi")
	public void destroy() {
		for (int i = 0; i < listaItens.size(); i++) {
		    GalleryEntity entity =  listaItens.get(i);
		    if (entity.getImage() != null) {
		    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
		    	}
				entity.img = null;
				entity.firstView = true;
		    }
		}
		// This is the same list instance the constructor received, so the caller's list is emptied
		// too.
		listaItens.clear();
	}

	public int size() {
		return listaItens.size();
	}

	public GalleryEntity getItem(int position) {
		return listaItens.get(position);
	}

}
