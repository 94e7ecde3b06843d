/*
 * Builds grid cells for folder thumbnails, each sized width by width, showing the folder name and
 * its image. Built holders are stored per position in convert, an array sized to the list at
 * construction. A cell built once is returned again for that position instead of rebinding a
 * recycled view. Each call first updates the cache window from the GridView. When the entity has
 * no image yet, it queues a load through the base class and shows an empty thumbnail until the
 * finished load triggers an invalidate.
 */
package br.com.jalsavex.mylook.gallery;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.jalsavex.mylook.R;
import br.com.jalsavex.util.gallery.GalleryEntity;

import java.util.List;

public class FolderAdapter extends GenericAdapter {
		
	private final float width;
	private ViewHolder[] convert;

	public FolderAdapter(Activity activity, List<GalleryEntity> listaItens, float width, IFAdapterInvalidate task){
		super(activity, listaItens, width, task);
		this.width = width;
		// There is one slot per position, so the item count must not grow past the size the list
		// had here.
		convert = new ViewHolder[listaItens.size()];
	}
	
	@Override
	protected void finalize() throws Throwable {
		convert = null;
		super.finalize();
	}

	@Override
	public View getGenericView(final int position, View convertView,
			ViewGroup parent, Activity activity, BitmapCache cache) {
		if (activity != null) {
			updateCache((GridView) parent);
			final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			GalleryEntity data = cache.getItem(position);
			ViewHolder holder = null;
			// A holder is built when the grid passes no view or none is stored for this position.
			// Otherwise the stored holder's view is returned and convertView is ignored.
			if (convertView == null || convert[position] == null) {
				holder = new ViewHolder();
				
				convertView = inflater.inflate(
						R.layout.new_folder_thumb, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams((int)width, (int)width));
				ImageView imgThumb = (ImageView) convertView
						.findViewById(R.id.imgThumb);
				TextView name = (TextView) convertView
						.findViewById(R.id.folderName);
				name.setText(data.fileName);
				name.setTag(data.fileName);


				holder.view = convertView;
				holder.img = imgThumb;
				// Both the image and the root view are tagged with the bucket id as a string.
				holder.img.setTag(data.bucketId.toString());
				holder.name = data.fileName;
				convertView.setTag(data.bucketId.toString());
				convert[position] = holder;
			} else {
				holder = convert[position];
			}
				
			
			if (data.getImage() == null) {
				newLoadTask(position);
				if (holder != null && holder.img != null) {
					holder.img.setImageBitmap(null);
				}
				
				
			} else {
				holder.img.setImageBitmap(data.getImage());
			}
			return holder.view;	
		}
		// Without an activity, the given view is passed back unchanged.
		return convertView;
	}

}
