/*
 * Robolectric tests for the editor's sticker, added-image, crop, frame and effect features. Each
 * test starts with a fresh ActivityEdition opened on a plain grey photo and shut down afterwards,
 * so no state carries from one test to the next. The click helper drains the main looper and
 * re-renders the PhotoView, so assertions see what the click's posted work changed. addHat and
 * addImage drive the menus to put a Cartoon on the view; addImage serves the picked URI from the
 * shadow content resolver, whose supplier reads the refused and unreadable flags at each open. A
 * test can therefore set those flags after adding an image so that only later reads, such as the
 * crop screen's, fail.
 */
package br.com.jalsavex.mylook;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.jalsavex.mylook.crop.BitmapWithInfo;
import br.com.jalsavex.mylook.crop.CropActivity;
import br.com.jalsavex.mylook.crop.CropView;
import br.com.jalsavex.mylook.crop.ScaleCropGesture;
import br.com.jalsavex.mylook.drag.Cartoon;
import br.com.jalsavex.mylook.drag.PhotoView;
import br.com.jalsavex.mylook.drag.states.AbstractCartoonState;
import br.com.jalsavex.mylook.fragments.FragmentCartoonEdit;
import br.com.jalsavex.mylook.fragments.FragmentCartoonMenu;
import br.com.jalsavex.mylook.fragments.FragmentMenuInferior;

import static br.com.jalsavex.mylook.EditorTestSupport.editFromLayerList;
import static br.com.jalsavex.mylook.EditorTestSupport.fragment;
import static br.com.jalsavex.mylook.EditorTestSupport.idle;
import static br.com.jalsavex.mylook.EditorTestSupport.openEditor;
import static br.com.jalsavex.mylook.EditorTestSupport.pixels;
import static br.com.jalsavex.mylook.EditorTestSupport.render;
import static br.com.jalsavex.mylook.EditorTestSupport.timers;
import static br.com.jalsavex.mylook.EditorTestSupport.touch;
import static br.com.jalsavex.mylook.EditorTestSupport.twoFingers;
import static br.com.jalsavex.mylook.EditorTestSupport.waitFor;
import static br.com.jalsavex.mylook.EditorTestSupport.writePhoto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers fix the screen at 360x640 dp at xhdpi, so view sizes and the pixel offsets used
 * in touches are the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StickersTest {

    /**
     * Kept so close can take the activity through pause, stop and destroy after each test.
     */
    private ActivityController<ActivityEdition> controller;
    private ActivityEdition ac;
    /**
     * The PhotoView with id look; most assertions read its layers or compare pixels from renders
     * of it.
     */
    private PhotoView draw;
    /** Set when the picked image can no longer be read. */
    private boolean unreadable = false;
    /** Set when reading the picked image needs the storage permission. */
    private boolean refused = false;

    /** The editor as MainActivity starts it after the camera, with a wide grey photo. */
    @Before
    public void open() throws Exception {
        // The photo is a plain 400x200 bitmap written as PNG, a lossless format, so the quality
        // argument of 100 has no effect.
        Bitmap bmp = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        new Canvas(bmp).drawColor(Color.GRAY);
        controller = openEditor(writePhoto("stickers.png", bmp, Bitmap.CompressFormat.PNG, 100));
        ac = controller.get();
        draw = ac.findViewById(R.id.look);
        // Draws the editor once before any test acts on it, so screen positions and pixel
        // comparisons start from a drawn view.
        render(draw);
    }

    @After
    public void close() {
        // The lifecycle is unwound in order so the next test's open starts with a new activity.
        controller.pause().stop().destroy();
    }

    private void click(View v) {
        // performClick returns true only when a click listener ran, so this also fails on a view
        // with no listener; idle then runs the work the listener posted before the view is
        // redrawn.
        assertTrue(v.performClick());
        idle();
        render(draw);
    }

    private View section(String tag) {
        // Sections are found by tag inside menuCartoonsSections, so the sticker menu must already
        // be open; otherwise the lookup yields null.
        return ((View) ac.findViewById(R.id.menuCartoonsSections)).findViewWithTag(tag);
    }

    /** A hat from the sticker menu, as the user picks one. */
    private Cartoon addHat() throws Exception {
        click(ac.findViewById(R.id.menuBigode));
        click(section("hat"));
        ViewGroup thumbs = ac.findViewById(R.id.menu_cartoon_content);
        // The thumbnails are added after the click returns, so their count is polled; the test
        // expects exactly two for this section.
        waitFor(() -> thumbs.getChildCount() == 2);
        click(thumbs.getChildAt(0));
        // The chosen sticker becomes the view's current item, which is cast to Cartoon for the
        // caller.
        return (Cartoon) draw.getCurrentItem();
    }

    /** A blue 300x150 image chosen in the system picker through the add-image button. */
    private Cartoon addImage() throws Exception {
        // The width of 300 is checked later to show the image is kept at its own size.
        Bitmap bmp = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        new Canvas(bmp).drawColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The supplier runs each time the URI is opened and reads the flags at that moment:
        // refused throws SecurityException, and unreadable hands back an empty stream, which holds
        // no image to decode.
        shadowOf(ac.getContentResolver()).registerInputStreamSupplier(picked,
                () -> {
                    if (refused) throw new SecurityException("no READ_EXTERNAL_STORAGE");
                    return new ByteArrayInputStream(unreadable ? new byte[0] : png.toByteArray());
                });
        click(ac.findViewById(R.id.menuAddImage));
        // The add-image button must start an ACTION_PICK for a result; receiveResult then answers
        // that request with RESULT_OK and the picked URI, as a picker app would.
        ShadowActivity.IntentForResult pick = shadowOf(ac).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(ac).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked image is read and placed through posted work, so the looper is drained before
        // the current item is read.
        idle();
        render(draw);
        return (Cartoon) draw.getCurrentItem();
    }

    @Test
    public void stickerFromTheMenuGoesToTheMiddleOfThePhoto() throws Exception {
        Cartoon hat = addHat();
        // no face is found in a plain photo: the hat goes to the middle of the photo
        RectF photo = draw.getRosto().getScreenPosition();
        RectF placed = hat.getScreenPosition();
        assertTrue(photo.contains(placed));
        // A 1 px tolerance allows for rounding between the float centre and the view's integer
        // size.
        assertEquals(draw.getWidth() / 2f, placed.centerX(), 1);
        assertEquals(draw.getHeight() / 2f, placed.centerY(), 1);
    }

    @Test
    public void extraPackButtonOpensTheStoreUnlessThePackIsInstalled() {
        click(ac.findViewById(R.id.menuBigode));
        click(ac.findViewById(R.id.btnExtraPackage));
        // The store is opened through an ACTION_VIEW intent on a market URI naming the extra
        // package.
        Intent store = shadowOf(ac).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=br.com.jalsavex.mylookextra", store.getDataString());

        PackageInfo pack = new PackageInfo();
        pack.packageName = "br.com.jalsavex.mylookextra";
        pack.applicationInfo = new ApplicationInfo();
        pack.applicationInfo.packageName = pack.packageName;
        // Installing the package in the shadow PackageManager makes it visible to the app's
        // package lookups from this point on.
        shadowOf(ac.getPackageManager()).installPackage(pack);
        // Back is sent straight to onKeyUp to leave the sticker menu; the test then expects the
        // reopened menu to hide the button once the package is installed.
        ac.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        click(ac.findViewById(R.id.menuBigode));
        assertEquals(View.GONE, ac.findViewById(R.id.btnExtraPackage).getVisibility());
    }

    @Test
    public void editPanelRepeatsWhileHeldFlipsAndRecolours() throws Exception {
        Cartoon hat = addHat();
        click(section("escala"));
        ViewGroup actions = ac.findViewById(R.id.menuCartoonsScaleAction);
        View bigger = actions.findViewWithTag("ZOOM_IN");
        // The centre of the ZOOM_IN child is taken in the actions group's coordinates, because the
        // touches are sent to the group and not to the button.
        float x = bigger.getLeft() + bigger.getWidth() / 2f, y = bigger.getTop() + bigger.getHeight() / 2f;
        float before = hat.getXScale();
        // The running timer count is taken before the hold, and the wait at the end checks that it
        // falls back to this level after release.
        int timers = timers();
        touch(actions, MotionEvent.ACTION_DOWN, x, y);
        float once = hat.getXScale();
        // A single ACTION_DOWN must already scale the hat once, before any repeat.
        assertTrue(once > before);
        // Repeats come from a timer thread, so real time has to pass; idle then runs the scale
        // steps that thread posted.
        Thread.sleep(700);
        idle();
        assertTrue(hat.getXScale() > once);
        touch(actions, MotionEvent.ACTION_UP, x, y);
        // The first 100 ms after release lets a step already in flight land; from then on, the
        // next 300 ms must leave the scale unchanged.
        Thread.sleep(100);
        idle();
        float released = hat.getXScale();
        Thread.sleep(300);
        idle();
        assertEquals(released, hat.getXScale(), 0f);
        waitFor(() -> timers() <= timers); // the hold's timer thread ends with it

        click(section("inverter"));
        assertTrue(((AbstractCartoonState) hat.getState()).flip);

        RectF r = hat.getScreenPosition();
        // The colour is sampled at the hat's on-screen centre from a fresh render.
        int colour = render(draw).getPixel((int) r.centerX(), (int) r.centerY());
        for (String tag : new String[]{"cor", "brilho", "saturacao"}) {
            click(section(tag));
            SeekBar bar = ac.findViewById(R.id.scroll);
            // Halving the bar's progress must change the sampled pixel; each tag is compared with
            // the colour left by the previous one, and the tag is the failure message, so a
            // control with no effect is named.
            bar.setProgress(bar.getProgress() / 2);
            int now = render(draw).getPixel((int) r.centerX(), (int) r.centerY());
            assertNotEquals(tag, colour, now);
            colour = now;
        }
    }

    /** Takes out of the main queue the task that a worker of the class posted through runOnUiThread, to run it late. */
    private Runnable takeFromUiThread(Class<?> by) {
        // Activity.runOnUiThread posts to this private handler when called off the main thread, so
        // the handler is read by reflection to recognise those posts.
        Handler activityHandler = ReflectionHelpers.getField(ac, "mHandler");
        MessageQueue queue = Looper.getMainLooper().getQueue();
        // The queue's own lock is held because worker threads enqueue into the same message list
        // while it is walked.
        synchronized (queue) {
            // Pending messages form a linked list from mMessages through each message's next
            // field.
            for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                Runnable task = m.getCallback();
                // Matching by name prefix also catches anonymous and lambda classes declared
                // inside the given class, whose names start with the outer class name.
                if (m.getTarget() == activityHandler && task != null && task.getClass().getName().startsWith(by.getName())) {
                    // Removing the callback takes the message off the queue, so the task runs only
                    // when the test calls it.
                    activityHandler.removeCallbacks(task);
                    return task;
                }
            }
        }
        // Null means no such task is queued yet; the caller polls.
        return null;
    }

    @Test
    public void aSectionThatLoadsLateDoesNotReplaceTheNextOne() throws Exception {
        click(ac.findViewById(R.id.menuBigode));
        // performClick is used instead of click so the looper is not drained and the hats' posted
        // task stays in the queue.
        section("hat").performClick();
        Runnable hatsLoaded = null; // the hats' thumbnails, held back until the glasses' are shown
        // The worker is polled for up to 100 rounds of 50 ms, five seconds in all.
        for (int i = 0; i < 100 && hatsLoaded == null; i++) {
            Thread.sleep(50);
            hatsLoaded = takeFromUiThread(FragmentCartoonMenu.class);
        }
        click(section("oculos"));
        ViewGroup thumbs = ac.findViewById(R.id.menu_cartoon_content);
        waitFor(() -> thumbs.getChildCount() == 2);
        View glasses = thumbs.getChildAt(0);
        // Running the held-back hats task after the glasses are shown must leave the glasses'
        // first thumbnail in place.
        hatsLoaded.run();
        assertSame(glasses, thumbs.getChildAt(0));
    }

    /** A filter previewed on a recoloured sticker goes again on Cancel. */
    @Test
    public void cancelledFilterLeavesARecolouredStickerAsItWas() throws Exception {
        Cartoon hat = addHat();
        click(section("cor"));
        SeekBar bar = ac.findViewById(R.id.scroll);
        bar.setProgress(bar.getProgress() / 2);
        // Apply keeps the recolouring, so the pixels recorded next are the state that Cancel must
        // restore.
        click(ac.findViewById(R.id.btnApply));
        int[] recoloured = pixels(hat.getBitmap());
        click(ac.findViewById(R.id.menuFilters));
        ViewGroup filters = ac.findViewById(R.id.menuFiltersContent);
        // The filter thumbnails get their listeners once loaded; the test takes a listener on the
        // last child as the sign that the list is ready.
        waitFor(() -> filters.getChildAt(filters.getChildCount() - 1).hasOnClickListeners());
        click(filters.findViewWithTag("HDR"));
        View wait = ac.findViewById(R.id.mainWait);
        // The HDR preview runs in the background while mainWait is shown, so its disappearance
        // marks the preview as done.
        waitFor(() -> wait.getVisibility() == View.GONE);
        render(draw);
        assertFalse(Arrays.equals(recoloured, pixels(hat.getBitmap())));
        click(ac.findViewById(R.id.btnCancel));
        // After Cancel the sticker's bitmap must match the recoloured pixels exactly, not the
        // colours it had before recolouring.
        assertArrayEquals(recoloured, pixels(hat.getBitmap()));
    }

    @Test
    public void deleteFromTheLayerPickerAsksFirst() throws Exception {
        Cartoon hat = addHat();
        click(ac.findViewById(R.id.btnApply));
        // After Apply the hat is no longer being edited, so it is selected again through the layer
        // list.
        editFromLayerList(draw, hat);
        assertSame(hat, draw.getCurrentItem());
        View delete = ac.findViewById(R.id.btnDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());

        click(delete);
        // The negative button must keep the layer; only the positive button removes it and brings
        // back the bottom menu.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(draw.getAllLayers().contains(hat));
        click(delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(draw.getAllLayers().contains(hat));
        assertTrue(fragment(ac, R.id.fragmentMenu) instanceof FragmentMenuInferior);
    }

    @Test
    public void eraserClearsTheStickerUnderTheFinger() throws Exception {
        Cartoon hat = addHat();
        click(section("eraser"));
        Bitmap bmp = hat.getBitmap();
        // The centre is in bitmap coordinates, and it must be fully opaque before erasing so the
        // later alpha check means something.
        int cx = bmp.getWidth() / 2, cy = bmp.getHeight() / 2;
        assertEquals(255, Color.alpha(bmp.getPixel(cx, cy)));
        RectF r = hat.getScreenPosition();
        // The stroke runs from 20 px left to 20 px right of the sticker's on-screen centre in 11
        // moves of 4 px, passing over the bitmap's centre.
        touch(draw, MotionEvent.ACTION_DOWN, r.centerX() - 20, r.centerY());
        for (int i = -20; i <= 20; i += 4) {
            touch(draw, MotionEvent.ACTION_MOVE, r.centerX() + i, r.centerY());
        }
        touch(draw, MotionEvent.ACTION_UP, r.centerX() + 20, r.centerY());
        assertTrue(Color.alpha(hat.getBitmap().getPixel(cx, cy)) < 255);
        // A point a quarter of the way down the bitmap, off the stroke's row, is expected to stay
        // opaque.
        assertEquals(255, Color.alpha(hat.getBitmap().getPixel(cx, cy / 2)));
    }

    @Test
    public void addedImageOpensTheEditPanelWithCropAndIsKeptOnApply() throws Exception {
        Cartoon image = addImage();
        // An added image is marked isImagemExterna and keeps its picked width of 300.
        assertTrue(((AbstractCartoonState) image.getState()).isImagemExterna);
        assertEquals(300, image.getBitmap().getWidth());
        assertTrue(fragment(ac, R.id.fragmentMenu) instanceof FragmentCartoonEdit);
        assertEquals(View.VISIBLE, ac.findViewById(R.id.btnCrop).getVisibility());
        click(ac.findViewById(R.id.btnApply));
        assertTrue(draw.getAllLayers().contains(image));

        // without a picker app the in-app gallery is opened instead
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(ac.findViewById(R.id.menuAddImage));
        assertEquals(ActivityGallery.class.getName(), shadowOf(ac).getNextStartedActivity().getComponent().getClassName());
    }

    /** Waits for the crop screen's picture, picks the square and lets the view fit the picture to it. */
    private CropView squareCrop(CropActivity crop) throws InterruptedException {
        // The wait indicator goes away once the picture has loaded.
        waitFor(() -> crop.findViewById(R.id.wait).getVisibility() == View.GONE);
        CropView view = crop.findViewById(R.id.image);
        crop.findViewById(R.id.txtSquare).performClick();
        render(view);
        render(view);
        return view;
    }

    @Test
    public void cropCutsTheAddedImageToTheChosenSquare() throws Exception {
        Cartoon image = addImage();
        click(section("crop"));
        ShadowActivity.IntentForResult started = shadowOf(ac).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), started.intent.getComponent().getClassName());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, started.intent).setup().get();
        CropView view = squareCrop(crop);
        // The crop width after fitting to the square; the pinch below must make it smaller.
        int fitted = view.getCurrentBitmapInfo().scaledCropWidth;
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        // A pinch: two fingers centred on cx spread from 50 to 98 px apart in 13 moves, which
        // zooms in so the crop covers fewer image pixels.
        touch(view, MotionEvent.ACTION_DOWN, cx - 50, cy);
        for (int d = 50; d <= 100; d += 4) {
            touch(view, twoFingers(MotionEvent.ACTION_MOVE, cx, cy, d));
        }
        touch(view, MotionEvent.ACTION_UP, cx - 100, cy);
        // The crop's x is recorded after the zoom; dragging the picture 30 px to the right must
        // then lower it.
        int left = view.getCurrentBitmapInfo().scaledCropX;
        touch(view, MotionEvent.ACTION_DOWN, cx, cy);
        touch(view, MotionEvent.ACTION_MOVE, cx + 30, cy);
        touch(view, MotionEvent.ACTION_UP, cx + 30, cy);
        // Done must finish the crop screen and return a BitmapWithInfo in the data extra.
        crop.findViewById(R.id.btnDone).performClick();
        assertTrue(crop.isFinishing());
        Intent result = shadowOf(crop).getResultIntent();
        BitmapWithInfo info = (BitmapWithInfo) result.getSerializableExtra("data");
        assertTrue(info.scaledCropWidth < fitted);
        assertTrue(info.scaledCropX < left);

        // The crop result is handed back to the editor, which is expected to cut the sticker's
        // bitmap to a square of scaledCropWidth.
        shadowOf(ac).receiveResult(started.intent, shadowOf(crop).getResultCode(), result);
        idle();
        assertEquals(info.scaledCropWidth, image.getBitmap().getWidth());
        assertEquals(info.scaledCropWidth, image.getBitmap().getHeight());
    }

    @Test
    public void cropCornerDraggedPastTheOppositeOneZoomsIn() throws Exception {
        addImage();
        click(section("crop"));
        CropView view = squareCrop(Robolectric.buildActivity(CropActivity.class, shadowOf(ac).getNextStartedActivityForResult().intent).setup().get());
        double fitted = view.getCurrentBitmapInfo().viewScale;
        // the square's top-left corner (a tenth of the width in, twice that down) goes 20 px past its bottom-right
        float x = view.getWidth() / 10f, y = view.getWidth() / 5f, past = view.getWidth() * 0.8f + 20;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + past, y + past);
        touch(view, MotionEvent.ACTION_UP, x + past, y + past);
        // Fifteen frames give the view time to apply the zoom; the scale must grow yet stay
        // finite.
        for (int frame = 0; frame < 15; frame++) {
            render(view);
        }
        double scale = view.getCurrentBitmapInfo().viewScale;
        assertTrue(scale > fitted && !Double.isInfinite(scale));

        // the zoom-out step of a gesture with no focus yet keeps the middle point in place: 100 - 100 * 0.8
        ScaleCropGesture gesture = new ScaleCropGesture();
        gesture.setMiddlePoint(100, 50);
        gesture.zoomLess();
        PointF moved = gesture.getTranslatePoint();
        assertEquals(20f, moved.x, 0.01f);
        // The y offset follows the same rule: 50 - 50 * 0.8 = 10.
        assertEquals(10f, moved.y, 0.01f);
    }

    @Test
    public void cropOfARefusedImageAsksForThePermissionAndLoadsOnceGranted() throws Exception {
        addImage();
        // The flag is set only after the image is added, so just the crop screen's read throws
        // SecurityException.
        refused = true;
        click(section("crop"));
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, shadowOf(ac).getNextStartedActivityForResult().intent).setup().get();
        // The permission request follows an asynchronous read attempt, so it is polled.
        waitFor(() -> shadowOf(crop).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(crop).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The flag is cleared before granting, so the retried read succeeds and the picture loads.
        refused = false;
        crop.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> crop.findViewById(R.id.wait).getVisibility() == View.GONE);
        assertFalse(crop.isFinishing());
    }

    @Test
    public void cropOfAnImageThatCannotBeReadShowsTheErrorAndCloses() throws Exception {
        addImage();
        // From here the picked URI gives an empty stream, so the crop screen's read yields no
        // image; the test expects it to finish and show the new_error_load toast.
        unreadable = true;
        click(section("crop"));
        Intent started = shadowOf(ac).getNextStartedActivityForResult().intent;
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, started).setup().get();
        waitFor(crop::isFinishing);
        assertEquals(ac.getString(R.string.new_error_load), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void framesCoverTheViewUntilCancelled() throws Exception {
        click(ac.findViewById(R.id.menuFrames));
        ViewGroup frames = ac.findViewById(R.id.framesContent);
        // The frame list loads in the background and is expected to hold two entries.
        waitFor(() -> frames.getChildCount() == 2);
        Bitmap plain = render(draw);
        click(frames.getChildAt(0));
        assertNotNull(draw.getCurrentMoldure());
        Bitmap framed = render(draw);
        // The points lie 2 px in from the top-left corner and 3 px in from the bottom-right, both
        // near the edges, where the frame covers the photo.
        int w = plain.getWidth() - 3, h = plain.getHeight() - 3;
        assertNotEquals(plain.getPixel(2, 2), framed.getPixel(2, 2));
        assertNotEquals(plain.getPixel(w, h), framed.getPixel(w, h));
        click(ac.findViewById(R.id.btnCancel));
        assertNull(draw.getCurrentMoldure());
        assertEquals(plain.getPixel(2, 2), render(draw).getPixel(2, 2));
        // Setting a null frame when none is chosen must keep the view without a frame.
        draw.setFrame(null); // no frame chosen: still none
        assertNull(draw.getCurrentMoldure());
    }

    /** The on-screen corner of every bitmap drawn with a matrix on one frame: the particles. */
    private List<float[]> drawnCorners() {
        List<float[]> corners = new ArrayList<>();
        Bitmap shot = Bitmap.createBitmap(draw.getWidth(), draw.getHeight(), Bitmap.Config.ARGB_8888);
        // An anonymous Canvas records one frame, and only the drawBitmap overload that takes a
        // Matrix is noted; other overloads draw without being recorded.
        draw.draw(new Canvas(shot) {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                float[] corner = {0, 0};
                // mapPoints transforms the array in place, turning the bitmap's origin into its
                // on-screen corner.
                matrix.mapPoints(corner);
                corners.add(corner);
                // The call still draws, so the frame renders and the effect advances as on a
                // normal frame.
                super.drawBitmap(bitmap, matrix, paint);
            }
        });
        return corners;
    }

    @Test
    public void effectsAnimateAndNoneOrCancelClearsThem() throws Exception {
        click(ac.findViewById(R.id.menuEffects));
        Bitmap plain = render(draw);
        ViewGroup effects = ac.findViewById(R.id.menuEffectsContent);
        click(effects.findViewWithTag("effect_bolha"));
        // The bubble effect sets type 4, and clearing an effect sets -1.
        assertEquals(4, draw.getEffectManager().getTipoEfeito());
        // each frame moves every bubble 4 px to the right: 40 frames later its drawn corner has
        // moved 160 px, unless it went round the right edge
        List<float[]> from = drawnCorners();
        // The 39 renders plus the second drawnCorners make 40 frames after the first, which at 4
        // px each gives the 160 px checked below.
        for (int i = 1; i < 40; i++) {
            render(draw);
        }
        List<float[]> to = drawnCorners();
        int moved = 0;
        // Corners are paired by index, so the particles must be drawn in the same order in both
        // frames.
        for (int i = 0; i < from.size(); i++) {
            float dx = to.get(i)[0] - from.get(i)[0];
            // Bubbles that went round the right edge end up with dx of zero or less and are
            // skipped; more than 10 must show the full move.
            if (dx > 0) {
                assertEquals(160, dx, 3);
                moved++;
            }
        }
        assertTrue(moved > 10);

        click(effects.findViewWithTag("effect_none"));
        assertEquals(-1, draw.getEffectManager().getTipoEfeito());
        // None must bring back exactly the picture rendered before any effect was chosen.
        assertTrue(plain.sameAs(render(draw)));
        click(effects.findViewWithTag("effect_snow"));
        assertFalse(plain.sameAs(render(draw)));
        click(ac.findViewById(R.id.btnCancel));
        // Cancel must clear the snow effect, setting the type back to -1.
        assertEquals(-1, draw.getEffectManager().getTipoEfeito());
    }
}
