package br.com.jalsavex.util.gallery;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import br.com.jalsavex.util.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryActivityTest {

    /** MediaStore's provider, answering from rows the test makes: bucket id, bucket name, path, image id. */
    public static class FakeMedia extends ContentProvider {
        static final Object[][] ROWS = { { 10L, "Camera", "/sdcard/DCIM/a.jpg", 7L }, { 20L, "Downloads", "/sdcard/Download/b.jpg", 8L } };

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                if (args == null || args[0].equals(row[0].toString())) {
                    cursor.newRow().add(ImageColumns.BUCKET_ID, row[0]).add(ImageColumns.BUCKET_DISPLAY_NAME, row[1])
                            .add(ImageColumns.DATA, row[2]).add(ImageColumns._ID, row[3]).add(ImageColumns.DATE_TAKEN, 0L);
                }
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickingAFolderAndAPictureReturnsIt() {
        Robolectric.setupContentProvider(FakeMedia.class, "media");
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent().putExtra(GalleryActivity.EXTRA_TITLE, "Pick")).setup().get();
        GridView folders = (GridView) gallery.findViewById(R.id.imagesView);
        shadowOf(Looper.getMainLooper()).idle();
        folders.performItemClick(folders.getChildAt(1), 1, 0); // the second folder, "Downloads"

        ShadowActivity.IntentForResult open = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(FolderActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals("20", open.intent.getStringExtra("bucketId"));
        Activity folder = Robolectric.buildActivity(FolderActivity.class, open.intent).setup().get();
        GridView grid = (GridView) folder.findViewById(R.id.imagesView);
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(folder.isFinishing());

        shadowOf(gallery).receiveResult(open.intent, shadowOf(folder).getResultCode(), shadowOf(folder).getResultIntent());
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, "8"), shadowOf(gallery).getResultIntent().getData());
    }
}
