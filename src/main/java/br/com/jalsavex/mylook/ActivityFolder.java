/*
 * Shows the images of one media-store folder in a two-column grid and hands the tapped one back to
 * the caller. onCreate reads the "pasta" title and "bucketId" extras, sizes the grid columns from
 * the screen width, queries that bucket's images newest first, and binds them through a
 * FileAdapter. A tap on a cell finishes with RESULT_OK and an intent carrying "file" true and the
 * image id. The return button and the back key finish with ActivityGallery.RESULT_RETURN, which
 * the gallery treats as a plain step back. The list and adapter are set once in onCreate and read
 * afterwards by the grid listeners.
 */
package br.com.jalsavex.mylook;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import br.com.jalsavex.util.activity.ActivityHelper;
import br.com.jalsavex.util.gallery.FileAdapter;
import br.com.jalsavex.util.gallery.GalleryEntity;
import br.com.jalsavex.util.gallery.IFAdapterInvalidate;

import java.util.ArrayList;
import java.util.List;

public class ActivityFolder extends Activity {

    /**
     * Rows of the queried bucket in grid order; the click listener uses the grid position as an
     * index into this same list, so list and adapter must keep one order.
     */
    private List<GalleryEntity> images;
    /**
     * Kept as a field so the scroll listener can switch the adapter's scroll-moving flag.
     */
    private FileAdapter fileAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        System.out.println("FolderActivity.onCreate()");

        ActivityHelper.fullScreenVertical(this);

        setContentView(R.layout.new_activity_gallery);

        findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                evtReturn(v);
            }

        });


        // The "pasta" extra is only the title; the query itself uses "bucketId", and
        // ActivityGallery's click listener puts in both.
        String pasta = getIntent().getStringExtra("pasta");
        TextView txt = findViewById(R.id.txtTitulo);
        txt.setText(pasta);

        String id = getIntent().getStringExtra("bucketId");
        // The width is computed before the adapter is built, because the adapter receives the
        // column width as its side size.
        float imageWidth = configureGridWidth();
        images = listFolder(id);
        createImages(images, imageWidth);

    }

    public void evtCancel(View v) {
        System.out.println("FolderActivity.evtCancel()");
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Finishes with RESULT_OK and EXTRA_DONE_RESULT set; ActivityGallery forwards any RESULT_OK
     * that carries data unchanged to its own caller.
     */
    public void evtDone(View v) {
        System.out.println("FolderActivity.evtDone()");
        Intent it = new Intent();
        it.putExtra(ActivityGallery.EXTRA_DONE_RESULT, true);
        setResult(Activity.RESULT_OK, it);
        finish();
    }

    /**
     * RESULT_RETURN makes ActivityGallery stay open on its folder list rather than finish.
     */
    public void evtReturn(View v) {
        System.out.println("FolderActivity.evtReturn()");
        setResult(ActivityGallery.RESULT_RETURN);
        finish();
    }

    private float configureGridWidth() {

        GridView gridView = findViewById(R.id.imagesView);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int height = displaymetrics.heightPixels;
        final int width = displaymetrics.widthPixels;
        float padding = ActivityHelper.getDp(getResources(), 2);

        // Half the screen width less two paddings, where padding is what ActivityHelper.getDp
        // returns for 2; with width 1080 and padding 6 this gives 540 - 12 = 528.
        float columnWidth = ((float) width / 2) - padding * 2;

        // The cast truncates, so 528.7 becomes 528, while the returned float keeps the fraction
        // for the adapter.
        gridView.setColumnWidth((int) columnWidth);
        gridView.setHorizontalSpacing((int) padding);

        return columnWidth;
    }

    private void createImages(final List<GalleryEntity> entities, float sideWidth) {

        final GridView gridview = findViewById(R.id.imagesView);

        // The callback lets the adapter ask the grid to redraw all of its visible cells.
        fileAdapter = new FileAdapter(this, entities, sideWidth, new IFAdapterInvalidate() {

            @Override
            public void invalidate() {

                gridview.invalidateViews();

            }
        });

        gridview.setAdapter(fileAdapter);

        gridview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                // The adapter's moving flag is set on a fling and cleared only on idle; a touch
                // scroll leaves it as it was, so a fling caught by a finger stays "moving" until
                // the grid settles.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    System.out.println("FolderActivity.createImages(...).new OnScrollListener() SCROLL_STATE_FLING");
                    fileAdapter.setScrollMoving(true);
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    System.out.println("FolderActivity.createImages(...).new OnScrollListener() SCROLL_STATE_TOUCH_SCROLL");
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    System.out.println("FolderActivity.createImages(...).new OnScrollListener() SCROLL_STATE_IDLE");
                    fileAdapter.setScrollMoving(false);

                }

            }
        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                GalleryEntity foto = entities.get(position);

                Intent it = new Intent();
                // The "file" flag and the image's media-store id form the result; ActivityGallery
                // passes this intent on unchanged as its own result.
                it.putExtra("file", true);
                it.putExtra("id", foto.id);

                setResult(RESULT_OK, it);

                finish();

            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the back key gives the same RESULT_RETURN as the return button; super still
        // runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.out.println("FolderActivity.onKeyUp() ");
            evtReturn(null);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Lista as imagens de uma pasta (bucket), das mais recentes para as mais antigas.
     *
     * @return lista com as imagens da pasta
     */
    private List<GalleryEntity> listFolder(String id) {
        String[] projection = {
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.ORIENTATION
        };


        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = getContentResolver();
        // Only rows whose bucket_id equals the id extra, ordered by datetaken descending so the
        // newest image comes first.
        Cursor cursor = cr.query(imagesUri, projection, "bucket_id = ?", new String[]{id}, "datetaken DESC");


        List<GalleryEntity> itens = new ArrayList<>();

        int columnName = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        int columnData = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        int columnFolder = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
        int columnId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        int columnOrientation = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);


        // Position of each image in the returned list, starting at 0, stored in its GalleryEntity.
        int index = 0;
        // An empty bucket makes moveToFirst false, so an empty list is returned and the grid shows
        // no cells.
        if (cursor.moveToFirst()) {
            do {
                String name = cursor.getString(columnName);
                String path = cursor.getString(columnData);
                final Long itemId = cursor.getLong(columnId);
                final Long folder = cursor.getLong(columnFolder);
                int orientation = cursor.getInt(columnOrientation);
                GalleryEntity item = new GalleryEntity(index++, name, path, itemId, folder, orientation);

                itens.add(item);

            } while (cursor.moveToNext());

        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return itens;

    }


}
