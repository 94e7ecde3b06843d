/*
 * First step of an image picker: it builds one entry per media-store bucket and shows them in a
 * three-column grid. Tapping an entry opens FolderActivity for that bucket and forwards the
 * title-bar extras. Results from FolderActivity are relayed: an image URI finishes this activity
 * with RESULT_OK and the same data, while a cancel finishes it cancelled. The icon, title and
 * cancel text come from the EXTRA_ keys, and each one is hidden when absent.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.jalsavex.util.R;
import br.com.jalsavex.util.activity.ActivityHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GalleryActivity extends Activity {

	/**
	 * Keys read from the launching intent and copied on to FolderActivity, which reads the same
	 * constants.
	 */
	public static final String EXTRA_TITLE = "galleryTitle";
	public static final String EXTRA_CANCEL = "galleryCancel";
	public static final String EXTRA_ICON = "appIcon";
	public static final String EXTRA_BACK_ICON = "backIcon";
    /**
     * Request code for FolderActivity; onActivityResult relays only results that carry it.
     */
    private static final int GALLERY_REQUEST = 147;
    private List<GalleryEntity> images;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);  // Always call the superclass first
		 requestFeature();
		 setContentView(R.layout.images);
		 configureTitleBar();
		 // A new instance has no list yet, so this branch runs on every onCreate.
		 if(images == null)
		 {
			 float width = configureGridWidth();
			 images = allFolders();
			 createFolders(images,width);
		 }
	}
	
	public void evtCancel(View v)
	{
		System.out.println("GalleryActivity.evtCancel()");
		setResult(RESULT_CANCELED);
		finish();
	}
	
	private void configureTitleBar()
	{
		// A missing icon (-1) or a missing string hides its view instead of leaving the layout
		// default.
		int appIcon = getIntent().getIntExtra(EXTRA_ICON, -1);
		if(appIcon != -1)
		{
			ImageView img = findViewById(R.id.appIcon);
			img.setImageResource(appIcon);
		}
		else
		{
			findViewById(R.id.appIcon).setVisibility(View.GONE);
		}
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		if(title != null)
		{
			TextView txt = findViewById(R.id.txtSelect);
			txt.setText(title);
		}
		else
		{
			findViewById(R.id.txtSelect).setVisibility(View.GONE);
		}
		String cancel = getIntent().getStringExtra(EXTRA_CANCEL);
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
	
	/**
	 * Called before setContentView: it applies ActivityHelper.fullScreenVertical, then sets the
	 * fullscreen window flag and clears the flag that forces non-fullscreen.
	 */
	private void requestFeature()
	{
		ActivityHelper.fullScreenVertical(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}
	
	
	private List<GalleryEntity> allFolders() {
	 String[] PROJECTION_BUCKET = { MediaStore.Images.ImageColumns.BUCKET_ID,
	   MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
	   MediaStore.Images.ImageColumns.DATE_TAKEN,MediaStore.Images.Media.DATA
	   ,MediaStore.Images.ImageColumns._ID};
	
	 // Every image, newest first: the media provider takes no GROUP BY in the selection, so the
	 // loop below keeps one row per bucket. Each bucket's first row is its newest photo, and the
	 // bucket whose newest photo is most recent comes first.
	 String BUCKET_ORDER_BY =
	     "datetaken DESC";
	 
	 Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	 
	 // With no selection, every external image is read, in one full pass on the calling thread.
	 Cursor cur = getContentResolver().query(images, PROJECTION_BUCKET, null, null,BUCKET_ORDER_BY);
	 List<GalleryEntity> lista = new ArrayList<GalleryEntity>();
	 // Bucket ids that already have a folder entry; add returns false for a repeat, which is what
	 // keeps a single entry per bucket.
	 Set<Long> buckets = new HashSet<Long>();
	 
	 // query can return null, in which case the list stays empty.
	 if (cur != null) {
	  System.out.println("GalleryActivity.allFolders() quantidade de pastas : " + cur.getCount());
	  if (cur.moveToFirst()) {
	   int bucketColumn = cur
	     .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
	   int dateColumn = cur
	     .getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
	   int dataColumn = cur
			     .getColumnIndex(MediaStore.Images.Media.DATA);
	   
	   int bucketIdColumn = cur
			   .getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
	   int idColumn = cur
			   .getColumnIndex(MediaStore.Images.Media._ID);
	   do {
		   String bucket = cur.getString(bucketColumn);
		   String data = cur.getString(dataColumn);
		   String date = cur.getString(dateColumn);
		   Long bucketId = cur.getLong(bucketIdColumn);
		   Long id = cur.getLong(idColumn);
	   
	   // The first row of each bucket becomes a folder entry, keeping its image id for the
	   // thumbnail.
	   if (buckets.add(bucketId)) {
		   lista.add(new GalleryEntity(bucket,data,id,bucketId,0));
	   }
	  
	   }while (cur.moveToNext());
	  }
	
	 }
	 else
	 {
		 System.out.println("GalleryActivity.allFolders() nenhuma pasta encontrada");
	 }
	 // Closed only when a cursor was returned; a list is returned either way, empty when no image
	 // is found.
	 if (cur != null && !cur.isClosed()) {
		  cur.close();
	 }
	 return lista;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// FolderActivity's image URI passes unchanged to this activity's caller.
		if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK && data != null)
		{

			System.out.println("GalleryActivity.onActivityResult() ok com data");
			setResult(RESULT_OK,data);
			finish();
		}
		else if (requestCode == GALLERY_REQUEST && resultCode == RESULT_CANCELED)
		{
			// Cancelling inside a folder, including pressing back, cancels the whole picker.
			System.out.println("GalleryActivity.onActivityResult() cancelado");
			setResult(RESULT_CANCELED);
			finish();
		}
		else
		{
			// Reached when FolderActivity finishes with RESULT_OK but no data, from its return
			// handler; this activity stays open on the folder list.
			System.out.println("GalleryActivity.onActivityResult() voltou sem resultado");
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
	    // Same sizing as FolderActivity: three columns, each a third of the width minus three
	    // margins.
	    float gridWidth = (width / ITEMS_POR_LINHA) - (ITEMS_POR_LINHA * margin);
	    	
	    System.out.println("GalleryActivity.configureGridWidth() largura : " + width + " x " + height + " ;  gridwidth " + gridWidth + " margem : " + margin);
	    
	    gridview.setColumnWidth((int)gridWidth);
	    gridview.setHorizontalSpacing((int)margin);
	    return gridWidth;
	}
	
	private void createFolders(final List<GalleryEntity> lista, final float width)
	{
		final GridView gridview = findViewById(R.id.imagesView);
	    
		
	    System.out.println("GalleryActivity.createFolders() lista " + lista.size());
	    
	    // FolderAdapter tags each tile with its entity, which the click listener reads back.
	    gridview.setAdapter(new FolderAdapter(this,lista,width));

	    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View v,
	                int position, long id) {
				System.out.println("GalleryActivity.createFolders(...).new OnItemClickListener() CLICOU EM " + v.getTag());
	            // Entity comes from the tag FolderAdapter sets each time it binds the cell.
	            GalleryEntity entity = (GalleryEntity) v.getTag();
	            // Extras are copied from this activity's intent, so a missing icon arrives as -1
	            // and a missing string as null, and FolderActivity treats both as absent.
	            Intent it = new Intent(GalleryActivity.this,FolderActivity.class);
	            it.putExtra(GalleryActivity.EXTRA_ICON, getIntent().getIntExtra(GalleryActivity.EXTRA_ICON, -1));
	            it.putExtra(GalleryActivity.EXTRA_BACK_ICON, getIntent().getIntExtra(GalleryActivity.EXTRA_BACK_ICON, -1));
	            it.putExtra(GalleryActivity.EXTRA_TITLE, getIntent().getStringExtra(GalleryActivity.EXTRA_TITLE));
	            it.putExtra(GalleryActivity.EXTRA_CANCEL, getIntent().getStringExtra(GalleryActivity.EXTRA_CANCEL));
	            // Sent as a String because FolderActivity passes it straight in as a query
	            // selection argument.
	            it.putExtra("bucketId", entity.bucketId.toString());
	            
	            // The answer returns to onActivityResult tagged with GALLERY_REQUEST.
	            startActivityForResult(it, GALLERY_REQUEST);
	        }
	    });
	}
	
}
