/*
 * Robolectric tests for MyLookActivity. The first follows the camera path: a click on the first
 * tool button opens a popup, and its first entry asks for a picture capture with an output Uri.
 * The test writes a real JPEG at that Uri and returns RESULT_OK, then expects EditionActivity to
 * be started with that path as its "file" extra. The second checks that destroying the activity
 * leaves the process-wide default uncaught exception handler as it was before the activity was
 * created.
 */
package br.com.jalsavex.mylook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyLookActivityTest {

    @Test
    public void cameraPopupOpensTheEditorWithThePhoto() throws Exception {
        // setup() runs create, start and resume, so the layout is inflated and clickable before
        // the first findViewById.
        Activity main = Robolectric.buildActivity(MyLookActivity.class).setup().get();

        ((ViewGroup) main.findViewById(R.id.toolsLayout)).getChildAt(0).performClick(); // evtCapturarFoto
        // A PopupWindow is not tracked by the activity shadow, so the latest one is read from the
        // application shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((ViewGroup) popup.getContentView()).getChildAt(0).performClick(); // evtOpenCamera

        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is only asked to write to EXTRA_OUTPUT, so the test writes a 40x30 JPEG there
        // itself. mkdirs covers a parent folder that does not exist yet.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).clearNextStartedActivities();
        // Matches the result to the earlier request, so onActivityResult sees the request code the
        // activity used.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Intent edition = shadowOf(main).getNextStartedActivity();
        assertEquals(EditionActivity.class.getName(), edition.getComponent().getClassName());
        assertEquals(photo.getPath(), edition.getStringExtra("file"));
    }

    @Test
    public void destroyPutsBackTheUncaughtHandler() {
        // Taken before the activity is built, so it is the handler in place before onCreate could
        // replace it.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Robolectric.buildActivity(MyLookActivity.class).setup().destroy();
        // assertSame checks identity, not equality, so the activity must restore this exact
        // object.
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
    }
}
