/*
 * Draws each gallery entry as a square thumbnail cell in a GridView and reuses cells through
 * ViewHolder tags. Each call first refreshes the cache window from the grid's visible range. It
 * then either shows the loaded bitmap, fading it in the first time, or blanks the cell and asks
 * GenericAdapter to start a background load. A finished load triggers the invalidate callback, and
 * the redraw brings the grid back here.
 */
package br.com.jalsavex.util.gallery;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.GridView;

import br.com.jalsavex.util.R;

import java.util.List;

public class FileAdapter extends GenericAdapter{
	

	private final float width;


	public FileAdapter(Activity activity,List<GalleryEntity> lista, float width,	IFAdapterInvalidate task) {
		super(activity,lista,width,task);
		
		this.width = width;
		
		
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
	}

	@Override
	public View getGenericView(int position, View convertView,
			ViewGroup parent, Activity activity,BitmapCache cache) {
		

		GalleryEntity entity = null;
		
		if(activity != null){
			// The parent is cast to GridView, so this adapter works only on a GridView.
			this.updateCache((GridView)parent);
			
			LayoutInflater inflater = (LayoutInflater) activity
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			
			entity = cache.getItem(position);
			
			ViewHolder h = null;
			if(convertView == null){
				
				
				convertView = inflater.inflate(R.layout.image_thumb, parent,false);
				
				
				h = new ViewHolder();
				
				// The cell is a width-by-width square, and the cast truncates the float, so 120.7
				// becomes 120 pixels.
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams((int)this.width, (int)this.width);
				
				convertView.setLayoutParams(layoutParams);
				
				h.img = convertView.findViewById(R.id.imgThumb);
				
				convertView.setTag(h);
			}
			else{
				h = (ViewHolder) convertView.getTag();
			}
			
			// Clearing the image stops a recycled cell from showing its old thumbnail. newLoadTask
			// may skip the load while scrolling or at the task limit, and a later redraw asks
			// again.
			if (entity.getImage() == null) {
				this.newLoadTask(position);
				h.img.setImageBitmap(null);
			}
			else{
				h.img.setImageBitmap(entity.getImage());
				if(entity.firstView){
					
					
					AlphaAnimation alpha = new AlphaAnimation(0.0f , 1.0f);
					alpha.setInterpolator(new DecelerateInterpolator());
					alpha.setDuration(1000);
					
					
					h.img.startAnimation(alpha);
				}
				// firstView goes false after the first draw of a loaded bitmap, so later redraws
				// don't replay the one-second fade.
				entity.firstView = false;
			}
			
		}else {
			// After destroyAdapter the activity is null, and convertView is returned unchanged,
			// even if it is null.
			System.out.println("FileAdapter.getGenericView() evitando crash");
		}
		
		return convertView;
	}


}
