/*
 * Holds one image entry: its media-store id, bucket, file name and path, and rotation in degrees.
 * It also carries the in-memory thumbnail and the flags the loaders and adapters use to
 * coordinate. The bitmap is transient, so a deserialized entry has no image and is reloaded when
 * shown.
 */
package br.com.jalsavex.util.gallery;

import android.graphics.Bitmap;

import java.io.Serializable;

public class GalleryEntity implements Serializable {
	private static final long serialVersionUID = 5166731418787807145L;
	
	public int asyncTaskIndex;
	
	public String fileName;
	public String filePath;
	public transient Bitmap img;
	
	
	
	public boolean firstView = true;
	/**
	 * newLoadTask sets this to true before starting a load, and the loader sets it back to false,
	 * so the entry is not loaded twice at once.
	 */
	public boolean loading = false;
	
	public Long id;
	public Long bucketId;
	
	public int orientation;
	
	
	public GalleryEntity(int asyncTaskIndex,String fileName,String filePath,Long id,Long bucketId,int orientation){
		this.asyncTaskIndex = asyncTaskIndex;
		this.fileName = fileName;
		this.filePath = filePath;
		this.id = id;
		this.bucketId = bucketId;
		this.orientation = orientation;
	}
	
	/**
	 * This constructor leaves asyncTaskIndex at 0.
	 */
	public GalleryEntity(String fileName,String filePath,Long id,Long bucketId,int orientation){
		this.fileName = fileName;
		this.filePath = filePath;
		this.id = id;
		this.bucketId = bucketId;
		this.orientation = orientation;
	}

	public Bitmap getImage() {
		
		
		
		
		if(this.img == null){
			return null;
		}
		
		// A recycled bitmap is reported as null, so callers treat it as not loaded and request it
		// again.
		if(this.img.isRecycled()){
			return null;
		}
		
		return this.img;
	}
	
	
	

	/**
	 * This is set when LoadImageTask throws, and newLoadTask never retries an entry marked failed.
	 */
	public boolean failed = false;

	@Override
	public boolean equals(Object o) {
		
	
		
		if(o == null){
			return super.equals(o);
		}
		
		if(!(o instanceof GalleryEntity)){
			return super.equals(o);
		}
		
		
		
		GalleryEntity g = (GalleryEntity) o;
		
		// Entries with the same id, including both null, are equal. Otherwise equality falls back
		// to identity.
		if(g.id == null ? this.id == null : g.id.equals(this.id)){
			return true;
		}
		
		return super.equals(o);
	}

	@Override
	public String toString() {
		return "GalleryEntity [id=" + id + ", fileName=" + fileName
				+ ", filePath=" + filePath + ", bucketId=" + bucketId + "]";
	}


	

}
