/*
 * Lets the user pick images from the device: it lists one entry per media-store folder in a
 * two-column grid and opens ActivityFolder for the tapped folder. onCreate tries to load the
 * gallery; if that throws, it requests READ_EXTERNAL_STORAGE and loads again once the grant
 * arrives, or shows an error dialog that finishes the activity as canceled. ActivityFolder's
 * results are forwarded: a chosen image ends this activity with the same intent, a cancel ends it
 * canceled, and RESULT_RETURN keeps the folder list open. The done path instead returns the
 * selected pictures held by the LayoutData singleton and then clears that singleton.
 */
package br.com.jalsavex.mylook;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import br.com.jalsavex.mylook.gallery.FolderAdapter;
import br.com.jalsavex.util.gallery.GalleryEntity;
import br.com.jalsavex.mylook.gallery.IFAdapterInvalidate;
import br.com.jalsavex.mylook.gallery.LayoutData;
import br.com.jalsavex.util.activity.ActivityHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActivityGallery extends Activity {

    /**
     * Request code matched in onRequestPermissionsResult to the storage permission request made
     * from onCreate.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 43;
    /**
     * One entry per folder; loadGallery queries and builds the grid only while this is null, so a
     * second load after the permission grant does not rebuild an existing grid.
     */
    private List<GalleryEntity> images;
    private FolderAdapter folderAdapter;
    /**
     * Extra that ActivityFolder.evtDone sets to true in its RESULT_OK intent.
     */
    public static final String EXTRA_DONE_RESULT = "evtDoneResult";
    /**
     * Request code for ActivityFolder; onActivityResult acts on a result only when it carries this
     * code.
     */
    private static final int GALLERY_REQUEST = 147;
    /**
     * Result code for a plain step back, returned both by ActivityFolder to this activity and by
     * this activity's own evtReturn.
     */
    public static final int RESULT_RETURN = 35;
    /**
     * Extra supplied by the caller holding the text shown when the device has no image folders.
     */
    public static final String EXTRA_EMPTY_GALLERY = "galleryNoItens";
    /**
     * Key under which closeActivity returns the selected pictures list.
     */
    public static final String gallerySelectedPictures = "selectedItems";
    @SuppressWarnings("WeakerAccess")
    private ArrayList<String> allPictures = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        System.out.println("GalleryActivity.onCreate()");

        requestFeature();

        setContentView(R.layout.new_activity_gallery);

        findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                evtReturn(v);
            }

        });

        // Any exception while loading, not only a missing permission, leads to the permission
        // request.
        try {
            loadGallery();

        } catch (Exception e) {
            System.out.println("ActivityGallery.onCreate evitando erro");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        System.out.println("ActivityGallery.onRequestPermissionsResult " + requestCode);
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                // Only a one-entry result equal to PERMISSION_GRANTED loads the gallery; a denial
                // or an empty result array goes to the error dialog.
                if (grantResults != null) {
                    if (grantResults.length == 1
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("ActivityGallery.onRequestPermissionsResult permissão recebida");
                        loadGallery();
                    } else {
                        System.out.println("ActivityGallery.onRequestPermissionsResult permissão negada");
                        showErrorMessage();
                    }
                }
            }

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showErrorMessage() {
        // Holo light dialog theme from Honeycomb on, the older light no-title theme below it.
        ContextThemeWrapper ctw = Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB? new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar)
                :new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);

        AlertDialog alertDialog = new AlertDialog.Builder(ctw)
                .create();


        alertDialog.setMessage(getString(R.string.new_error_load));
        // Not cancelable, so the back key cannot close it; the user has to press the button.
        alertDialog.setCancelable(false);

        // The button does nothing itself; pressing it dismisses the dialog, and the dismiss
        // listener does the finishing.
        alertDialog.setButton(Dialog.BUTTON_POSITIVE,getString(R.string.new_ok_skip), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                System.out.println("ActivityGallery.onDismiss");
                Intent it = new Intent();
                setResult(Activity.RESULT_CANCELED, it);
                finish();
            }
        });

        alertDialog.show();
    }

    private void loadGallery() {
        // Grid sizing, query and adapter happen together once; the empty-state check below runs on
        // every call.
        if (images == null) {
            float sideWidth = configureGridWidth();
            images = allFolders();
            createFolders(images, sideWidth);
        }

        // With zero folders the grid is hidden and the caller's EXTRA_EMPTY_GALLERY text is shown
        // in its place.
        if (images.size() == 0) {
            findViewById(R.id.layoutNoItens).setVisibility(View.VISIBLE);
            findViewById(R.id.imagesView).setVisibility(View.GONE);
            String noItens = getIntent().getStringExtra(EXTRA_EMPTY_GALLERY);
            ((TextView) findViewById(R.id.txtNoItens)).setText(noItens);

        }
    }

    /**
     * folderAdapter is still null when loading never reached createFolders, hence the check before
     * releasing it.
     */
    public void evtReturn(View v) {
        System.out.println("GalleryActivity.evtReturn() RESULT_rETURN");
        if (folderAdapter != null) {
            folderAdapter.destroyAdapter();
        }
        setResult(RESULT_RETURN);
        finish();
    }

    public void evtCancel(View v) {
        System.out.println("GalleryActivity.evtCancel()");
        if (folderAdapter != null) {
            folderAdapter.destroyAdapter();
        }
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Releases the adapter, then returns the LayoutData selection through closeActivity.
     */
    public void evtDone(View v) {
        System.out.println("GalleryActivity.evtDone()");
        if (folderAdapter != null) {
            folderAdapter.destroyAdapter();
        }
        closeActivity();

    }

    private void requestFeature() {

        ActivityHelper.fullScreenVertical(this);
        // The fullscreen flag is added after the helper call and the force-not-fullscreen flag is
        // cleared so that it cannot override it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * Lista as pastas de imagens do device, uma entrada por pasta.
     */
    private List<GalleryEntity> allFolders() {

        String[] projection = {
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.ORIENTATION
        };


        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;


        ContentResolver cr = ActivityGallery.this.getContentResolver();
        // Every image, ordered by folder name; the media provider takes no GROUP BY in the
        // selection, so the loop below keeps the first image of each folder.
        Cursor cursor = cr.query(imagesUri, projection, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

        List<GalleryEntity> itens = new ArrayList<>();
        // Bucket ids already seen; Set.add returns false for a repeat, so rows A (bucket 5), B
        // (bucket 5), C (bucket 9) yield entries for A and C only.
        Set<Long> folders = new HashSet<>();

        // A null cursor yields an empty list, which loadGallery shows as the empty state.
        if (cursor != null) {
            if (cursor.moveToFirst()) {

                int columnName = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int columnData = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int columnFolder = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int columnId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int columnOrientation = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);


                do {
                    String name = cursor.getString(columnName);
                    String path = cursor.getString(columnData);
                    final Long id = cursor.getLong(columnId);
                    final Long folder = cursor.getLong(columnFolder);
                    int orientation = cursor.getInt(columnOrientation);
                    // The first row of a folder stands for the whole folder; its path, id and
                    // orientation come from that image and act as its cover.
                    GalleryEntity item = new GalleryEntity(name, path, id, folder, orientation);
                    if (folders.add(folder)) {
                        itens.add(item);
                    }

                } while (cursor.moveToNext());

            }
        } else {
            System.out.println("GalleryActivity.allFolders() nenhuma pasta encontrada");
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return itens;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An image chosen or done pressed in ActivityFolder; its intent becomes this activity's
        // result unchanged. RESULT_OK without data falls to the last branch and leaves this
        // activity open.
        if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK
                && data != null) { // escolheu uma foto na pasta
            System.out.println("GalleryActivity.onActivityResult() ok com data");
            System.out.println("GalleryActivity.onActivityResult() finish");
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == GALLERY_REQUEST
                && resultCode == RESULT_CANCELED) { // cancelou
            System.out.println("GalleryActivity.onActivityResult() cancelado");
            setResult(RESULT_CANCELED);
            finish();
        } else if (requestCode == GALLERY_REQUEST
                && resultCode == RESULT_RETURN) { // voltou
            System.out.println("GalleryActivity.onActivityResult() apenas voltou");
        } else {
            System.out.println("GalleryActivity.onActivityResult() voltou sem resultado");
        }
    }

    @Override
    protected void onDestroy() {
        System.out.println("GalleryActivity.onDestroy()");
        super.onDestroy();

    }


    private void closeActivity() {

        System.out.println("GalleryActivity.closeActivity()");

        Intent it = new Intent();
        // The list is cloned before LayoutData.clear() runs, so the returned extra is a separate
        // ArrayList from the one held by the singleton.
        it.putStringArrayListExtra(gallerySelectedPictures, (ArrayList<String>) LayoutData.instance()
                .getSelectedPictures().clone());
        LayoutData.instance().clear();
        setResult(RESULT_OK, it);
        finish();
    }

    private float configureGridWidth() {
        GridView gridView = findViewById(R.id.imagesView);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int height = displaymetrics.heightPixels;
        final int width = displaymetrics.widthPixels;
        float padding = ActivityHelper.getDp(getResources(), 2);
        // Same sizing as ActivityFolder: half the screen width less two paddings, with the int
        // cast truncating the grid's column width.
        float columnWidth = ((float) width / 2) - padding * 2;
        gridView.setColumnWidth((int) columnWidth);
        gridView.setHorizontalSpacing((int) padding);
        return columnWidth;
    }

    private void createFolders(final List<GalleryEntity> entities, float sideWidth) {

        final GridView gridview = findViewById(R.id.imagesView);

        folderAdapter = new FolderAdapter(this, entities, sideWidth, new IFAdapterInvalidate() {
            @Override
            public void invalidate() {
                gridview.invalidateViews();
            }
        });
        gridview.setAdapter(folderAdapter);


        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // The bucket id comes from the tapped cell's tag and the folder name from the tag
                // of its folderName child; the name stays empty when that view or its tag is
                // absent.
                String bucketId = v.getTag().toString();
                String pasta = "";
                View nameView = v.findViewById(R.id.folderName);

                if (nameView != null && nameView.getTag() != null) {
                    pasta = nameView.getTag().toString();
                }

                Intent it = new Intent(ActivityGallery.this, ActivityFolder.class);

                it.putExtra("pasta", pasta);
                it.putExtra("bucketId", bucketId);

                // Started for a result under GALLERY_REQUEST so onActivityResult can route
                // ActivityFolder's answer.
                startActivityForResult(it, GALLERY_REQUEST);

            }
        });
    }

}
