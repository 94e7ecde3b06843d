/*
 * Runs the gallery pick flow end to end under Robolectric: a test media provider supplies three
 * images in two buckets, GalleryActivity shows one entry a bucket, a click on a folder starts
 * FolderActivity for a result with that bucket id, and a click on its first picture finishes it.
 * The folder's result is then handed back to the gallery with receiveResult, as the two activities
 * are built separately, and the gallery must finish with RESULT_OK and the picked image's content
 * URI.
 */
package br.com.jalsavex.util.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import br.com.jalsavex.mylook.EditorTestSupport.MediaProvider;
import br.com.jalsavex.util.R;

import static br.com.jalsavex.mylook.EditorTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryActivityTest {

    @Test
    public void pickingAFolderAndAPictureReturnsIt() {
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Going by the asserts below, each row reads as bucket id, bucket name and image id:
        // Downloads is bucket 20, and its one picture gives id 8.
        media.images = new Object[][]{{10L, "Camera", 7L}, {10L, "Camera", 6L}, {20L, "Downloads", 8L}};
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent().putExtra(GalleryActivity.EXTRA_TITLE, "Pick")).setup().get();
        GridView folders = (GridView) gallery.findViewById(R.id.imagesView);
        idle();
        assertEquals(2, folders.getAdapter().getCount()); // one entry a folder
        folders.performItemClick(folders.getChildAt(1), 1, 0); // the second folder, "Downloads"

        ShadowActivity.IntentForResult open = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(FolderActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals("20", open.intent.getStringExtra("bucketId"));
        Activity folder = Robolectric.buildActivity(FolderActivity.class, open.intent).setup().get();
        GridView grid = (GridView) folder.findViewById(R.id.imagesView);
        idle();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(folder.isFinishing());

        // The gallery gets the folder's result code and intent here and must pass them on as its
        // own result.
        shadowOf(gallery).receiveResult(open.intent, shadowOf(folder).getResultCode(), shadowOf(folder).getResultIntent());
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The picked image is the images content URI with id 8 appended.
        assertEquals(Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, "8"), shadowOf(gallery).getResultIntent().getData());
    }
}
