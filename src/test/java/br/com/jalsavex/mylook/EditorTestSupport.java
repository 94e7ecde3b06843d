package br.com.jalsavex.mylook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import br.com.jalsavex.mylook.drag.PhotoView;
import br.com.jalsavex.util.color.ColorView;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the app's tests share: the main looper, bounded waits, the photo and the editor, touches, the host's MediaStore. */
public final class EditorTestSupport {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private EditorTestSupport() {
    }

    /**
     * FileProvider keeps its roots in a static cache by authority, which outlives the test whose external-files
     * directory they name; a test that reaches FileProvider clears it first.
     */
    static void clearFileProviderCache() {
        // Reads the private static field "sCache" by reflection, so renaming that field in the
        // library makes this fail at run time.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Posted work on the main looper runs only when a test idles it, so every helper that triggers
     * UI work calls this afterwards.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits at most 5 s, running the main looper every 50 ms. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(100, done);
    }

    /**
     * Waits at most polls × 50 ms; for example, 100 polls is 5 s. The condition is checked on the
     * test thread, between idles of the main looper.
     */
    static void waitFor(int polls, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < polls && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // One last idle and check after the loop, so a condition met during the final sleep still
        // passes; if it never holds, the assert fails.
        idle();
        assertTrue(done.getAsBoolean());
    }

    /** Live threads of java.util.Timer. */
    static int timers() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().startsWith("Timer-")) {
                n++;
            }
        }
        return n;
    }

    /** Writes the picture to a file in the app's cache, as the camera leaves a photo. */
    static File writePhoto(String name, Bitmap picture, Bitmap.CompressFormat format, int quality) throws IOException {
        // A second photo with the same name overwrites the first.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Bitmap.compress ignores the quality for lossless formats such as PNG; it matters for
            // JPEG.
            picture.compress(format, quality, out);
        }
        return file;
    }

    /** A picture of 10 px squares in two colours. */
    static Bitmap checkers(int width, int height, int colour1, int colour2) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bmp.setPixel(x, y, (x / 10 + y / 10) % 2 == 0 ? colour1 : colour2);
            }
        }
        return bmp;
    }

    /** Starts ActivityEdition with the extras MainActivity passes on. */
    static ActivityController<ActivityEdition> startEditor(Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEdition.class);
        intent.putExtras(extras);
        // setup() runs create, start, resume and makes the window visible; the photo still loads
        // afterwards on its own thread.
        return Robolectric.buildActivity(ActivityEdition.class, intent).setup();
    }

    /** Starts ActivityEdition as MainActivity does after the camera (extra "filePath") and waits for the face. */
    static ActivityController<ActivityEdition> openEditor(File photo) throws InterruptedException {
        Bundle extras = new Bundle();
        extras.putString("filePath", photo.getAbsolutePath());
        ActivityController<ActivityEdition> controller = startEditor(extras);
        waitForFace(controller.get());
        return controller;
    }

    /** The photo loads on a worker thread: waits until it is the face and the wait view is gone. */
    static void waitForFace(ActivityEdition ac) throws InterruptedException {
        PhotoView draw = ac.findViewById(R.id.look);
        // Needs all three: the face, its bitmap, and the wait view gone. Otherwise the assert
        // fails after 5 s.
        waitFor(() -> draw.getRosto() != null && draw.getRosto().getBitmap() != null
                && ac.findViewById(R.id.mainWait).getVisibility() == View.GONE);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void back(Activity activity) {
        // Back is acted on at key up, which an activity only honours after the matching down, so
        // both events are sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    static Fragment fragment(FragmentActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentById(id);
    }

    /** The first view under root showing the text. */
    static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException when no view under root shows the text.
        return found.get(0);
    }

    static PopupWindow popup() {
        // Only the most recent popup is returned; earlier ones shown by the app are ignored.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Clicks a colour button and picks the colour at (x, y) of the ColorDialog's palette; returns that colour. */
    static int pickColor(Activity activity, int id, float x, float y) {
        click(activity, id);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ColorView palette = findColorView(dialog.getWindow().getDecorView());
        // The palette is drawn before the touch, so the touch lands on what it shows.
        render(palette);
        // One ACTION_UP alone picks the colour; no DOWN is sent.
        touch(palette, MotionEvent.ACTION_UP, x, y);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The colour is read after Ok, so it is the one the dialog handed back.
        return palette.getColor();
    }

    /**
     * Depth-first in child order, so the first ColorView found wins; returns null when there is
     * none.
     */
    private static ColorView findColorView(View v) {
        if (v instanceof ColorView) {
            return (ColorView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ColorView c = findColorView(((ViewGroup) v).getChildAt(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Draws the view as the screen would; layers learn their screen place while drawn. */
    static Bitmap render(View view) {
        // createBitmap throws for a zero width or height, so the view must already be laid out.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    public static int[] pixels(Bitmap b) {
        // Row-major: pixel (x, y) is at y × width + x. For example, in a 200x260 bitmap, pixel (3,
        // 2) is at index 403 of 52000.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    static int[] face(PhotoView draw) {
        return pixels(draw.getRosto().getBitmap());
    }

    /** A tap with no tool open lists the layers; the layer's row opens its edit menu. */
    static void editFromLayerList(PhotoView draw, Object layer) {
        // The tap at (10, 10) must fall on the photo view with no tool open; otherwise no layer
        // list pops up.
        touch(draw, MotionEvent.ACTION_DOWN, 10, 10);
        touch(draw, MotionEvent.ACTION_UP, 10, 10);
        // The row is found by its tag being the layer object itself.
        popup().getContentView().findViewWithTag(layer).performClick();
        idle();
    }

    /** Sends the event to the view and runs what it posted. */
    static void touch(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        // The event is recycled here, so callers must not use it after passing it in.
        event.recycle();
        idle();
    }

    /** One finger at (x, y) of the view. */
    static void touch(View view, int action, float x, float y) {
        // Down time equals event time and the meta state is 0.
        long now = SystemClock.uptimeMillis();
        touch(view, MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Two fingers at (cx -+ half, cy); pointer 0 went down first. */
    static MotionEvent twoFingers(int action, float cx, float cy, float half) {
        // Pointer ids are 0 and 1. For example, cx 100 and half 30 put them at x 70 and 130, both
        // at cy.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            props[i].id = i;
            coords[i].x = cx + (i == 0 ? -half : half);
            coords[i].y = cy;
        }
        long now = SystemClock.uptimeMillis();
        // The event uses precision 1, and device, source, edge and flags all 0. The action is
        // passed as given, so any pointer index must already be encoded in it.
        return MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Installs another program answering the intent (camera, picker, store, browser, share target). */
    static void install(Intent intent, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        // Each call adds one more resolver for that intent, named pkg + ".Main".
        info.activityInfo.name = pkg + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * The host's MediaStore ("media"): lists the images a test gives (bucket id, folder name, image id), and keeps
     * the inserted rows, handing out real files under external storage.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Each entry is {bucket id, folder name, image id}; the values are put in the cursor as
         * given.
         */
        public Object[][] images = {};
        boolean refuse = false;
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Copies the values so the caller's ContentValues stay untouched. DATA becomes
            // external storage + RELATIVE_PATH + "/" + DISPLAY_NAME.
            ContentValues row = new ContentValues(values);
            row.put(MediaStore.MediaColumns.DATA, new File(Environment.getExternalStorageDirectory(),
                    values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + "/"
                            + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getAbsolutePath());
            rows.add(row);
            // Ids are 1-based positions in rows: the first insert gets .../1. Rows are never
            // removed, since delete does nothing, so every id stays valid.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        ContentValues row(Uri uri) {
            // An id that was never handed out throws IndexOutOfBoundsException.
            return rows.get((int) ContentUris.parseId(uri) - 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only query honours refuse; insert, openFile and getType still work.
            if (refuse) throw new SecurityException("no READ_EXTERNAL_STORAGE");
            // as the provider of Android 10 and later: a GROUP BY in the selection is refused
            if (selection != null && selection.contains("GROUP BY")) throw new IllegalArgumentException("Invalid token GROUP");
            MatrixCursor cursor = new MatrixCursor(projection);
            // A numeric last segment means an inserted row. Its cursor carries exactly the
            // requested columns, so the projection must not be null here.
            if (uri.getLastPathSegment().matches("[0-9]+")) { // an inserted row
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row(uri).get(projection[i]);
                }
                cursor.addRow(values);
                return cursor;
            }
            // newRow().add(name, value) skips columns absent from the projection, so any
            // projection gets the columns it asked for.
            for (Object[] image : images) {
                // one row an image; the folder's query selects one bucket
                if (args == null || args[0].equals(image[0].toString())) {
                    // The DATA path here is built from the folder and id; no file is written
                    // there.
                    cursor.newRow().add(ImageColumns.BUCKET_ID, image[0]).add(ImageColumns.BUCKET_DISPLAY_NAME, image[1])
                            .add(ImageColumns.DATA, "/sdcard/" + image[1] + "/" + image[2] + ".jpg").add(ImageColumns._ID, image[2])
                            .add(ImageColumns.ORIENTATION, 0).add(ImageColumns.DATE_TAKEN, 0L);
                }
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(row(uri).getAsString(MediaStore.MediaColumns.DATA));
            // Creates the RELATIVE_PATH folders before opening, so a first write into a new folder
            // succeeds.
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            // Answers the MIME_TYPE stored at insert; a non-numeric Uri fails in parseId.
            return row(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        /**
         * Delete and update change nothing and report 0 rows.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
