package br.com.jalsavex.util.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.jalsavex.util.R;

import java.util.List;

/**
 * Adapter for folder tiles: one square thumbnail of a sample image plus the bucket name, with the
 * entity kept in the view tag.
 */
public class FolderAdapter extends BaseAdapter {
    private Context context;
    private List<GalleryEntity> images;
	private float largura;
    public FolderAdapter(Context c,List<GalleryEntity> images,float largura ) {
        context = c;
        this.images = images;
        this.largura = largura;
    }

    public int getCount() {
        return images.size();
    }

    /**
     * Returns null and 0; the click handler reads the entity from the view tag instead.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        // Only new views are inflated; a recycled convertView is filled again below with the item
        // at this position, so its thumbnail, name and tag always match it.
        if (convertView == null)
        {
        	view = inflater.inflate(R.layout.folder_thumb, null);
        	view.setLayoutParams(new AbsListView.LayoutParams((int)largura, (int)largura));
        }
        else
        {
        	view = convertView;
        }
        GalleryEntity entity = images.get(position);
        ImageView thumb = view.findViewById(R.id.imgThumb);
        // Thumbnail is loaded on the calling thread each time a tile is bound.
        Bitmap img = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), entity.id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
        thumb.setImageBitmap(img);
        TextView txt = view.findViewById(R.id.folderName);
        txt.setText(entity.fileName);
        view.setTag(entity);
        return view;
    }
}
