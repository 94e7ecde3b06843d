/*
 * Base grid adapter that owns a BitmapCache over the entry list and fills missing thumbnails from
 * the MediaStore thumbnail provider in the background. It allows fewer than MAX_TASK loads at once
 * and starts none while the grid is scrolling. Subclasses draw cells in getGenericView, calling
 * updateCache and newLoadTask. Each load ends on the UI thread in doneLoad, which lowers the task
 * count and fires the IFAdapterInvalidate callback so the owner redraws. After destroyAdapter the
 * cache and activity are null, and the methods return defaults.
 */
package br.com.jalsavex.util.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

public abstract class GenericAdapter extends BaseAdapter {


	private Activity activity;
	
	/**
	 * This counts loads started but not yet finished. It changes only in newLoadTask, called from
	 * getView, and in doneLoad, which both load paths run on the UI thread.
	 */
	private int taskCount = 0;
	private boolean scrollMoving = false;
	
	
	
	private BitmapCache cache = null;
	




	private float width;
	private final IFAdapterInvalidate task;

	private int MAX_TASK = 20;
	
	public GenericAdapter(Activity activity,List<GalleryEntity> lista, float width,	IFAdapterInvalidate task) {
		this.activity = activity;
		this.width = width;
		this.task = task;
		
		this.cache = new BitmapCache(lista);
	}
	
	public void notificar(){
		
		
		if(task != null){
			task.invalidate();
		}
		
		
	}

	public void setScrollMoving(boolean scrollMoving) {
		System.out.println("FileAdapter.changeLoad() loading habilitado: "+scrollMoving);
		this.scrollMoving = scrollMoving;
		
		// When scrolling stops, bitmaps outside the window are evicted. The redraw then lets
		// visible cells request the loads that were skipped during the scroll.
		if(!scrollMoving){
			
			
			if(cache != null){
				cache.runGarbageCollector();
				notificar();
				
			}  else {
				System.out.println("GenericAdapter.setScrollMoving() evitando crash");
			}
			
			
			
		}
		
	}
	
	public void destroyAdapter(){
		this.activity = null;
		if(cache != null){
			this.cache.destroy();
			this.cache = null;
		}
		
	}
	
	@Override
	protected void finalize() throws Throwable {
		System.out.println("GenericAdapter.finalize()");
		// Finalization also runs destroyAdapter, which empties the shared entry list.
		this.destroyAdapter();
		
		super.finalize();
	}

	@Override
	public int getCount() {
		
		if(cache == null){
			System.out.println("GenericAdapter.getCount() evitando crash");
			return 0;
		}
		else {
			return this.cache.size();
		}

	}

	@Override
	public Object getItem(int position) {
		
		System.out.println("GenericAdapter.getItem() "+position);
		
		
		
		if(this.cache == null){
			System.out.println("GenericAdapter.getItem() evitando crash");
			return null;
		}
		else {
			// This returns the entry's bitmap, which may be null, rather than the entry itself.
			return this.cache.getBitmap(position);
		}
		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected void newLoadTask(int position){
		
		// The inner check is the one that limits, so a load starts only while fewer than 20 are in
		// flight.
		if(this.taskCount <= MAX_TASK){
			if(this.scrollMoving){
				return;
			}
			
			GalleryEntity entity = this.cache.getItem(position);
			if(entity.getImage() == null){
				if(taskCount < MAX_TASK){
					
					// checked once: fall back to a plain thread when AsyncTask is unavailable
					if(suportaThread == null){
						try {
							Class.forName("android.os.AsyncTask");
							suportaThread = true;
						} catch (ClassNotFoundException e) {
							suportaThread = false;
							e.printStackTrace();
						}
					}
					
					// The loading and failed flags stop repeated getView calls from starting
					// duplicate loads for the same entry.
					if(!entity.loading && ! entity.failed){
						
						entity.loading = true;
						
						if (suportaThread) {
							new LoadImageTask().execute(entity); 
						} else {
							LoaderImageThread loader = new LoaderImageThread();
							loader.entity = entity;
							
							
							loader.start();
						}
						
						// Both the AsyncTask path and the thread path count here and decrement in
						// doneLoad.
						taskCount++;
					}
					
					
				}
			}
		}
		
	}
	/**
	 * Fetches the entry's MINI_KIND thumbnail off the UI thread, rotates it if needed and stores
	 * it on the entry. onPostExecute then runs doneLoad on the UI thread.
	 */
	class LoadImageTask extends AsyncTask<GalleryEntity, Void, GalleryEntity>{

		
		private GalleryEntity entity;
		public boolean done = false;

		@Override
		protected void onPostExecute(GalleryEntity result) {
			super.onPostExecute(result);
			
			doneLoad();
		}

		@Override
		protected GalleryEntity doInBackground(GalleryEntity... itens) {
			
			GalleryEntity entity = itens[0];
			
			this.entity  = entity;
			
			Bitmap bitmap = null;
			
			try {
				
				
				if(entity != null && entity.id != null){
					bitmap = MediaStore.Images.Thumbnails.getThumbnail(
							activity.getContentResolver(), entity.id,
							MediaStore.Images.Thumbnails.MINI_KIND, null);
					
					
					
					if(bitmap != null && this.entity != null){
						// An orientation of 0 or -1 means no rotation. A value of 90 rotates the
						// bitmap, so a 96x64 thumbnail becomes 64x96.
						if(this.entity.orientation != 0 && this.entity.orientation != -1){
							Matrix matrix = new Matrix();
							matrix.postRotate(this.entity.orientation);
							Bitmap bitmapTEMP = Bitmap.createBitmap(bitmap, 0, 0,
									bitmap.getWidth(), bitmap.getHeight(),
									matrix, true);
							
							
							// The unrotated source is recycled only on API level 10
							// (GINGERBREAD_MR1) or lower.
							if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1){
								bitmap.recycle();
								
								bitmap = null;
								
							}
							
							bitmap =  bitmapTEMP ;
							
						}
						
						this.entity.img = bitmap;
					}
					
				} else {
					System.out.println("GenericAdapter.LoadImageTask.doInBackground() evitando crash");
				}
				
				
				
				
				
			} catch (Exception e) {
				
				
				e.printStackTrace();
				
				// The entry is marked failed so it is never requested again, and loading is still
				// reset below.
				this.entity.failed = true;
				
				System.out.println("GenericAdapter.LoadImageTask.doInBackground() ERRO AO CARREGAR IMAGEM");
				
			} 
			
			this.entity.loading = false;
			this.done = true;
			
			return itens[0];
		}
		
		
	}
	
	private void doneLoad(){
		taskCount--;
		notificar();
	}
	
	/**
	 * Does the same fetch and rotation on a plain thread, then posts doneLoad to the UI thread so
	 * the task count stays on one thread.
	 */
	class LoaderImageThread extends Thread{
		
		
		
		public boolean done = false;
		private GalleryEntity entity;

		@Override
		public void run() {
		
			
			Bitmap bitmap = null;
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(
					activity.getContentResolver(), entity.id,
					MediaStore.Images.Thumbnails.MINI_KIND, null);
			
			
			
			if(this.entity.orientation != 0 && this.entity.orientation != -1){
				Matrix matrix = new Matrix();
				matrix.postRotate(this.entity.orientation);
				Bitmap bitmapTEMP = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(),
						matrix, true);
				
				
				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1){
					bitmap.recycle();
					
					bitmap = null;
					
				}
				
				bitmap =  bitmapTEMP ;
				
				
				
			}
			
			this.entity.loading = false;
			
			this.entity.img = bitmap ;
			
			
			
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					doneLoad();
					
				}
			});
		}
		
		
		
		
	}
	

	







	/**
	 * FileAdapter fills in only img.
	 */
	public static class ViewHolder {
		public String name;
		public ImageView img;
		public View view;
	}
	
	protected void updateCache(GridView gridView)
	{
		
		if(this.cache == null){
			System.out.println("GenericAdapter.updateCache() evitando crash");
		}
		else {
			int inicio = gridView.getFirstVisiblePosition();
			int fim =  gridView.getLastVisiblePosition();
			// With a first visible position of 10 and a last of 21, this gives 12 visible cells
			// and a middle of 15, so bitmaps outside [3, 27) become eligible for eviction.
			int newValue = (fim- inicio) + 1;
			this.cache.updateTotal(newValue) ;
			
			int posicao = (inicio+fim)/2 ;
			this.cache.setMiddleIndex(posicao);
		}
		
		


	}
	

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// activity and cache are null after destroyAdapter, so subclasses must handle a null
		// activity.
		return this.getGenericView(position, convertView, parent, activity,this.cache);
	}

	
	public abstract View getGenericView(int position, View convertView, ViewGroup parent, Activity activity,BitmapCache cache);
	
	int totalScreen = 8;
	/**
	 * This stays null until the first load checks whether the AsyncTask class is present.
	 */
	private Boolean suportaThread = null;
	
	

}
