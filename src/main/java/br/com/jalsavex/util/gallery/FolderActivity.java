/*
 * Lists the images of one media-store bucket, named by the "bucketId" extra, newest first, in a
 * three-column grid. onCreate sets up the title bar from the launcher's extras, sizes the columns,
 * queries the bucket and attaches a FileAdapter over the result. Tapping an image finishes with
 * RESULT_OK and a content URI built from that image's id. The two view handlers finish without
 * data, cancelled or OK.
 */
package br.com.jalsavex.util.gallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.jalsavex.util.R;
import br.com.jalsavex.util.activity.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

public class FolderActivity extends Activity {

	/**
	 * Filled once in onCreate; the grid's adapter and click listener use this same list.
	 */
	List<GalleryEntity> images;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);  // Always call the superclass first
		 ActivityHelper.fullScreenVertical(this);
		 setContentView(R.layout.images);
		 configureTitleBar();
		 String bucketId = getIntent().getStringExtra("bucketId");
		 float width = configureGridWidth();
		 images = listFolder(bucketId);
		 createImages(images,width);
	}	
	
	public void evtCancel(View v)
	{
		System.out.println("FolderActivity.evtCancel()");
		setResult(RESULT_CANCELED);
		finish();
	}
	
	public void evtReturn(View v)
	{
		setResult(RESULT_OK);
		finish();
	}
	
	private void configureTitleBar()
	{
		// -1 marks a missing icon; GalleryActivity forwards -1 when it received none, so the icon
		// is hidden here as well.
		int appIcon = getIntent().getIntExtra(GalleryActivity.EXTRA_ICON, -1);
		if(appIcon != -1)
		{
			ImageView img = findViewById(R.id.appIcon);
			img.setImageResource(appIcon);
		}
		else
		{
			findViewById(R.id.appIcon).setVisibility(View.GONE);
		}
		int backIcon = getIntent().getIntExtra(GalleryActivity.EXTRA_BACK_ICON, -1);
		System.out.println("FolderActivity.configureTitleBar() backicon : " + backIcon);
		if(backIcon != -1)
		{
			ImageView img = findViewById(R.id.btnBack);
			img.setImageResource(backIcon);
			System.out.println("FolderActivity.configureTitleBar() definindo botao de voltar : " + backIcon );
			
				img.setVisibility(View.VISIBLE);
			
		}
		else
		{
			findViewById(R.id.btnBack).setVisibility(View.GONE);
		}
		
			// The title text view is always hidden on this screen, even when a title extra was
			// passed.
			findViewById(R.id.txtSelect).setVisibility(View.GONE);
		
		
		String cancel = getIntent().getStringExtra(GalleryActivity.EXTRA_CANCEL);
		if(cancel != null)
		{
			TextView txt = findViewById(R.id.txtCancel);
			txt.setText(cancel);
		}
		else
		{
			findViewById(R.id.txtCancel).setVisibility(View.GONE);
		}
		
	}
	
	private float configureGridWidth()
	{
		GridView gridview = findViewById(R.id.imagesView);
	    DisplayMetrics displaymetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    int height = displaymetrics.heightPixels;
	    float width = displaymetrics.widthPixels;
	    int ITEMS_POR_LINHA = 3;
	    float margin = ActivityHelper.getDp(getResources(), 2);
	    // Each column is a third of the width less three margins, e.g. width 1080 and margin 6
	    // give 360 - 18 = 342.
	    float gridWidth = (width / ITEMS_POR_LINHA) - (ITEMS_POR_LINHA * margin);
	    	
	    System.out.println("GalleryActivity.configureGridWidth() largura : " + width + " x " + height + " ;  gridwidth " + gridWidth+ " margem : " + margin);
	    
	    // The grid takes truncated ints, while the float width goes on to the adapter for tile
	    // size.
	    gridview.setColumnWidth((int)gridWidth);
	    gridview.setHorizontalSpacing((int)margin);
	    return gridWidth;
	}
	
	private void createImages(final List<GalleryEntity> lista, final float width)
	{
		final GridView gridview = findViewById(R.id.imagesView);
	    
	    
	    gridview.setAdapter(new FileAdapter(this,lista,width,new IFAdapterInvalidate() {
	    	@Override
	    	public void invalidate() {
	    		gridview.invalidateViews();
	    	}
	    }));

	    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View v,
	                int position, long id) {
	        	// The grid position indexes the list directly because the adapter was built on
	        	// this same list.
	        	GalleryEntity entity = lista.get(position);
	        	Intent it = new Intent();
	        	// The external images content URI with the row's _ID appended as its last path
	        	// segment.
	        	Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(entity.id.toString()).build();
	        	it.setData(uri);
	        	setResult(RESULT_OK,it);
	        	finish();
	        }
	    });
	}
	
	
	private List<GalleryEntity> listFolder(String strBucketId) {

		String[] PROJECTION_BUCKET = { MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, 
				MediaStore.Images.Media.DATA,
				MediaStore.Images.ImageColumns._ID};

		String WHERE_CLAUSE = MediaStore.Images.ImageColumns.BUCKET_ID + " = ?";

		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		String SORT_ORDER = MediaStore.Images.Media.DATE_TAKEN + " DESC";

		// The bucket id is passed as a selection argument for the "?" placeholder, and rows come
		// sorted by DATE_TAKEN, newest first.
		Cursor cur = getContentResolver().query(images, PROJECTION_BUCKET, WHERE_CLAUSE, new String[]{strBucketId},
				SORT_ORDER);
		
		List<GalleryEntity> lista = new ArrayList<GalleryEntity>();
		int bucketColumn = cur
				.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		int filePathColumn = cur
				.getColumnIndex(MediaStore.Images.Media.DATA);
		int bucketIdColumn = cur
				.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
		int idColumn = cur
				.getColumnIndex(MediaStore.Images.Media._ID);
		// Running index, 0 for the newest image, given to each GalleryEntity.
		int i = 0;
		if (cur.moveToFirst()) {
			do {
				// Despite its name, fileName holds the bucket's display name.
				String fileName = cur.getString(bucketColumn);
				String filePath = cur.getString(filePathColumn);
				Long bucketId = cur.getLong(bucketIdColumn);
				Long id = cur.getLong(idColumn);
				lista.add(new GalleryEntity(i, fileName, filePath, id, bucketId, 0));
				i++;

			} while (cur.moveToNext());
		}
		if (cur != null && !cur.isClosed()) {
			cur.close();
		}
		return lista;
	}

}
