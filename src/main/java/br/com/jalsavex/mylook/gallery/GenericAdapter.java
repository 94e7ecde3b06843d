/*
 * Base grid adapter that owns a BitmapCache over the gallery entities, tracks scrolling and starts
 * thumbnail loads in the background. Subclasses build cells in getGenericView, calling updateCache
 * with the grid and newLoadTask for entries without an image. Each load fetches a MediaStore mini
 * thumbnail and rotates it by the entity orientation. It stores the result on the entity, then
 * runs doneLoad on the UI thread, which lowers the task count and asks the IFAdapterInvalidate
 * callback to redraw. When scrolling stops, images outside the cache window are released and a
 * redraw is requested.
 */
package br.com.jalsavex.mylook.gallery;

import android.annotation.SuppressLint;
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
import br.com.jalsavex.util.gallery.GalleryEntity;

public abstract class GenericAdapter extends BaseAdapter {

	private Activity activity;
	private float width;
	private int taskCount = 0;
	private boolean scrollMoving = false;
	private BitmapCache cache = null;
	private final IFAdapterInvalidate task;
	private int MAX_TASK = 20;
	/**
	 * Set on the first load: true when AsyncTask can be found by class name, otherwise loads run
	 * on a plain Thread.
	 */
	private Boolean suportaThread = null;
	int totalScreen = 8;

	public GenericAdapter(Activity activity, List<GalleryEntity> listaItens, float width, IFAdapterInvalidate task) {
		this.activity = activity;
		this.width = width;
		this.task  = task;
		cache = new BitmapCache(listaItens);
	}
	
	public void notificar() {
		if (task != null) {
			task.invalidate();
		}
	}

	/**
	 * Only a stop (false) triggers the cleanup and the redraw. While it is true, newLoadTask
	 * starts nothing.
	 */
	public void setScrollMoving(boolean scrollMoving) {
		System.out.println("FileAdapter.changeLoad() loading habilitado: " + scrollMoving);
		this.scrollMoving = scrollMoving;
		if (!scrollMoving) {
			if (cache != null) {
				cache.runGarbageCollector();
				notificar();	
			} else {
				System.out
				.println("GenericAdapter.setScrollMoving() evitando crash");	
			}
			

		}
	}
	
	/**
	 * Afterwards cache is null, so getCount returns 0 and getItem returns null.
	 */
	public void destroyAdapter() {
		activity = null;
		if (cache != null) {
			cache.destroy();
			cache = null;	
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		destroyAdapter();
		super.finalize();
	}

	@Override
	public int getCount() {
		if (cache == null) {
			System.out
			.println("GenericAdapter.getCount() evitando crash");
			return 0;
		} else {
			return cache.size();
		}
	}

	@Override
	public Object getItem(int position) {
		System.out.println("GenericAdapter.getItem() " + position);
		if (cache == null) {
			System.out
			.println("GenericAdapter.getItem() evitando crash");
			return null;
		} else {
			// Returns the entity's Bitmap, which is null until it has loaded, not the
			// GalleryEntity itself.
			return cache.getBitmap(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getGenericView(position, convertView, parent, activity, cache);
	}
	
	public abstract View getGenericView(int position, View convertView, ViewGroup parent, Activity activity, BitmapCache cache);

	public static class ViewHolder {
		public View view;
		public ImageView img;
		public String name;
	}
	
	protected void newLoadTask(int position) {
		// Both counter checks return before any load starts, and the count rises only below
		// MAX_TASK, so at most 20 loads are counted as running at once.
		if(taskCount > MAX_TASK) {
			return;
		}
		
		if (scrollMoving) {
			return;
		}
		GalleryEntity entity = cache.getItem(position);
		if (entity.getImage() != null) {
			return;
		}
		
		if (taskCount >= MAX_TASK) {
			return;
		}
		if (suportaThread == null) {
			try {
				Class.forName("android.os.AsyncTask");
				suportaThread = true;
			} catch (ClassNotFoundException e) {
				suportaThread = false;
				e.printStackTrace();
			}	
		}
		
    	// loading keeps a second load of the same entity from starting while one is pending.
    	// failed, set only by the AsyncTask path on an exception, stops retries.
    	if (!entity.loading && !entity.failed) {
    		entity.loading = true;

        	if (suportaThread) {
        		LoadImageTask imgTask = new LoadImageTask();
            	imgTask.execute(entity);	
        	} else {
            	LoaderImageThread imgTask = new LoaderImageThread();
            	imgTask.entity = entity;
            	imgTask.start();
        	}
        	// The count rises only when a load actually starts, which keeps it balanced with the
        	// decrement in doneLoad.
        	taskCount++;	
    	}    		
	}
	
	private void doneLoad() {
		taskCount--;
		notificar();
	}
	
	/**
	 * Example: first 10 and last 17 give visibleCount 8 and middle 13, so if 8 is the largest
	 * count so far the cache keeps positions 5 to 20.
	 */
	protected void updateCache(GridView gridView) {
		if (cache != null) {
			int visibleCount = 0;
			int first = gridView.getFirstVisiblePosition();
			int last = gridView.getLastVisiblePosition();
			visibleCount = (last - first) + 1;
			cache.updateTotal(visibleCount);
			
			int middle = (first + last) / 2;
			cache.setMiddleIndex(middle);	
		} else {
			System.out
			.println("GenericAdapter.updateCache() evitando crash");	
		}
	}
	
	@SuppressWarnings("rawtypes")
	class LoadImageTask extends AsyncTask<GalleryEntity, Void, GalleryEntity> {
		public boolean done = false;
		private GalleryEntity entity;
		
		@Override
		protected void onPostExecute(GalleryEntity result) {
			super.onPostExecute(result);
			doneLoad();
		}
		
		@SuppressLint("NewApi")
		@Override
		protected GalleryEntity doInBackground(
				GalleryEntity... params) {
			
			entity = params[0];
			// With a null id nothing is fetched, but loading is still cleared and the task count
			// still released.
			if (entity != null && entity.id != null) {
				Bitmap bitmap = null;
				try {
					bitmap = MediaStore.Images.Thumbnails.getThumbnail(
							GenericAdapter.this.activity.getContentResolver(), this.entity.id,
							MediaStore.Images.Thumbnails.MINI_KIND, null);
					
					if (bitmap != null && entity != null) {
						// Orientation 0 and -1 both mean no rotation. Any other value is passed to
						// postRotate as degrees.
						if (entity.orientation != 0
								&& entity.orientation != -1) {
							Matrix matrix = new Matrix();
							matrix.postRotate(entity.orientation);
							Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
									bitmap.getWidth(), bitmap.getHeight(),
									matrix, true);
							// The unrotated source is recycled explicitly only on API level 10 and
							// below.
							if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
								bitmap.recycle();	
							}
							
							bitmap = rotatedBitmap;
						}
						this.entity.img = bitmap;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Marking the entity failed keeps newLoadTask from trying it again.
					this.entity.failed = true;
					System.out.println("GenericAdapter.LoadImageTask.doInBackground() ERRO AO CARREGAR IMAGEM");
				}	
			} else {
				System.out
				.println("GenericAdapter.LoadImageTask.doInBackground() evitando crash");
			}
			
			this.entity.loading = false;
			done = true;
			return params[0];
		}
	}
	
	class LoaderImageThread extends Thread {
		public boolean done = false;
		private GalleryEntity entity;
		
		@SuppressLint("NewApi")
		@Override
		public void  run() {
			
			// Does the same fetch and rotation as LoadImageTask, but posts doneLoad back with
			// runOnUiThread because a plain Thread has no UI-thread callback.
			Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(
					GenericAdapter.this.activity.getContentResolver(), this.entity.id,
					MediaStore.Images.Thumbnails.MINI_KIND, null);
			

			if (entity.orientation != 0
					&& entity.orientation != -1) {
				Matrix matrix = new Matrix();
				matrix.postRotate(entity.orientation);
				Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(),
						matrix, true);
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
        			bitmap.recycle();		
				}
				
				bitmap = rotatedBitmap;
			}
			
			entity.loading = false;
			this.entity.img = bitmap;
			GenericAdapter.this.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					doneLoad();	
				}
			});
			
		}
	}
}
