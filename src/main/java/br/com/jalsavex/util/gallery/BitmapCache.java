/*
 * Keeps thumbnails in memory only inside a window of positions around the grid's middle visible
 * item, and clears the bitmaps of entries outside it. The adapter sets the window size with
 * updateTotal and its centre with setMiddleIndex on every cell draw. When scrolling stops it calls
 * runGarbageCollector. The cache keeps the list it was given as the same object, so destroy
 * empties the caller's list too.
 */
package br.com.jalsavex.util.gallery;

import android.graphics.Bitmap;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class BitmapCache {
	

	private int totalItens;
	
	
	private List<GalleryEntity> listaItens;
	private int middleIndex = 0;
	
	public BitmapCache(List<GalleryEntity> lista){
		new ArrayList<GalleryEntity>();
		this.listaItens = lista;
	}
	
	public Bitmap getBitmap(int position){
		

		return this.listaItens.get(position).getImage();
	}
	
	public int updateTotal(int newValue){
		
		
		// The window size only grows and holds the largest visible count seen so far. For example,
		// visible counts of 6 and then 4 leave it at 6.
		this.totalItens =	Math.max(newValue, totalItens);
		
		return this.totalItens ;
		
	}
	
	public void runGarbageCollector(){
		System.out.println("BitmapCache.runGarbageCollector() de " + 0 + " ate " + this.getMin() + " middleIndex: "+this.middleIndex+" ; totalItens : "+this.totalItens);
		// Entries in the half-open range [getMin, getMax) keep their bitmaps, and every index
		// outside it is cleared.
		for(int c = 0;c < this.getMin() ;c++){
			this.destroyBitmap(c);
		}
		
		System.out.println("BitmapCache.runGarbageCollector() de " + this.getMax() + " ate : " + this.listaItens.size());
		
		for(int c = this.getMax();c < this.listaItens.size();c++){
			this.destroyBitmap(c);
		}
		
		
	}

	
	public int getMin() {
		// With middleIndex 10 and totalItens 6 this gives 4, and with middleIndex 3 it clamps to
		// 0.
		return Math.max(0, this.middleIndex-this.totalItens);
		
	}

	public int getMax() {
		// This is an exclusive bound clamped to the list size. With size 12, middleIndex 10 and
		// totalItens 6 it gives 12, so the second loop clears nothing.
		return Math.min(this.listaItens.size(), this.middleIndex+this.totalItens);
	}


	private void destroyBitmap(int index) {
		
		GalleryEntity galleryEntity = this.listaItens.get(index);
		
		if(galleryEntity.getImage() != null){
			
			int sdkVersion = Build.VERSION.SDK_INT;
			
			galleryEntity.img = null;
			
			// Resetting firstView makes the fade-in run again once the thumbnail is reloaded.
			galleryEntity.firstView = true;
		}
		
	}


	public void destroy() {
		
		System.out.println("BitmapCache.destroy() destruindo cache");
		for(int c = 0;c < this.listaItens.size();c++){
			GalleryEntity galleryEntity = this.listaItens.get(c);
			
			if(galleryEntity.getImage() != null){
				
				int sdkVersion = Build.VERSION.SDK_INT;
				
				galleryEntity.img = null;
				
				
				galleryEntity.firstView = true;
			}
			
		}
		
		this.listaItens.clear();
		
	}


	public int size() {
		return this.listaItens.size();
	}

	public void setMiddleIndex(int posicao) {
		this.middleIndex = posicao;
		
	}

	public GalleryEntity getItem(int position) {
		return this.listaItens.get(position);
	}

}
