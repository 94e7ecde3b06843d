/*
 * Robolectric tests that drive ActivityEdition end to end. Each test opens the editor through
 * open(), which destroys any earlier instance first, and usually waits for the photo to load. It
 * then clicks menus, taps or pinches on the PhotoView and checks several things: which title and
 * menu fragments are shown, the back-stack depth, layer counts, dialogs, started intents and
 * rendered pixels. The red/blue photo fixture lets pixel probes tell where the picture sits on
 * screen, and the same stop() runs after every test.
 */
package br.com.jalsavex.mylook;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import br.com.jalsavex.mylook.drag.PhotoView;
import br.com.jalsavex.mylook.drag.interfaces.IFLayer;
import br.com.jalsavex.mylook.drag.states.AbstractCartoonState;
import br.com.jalsavex.mylook.drag.states.TextState;
import br.com.jalsavex.mylook.fragments.FragmentCartoonEdit;
import br.com.jalsavex.mylook.fragments.FragmentCartoonMenu;
import br.com.jalsavex.mylook.fragments.FragmentDrawing;
import br.com.jalsavex.mylook.fragments.FragmentEffectsMenu;
import br.com.jalsavex.mylook.fragments.FragmentFilters;
import br.com.jalsavex.mylook.fragments.FragmentFramesMenu;
import br.com.jalsavex.mylook.fragments.FragmentMenuInferior;
import br.com.jalsavex.mylook.fragments.FragmentPunch;
import br.com.jalsavex.mylook.fragments.FragmentSkin;
import br.com.jalsavex.mylook.fragments.FragmentSpray;
import br.com.jalsavex.mylook.fragments.FragmentTattooMenu;
import br.com.jalsavex.mylook.fragments.FragmentText;
import br.com.jalsavex.mylook.fragments.FragmentTituloApenasVoltar;
import br.com.jalsavex.mylook.fragments.FragmentTituloApplyCancel;
import br.com.jalsavex.mylook.fragments.FragmentTituloPrincipal;
import br.com.jalsavex.mylook.popup.PopupSaveOptions;
import br.com.jalsavex.util.filters.NativeFilter;

import static br.com.jalsavex.mylook.EditorTestSupport.back;
import static br.com.jalsavex.mylook.EditorTestSupport.click;
import static br.com.jalsavex.mylook.EditorTestSupport.fragment;
import static br.com.jalsavex.mylook.EditorTestSupport.idle;
import static br.com.jalsavex.mylook.EditorTestSupport.popup;
import static br.com.jalsavex.mylook.EditorTestSupport.render;
import static br.com.jalsavex.mylook.EditorTestSupport.startEditor;
import static br.com.jalsavex.mylook.EditorTestSupport.timers;
import static br.com.jalsavex.mylook.EditorTestSupport.touch;
import static br.com.jalsavex.mylook.EditorTestSupport.twoFingers;
import static br.com.jalsavex.mylook.EditorTestSupport.waitFor;
import static br.com.jalsavex.mylook.EditorTestSupport.waitForFace;
import static br.com.jalsavex.mylook.EditorTestSupport.writePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed qualifiers give every run the same screen, 720x1280 px at xhdpi's 2x density, so fixed
 * coordinates such as tap(300, 300) and probes at x=10 land on the same content each time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActivityEditionTest {

    /** The bottom menu's eleven buttons; the last one picks an image first. */
    private static final int[] BUTTONS = {R.id.menuBigode, R.id.menuSkin, R.id.menuSpray, R.id.menuPunch,
            R.id.menuTattoo, R.id.menuFilters, R.id.menuEffects, R.id.menuFrames, R.id.menuText, R.id.menuDrawing,
            R.id.menuAddImage};

    /**
     * Replaced by open() and by recreate, so ac and draw must always be refreshed together with
     * it.
     */
    private ActivityController<ActivityEdition> controller;
    private ActivityEdition ac;
    /**
     * The canvas view with id look; every tap, pinch and render in these tests goes to it.
     */
    private PhotoView draw;

    @After
    public void stop() {
        // Skips when no editor was opened, or when a test already destroyed it itself, as the
        // leave test does, so the editor is never destroyed twice.
        if (controller != null && !ac.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** A 200x260 picture, left half red and right half blue. */
    private static File photo() throws Exception {
        // The sizes are checked later: a loaded width of 200 and height of 260 prove the photo was
        // decoded at full size.
        Bitmap bmp = Bitmap.createBitmap(200, 260, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.RED);
        // The clip limits the second fill to x 100..199, so (10, 10) stays red and (190, 10) turns
        // blue.
        c.clipRect(100, 0, 200, 260);
        c.drawColor(Color.BLUE);
        // Written as lossless PNG despite the .jpg name, so decoded pixels keep exactly Color.RED
        // and Color.BLUE for the equality checks; JPEG would shift them.
        return writePhoto("photo.jpg", bmp, Bitmap.CompressFormat.PNG, 100);
    }

    /** Starts the editor with the extras MainActivity passes on. */
    private void open(Bundle extras) {
        // Lets one test open several editors in turn without leaving the previous activity
        // running.
        stop();
        controller = startEditor(extras);
        ac = controller.get();
        draw = ac.findViewById(R.id.look);
        idle();
    }

    /** As after the camera: extra "filePath". */
    private void openPhoto() throws Exception {
        Bundle b = new Bundle();
        b.putString("filePath", photo().getAbsolutePath());
        open(b);
        waitForFace(ac);
    }

    /**
     * Down and up at the same point with no move in between, which the canvas handles as a tap.
     */
    private void tap(float x, float y) {
        touch(draw, MotionEvent.ACTION_DOWN, x, y);
        touch(draw, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Each tool menu adds one entry; the sticker edit menu on top of the cartoon menu makes two.
     */
    private int stack() {
        return ac.getSupportFragmentManager().getBackStackEntryCount();
    }

    private void assertShown(Class<?> title, Class<?> menu) {
        // Compares exact classes, so a subclass of the expected fragment would fail.
        assertEquals(title, fragment(ac, R.id.fragmentTitulo).getClass());
        assertEquals(menu, fragment(ac, R.id.fragmentMenu).getClass());
    }

    /**
     * Counts layers of one tipo across every layer of the canvas, the photo included.
     */
    private int count(int tipo) {
        int n = 0;
        for (IFLayer l : draw.getAllLayers()) {
            if (l.getTipo() == tipo) {
                n++;
            }
        }
        return n;
    }

    /** Cartoons, a section, its first sticker: the sticker's edit menu opens. */
    private void addSticker() throws Exception {
        click(ac, R.id.menuBigode);
        ((ViewGroup) ac.findViewById(R.id.menuCartoonsSections)).findViewWithTag("woman_wigs").performClick();
        // Thumbnails fill in after the section opens, so the click waits until the first one
        // exists.
        ViewGroup thumbs = ac.findViewById(R.id.menu_cartoon_content);
        waitFor(() -> thumbs.getChildCount() > 0);
        thumbs.getChildAt(0).performClick();
        // Runs the fragment transaction the click queued, so callers see the edit menu at once.
        idle();
    }

    private void addText(String text) {
        click(ac, R.id.menuText);
        ((EditText) ac.findViewById(R.id.editText)).setText(text);
        // Adds the typed text as a layer and leaves the text tool open for Apply or Cancel.
        click(ac, R.id.buttonAddText);
    }

    /** The photo behind a content Uri, as the MediaStore or another app serves it. */
    private static void serve(Uri uri) throws Exception {
        File file = photo();
        // The supplier opens a fresh stream on each call, so the same Uri can be read more than
        // once, as recreation and repeated opens need.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private AlertDialog dialog() {
        // Null until some AlertDialog has been shown, which the back test relies on.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Spreads two fingers around (cx, cy) from 100 px apart, 5% a move, for the given moves. */
    private void pinch(float cx, float cy, int moves) {
        // The first finger lands 50 px left of the centre, where the later moves keep it
        // symmetric.
        touch(draw, MotionEvent.ACTION_DOWN, cx - 50, cy);
        float half = 50;
        // Pointer index 1 goes in the action's index bits, marking the second finger coming down.
        touch(draw, twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, half));
        for (int i = 0; i < moves + 3; i++) {
            touch(draw, twoFingers(MotionEvent.ACTION_MOVE, cx, cy, half));
            // The first three moves keep the fingers 100 px apart, then each later move spreads
            // them 5%. The growth is applied after each move, so with moves=8 the last move has
            // half = 50·1.05^8 ≈ 73.9, about 148 px apart.
            half *= i < 2 ? 1 : 1.05f;
            render(draw);
        }
        // Lifts the second finger at one more 5% step, then the first one where it now stands.
        touch(draw, twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, half));
        touch(draw, MotionEvent.ACTION_UP, cx - half, cy);
    }

    /** Screen x of the photo's red/blue border on row y. */
    private int border(int y) {
        // Scans left to right for the first red pixel directly followed by blue; returns -1 when
        // the row has no such pair.
        Bitmap b = render(draw);
        for (int x = 1; x < b.getWidth(); x++) {
            if (b.getPixel(x - 1, y) == Color.RED && b.getPixel(x, y) == Color.BLUE) {
                return x;
            }
        }
        return -1;
    }

    private View title(int child) {
        // Children by index: on the main bar 0 is Exit and 2 is Rate; on tool bars 0 is Back or
        // Cancel.
        return ((ViewGroup) fragment(ac, R.id.fragmentTitulo).getView()).getChildAt(child);
    }

    @Test
    public void loadsThePhotoFromEachSource() throws Exception {
        openPhoto();
        Bitmap face = draw.getRosto().getBitmap();
        assertEquals(200, face.getWidth());
        // The colours at both sides show the image was not mirrored or recoloured while loading.
        assertEquals(Color.RED, face.getPixel(10, 10));
        assertEquals(Color.BLUE, face.getPixel(190, 10));
        assertShown(FragmentTituloPrincipal.class, FragmentMenuInferior.class);

        // in-app gallery: "file" + "id" of the MediaStore entry
        Uri media = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7);
        Uri shared = Uri.parse("content://br.com.jalsavex.test/shared.png");
        // Both Uris are served before any open, since the editor reads them while starting.
        serve(media);
        serve(shared);
        Bundle gallery = new Bundle();
        // Gallery extras name the MediaStore id; 7 matches the Uri served above, so a height of
        // 260 proves that entry was read.
        gallery.putBoolean("file", true);
        gallery.putLong("id", 7);
        open(gallery);
        waitForFace(ac);
        assertEquals(260, draw.getRosto().getBitmap().getHeight());

        // picker or share: "uri"
        Bundle picked = new Bundle();
        // A Parcelable Uri, as a picker result or a share intent carries it.
        picked.putParcelable("uri", shared);
        open(picked);
        waitForFace(ac);
        assertEquals(260, draw.getRosto().getBitmap().getHeight());
    }

    @Test
    public void anUnreadablePhotoShowsTheLoadErrorAndLeaves() throws Exception {
        Bundle b = new Bundle();
        // A path in the cache directory that the test never writes, so reading it fails.
        b.putString("filePath", new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.jpg").getAbsolutePath());
        open(b);
        // The load runs off the UI thread, so the dialog appears only after the failure.
        waitFor(() -> dialog() != null);
        assertEquals(ac.getString(R.string.new_error_load), shadowOf(dialog()).getMessage().toString());
        // Confirming the error closes the editor with RESULT_CANCELED instead of leaving it
        // without a photo.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ac.isFinishing());
        assertEquals(ActivityEdition.RESULT_CANCELED, shadowOf(ac).getResultCode());
    }

    @Test
    public void whileThePhotoLoadsTheToolsAskToWait() throws Exception {
        // The gate holds the stream back until countDown, keeping the load pending while every
        // button is clicked; the 5 s timeout bounds the wait if the test stops early.
        CountDownLatch gate = new CountDownLatch(1);
        Uri slow = Uri.parse("content://br.com.jalsavex.test/slow.png");
        File file = photo();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(slow, () -> {
            try {
                gate.await(5, TimeUnit.SECONDS);
                return new FileInputStream(file);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Bundle b = new Bundle();
        b.putParcelable("uri", slow);
        open(b);
        // The wait indicator stays visible as long as the photo is missing.
        assertEquals(View.VISIBLE, ac.findViewById(R.id.mainWait).getVisibility());
        for (int id : BUTTONS) {
            // Reset per button so each button's own toast is checked, not one left by an earlier
            // click.
            ShadowToast.reset();
            click(ac, id);
            assertEquals(ac.getString(R.string.wait), ShadowToast.getTextOfLatestToast());
            // No tool opened: both containers still hold the main fragments.
            assertShown(FragmentTituloPrincipal.class, FragmentMenuInferior.class);
        }
        // Releases the stream so the load finishes before stop() destroys the editor.
        gate.countDown();
        waitForFace(ac);
    }

    @Test
    public void eachMenuButtonOpensItsTool() throws Exception {
        openPhoto();
        assertEquals(0, ac.findViewById(R.id.menuInferiorScroll).getScrollX()); // the intro scroll played
        Class<?>[] menus = {FragmentCartoonMenu.class, FragmentSkin.class, FragmentSpray.class, FragmentPunch.class,
                FragmentTattooMenu.class, FragmentFilters.class, FragmentEffectsMenu.class, FragmentFramesMenu.class,
                FragmentText.class, FragmentDrawing.class};
        for (int i = 0; i < menus.length; i++) {
            click(ac, BUTTONS[i]);
            // Only the cartoon menu (index 0) gets the back-only bar; every other tool gets
            // Apply/Cancel.
            assertShown(i == 0 ? FragmentTituloApenasVoltar.class : FragmentTituloApplyCancel.class, menus[i]);
            assertEquals(1, stack());
            // Closing the tool must pop its single back-stack entry and restore both main
            // fragments.
            title(0).performClick(); // Back or Cancel
            idle();
            assertShown(FragmentTituloPrincipal.class, FragmentMenuInferior.class);
        }

        // add image: the system picker
        click(ac, R.id.menuAddImage);
        // The eleventh button starts the system picker for a result instead of opening a tool
        // fragment.
        assertEquals(Intent.ACTION_PICK, shadowOf(ac).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void withoutTheNativeLibraryItsToolsAreHidden() throws Exception {
        // Marks the native library as not loaded while the editor opens; the finally restores it
        // so later tests see it loaded even if opening throws.
        ReflectionHelpers.setStaticField(NativeFilter.class, "loaded", false);
        try {
            openPhoto();
        } finally {
            ReflectionHelpers.setStaticField(NativeFilter.class, "loaded", true);
        }
        // The checks run after the restore, so they see the visibility the editor set up while
        // opening.
        assertEquals(View.GONE, ac.findViewById(R.id.menuSpray).getVisibility());
        assertEquals(View.GONE, ac.findViewById(R.id.menuFilters).getVisibility());
        assertEquals(View.GONE, ac.findViewById(R.id.menuSkin).getVisibility());
        // Punch does not depend on the native flag and stays visible.
        assertEquals(View.VISIBLE, ac.findViewById(R.id.menuPunch).getVisibility());
    }

    @Test
    public void applyKeepsTheWorkAndCancelStepsBack() throws Exception {
        openPhoto();
        addSticker();
        assertShown(FragmentTituloApplyCancel.class, FragmentCartoonEdit.class);
        // The edit menu sits on top of the cartoon menu, hence two back-stack entries.
        assertEquals(2, stack());
        click(ac, R.id.btnCancel);
        assertShown(FragmentTituloApenasVoltar.class, FragmentCartoonMenu.class);
        // Cancel drops the unapplied sticker and steps back only one level.
        assertEquals(0, count(IFLayer.TIPO_BITMAP));

        ((ViewGroup) ac.findViewById(R.id.menu_cartoon_content)).getChildAt(0).performClick();
        idle();
        click(ac, R.id.btnApply);
        assertShown(FragmentTituloPrincipal.class, FragmentMenuInferior.class);
        // Apply leaves the whole tool: both entries are popped and the sticker stays as one layer.
        assertEquals(0, stack());
        assertEquals(1, count(IFLayer.TIPO_BITMAP));
    }

    @Test
    public void backClosesThingsInOrderThenAsksToLeave() throws Exception {
        openPhoto();
        addSticker();
        // The "escala" section opens the dynamic edit panel that the first back closes.
        ac.findViewById(R.id.menuCartoonsSections).findViewWithTag("escala").performClick();
        idle();
        // Back closes the innermost thing first: panel, edit menu, cartoon detail, cartoon menu.
        back(ac); // the open edit section
        assertEquals(View.GONE, ac.findViewById(R.id.dynamicLayout).getVisibility());
        assertShown(FragmentTituloApplyCancel.class, FragmentCartoonEdit.class);
        back(ac); // one step back, to the cartoon menu with its detail open
        assertShown(FragmentTituloApenasVoltar.class, FragmentCartoonMenu.class);
        assertEquals(View.VISIBLE, ac.findViewById(R.id.menu_cartoon_scroll).getVisibility());
        back(ac); // the cartoon detail
        assertEquals(View.GONE, ac.findViewById(R.id.menu_cartoon_scroll).getVisibility());
        assertEquals(1, stack());
        back(ac);
        assertEquals(0, stack());

        // A tap on the canvas with no tool open shows the layer popup.
        tap(100, 100);
        assertTrue(popup().isShowing());
        // Opens the save options on top of the still-showing layer popup.
        ac.evtSaveAndShare(null);
        idle();
        assertTrue(fragment(ac, R.id.rootView) instanceof PopupSaveOptions);
        back(ac); // the save popup
        assertNull(fragment(ac, R.id.rootView));
        assertTrue(popup().isShowing());
        back(ac); // the layer popup
        assertFalse(popup().isShowing());
        // No leave dialog appears while anything was still open to close.
        assertNull(dialog());
        back(ac);
        // With nothing left open, back asks before leaving.
        assertEquals(ac.getString(R.string.dialog_return_main), shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void theMainTitleBarRateOpensTheStore() throws Exception {
        openPhoto();
        title(2).performClick(); // Rate
        Intent market = shadowOf(ac).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Rate opens the store page for this package through a market Uri.
        assertEquals("market://details?id=" + ac.getPackageName(), market.getDataString());
    }

    @Test
    public void zoomsAndPansWithTheButtonsAndAPinch() throws Exception {
        openPhoto();
        View more = ac.findViewById(R.id.zoomMore);
        View less = ac.findViewById(R.id.zoomLess);
        View right = ac.findViewById(R.id.moveRight);
        // The middle row crosses the photo at every zoom level used here.
        int y = draw.getHeight() / 2;
        // Records what x=10 shows before zooming, so the pan can be checked against it.
        int edge = render(draw).getPixel(10, y);
        more.performClick();
        // After one zoom-in the photo covers the left edge: x=10 turns red.
        assertEquals(Color.RED, render(draw).getPixel(10, y));
        // The tags mirror which zoom and move buttons are enabled, as the strings "true" and
        // "false".
        assertEquals("true", less.getTag());
        assertEquals(View.VISIBLE, ac.findViewById(R.id.translatePanel).getVisibility());
        assertEquals("true", right.getTag());
        right.performClick();
        // One move right brings back the colour seen before zooming, and its tag turns "false", so
        // no further move right is offered.
        assertEquals(edge, render(draw).getPixel(10, y));
        assertEquals("false", right.getTag());
        less.performClick();
        assertEquals("false", less.getTag());
        // Back at the starting zoom, zoom-out is disabled and the pan panel hides again.
        assertEquals(View.GONE, ac.findViewById(R.id.translatePanel).getVisibility());

        // a pinch zooms about the fingers; the point under them stays there
        pinch(100, y, 8);
        assertEquals("true", less.getTag());
        assertEquals(Color.RED, render(draw).getPixel(10, y));
        // Shifts the photo so the pinch below runs with a positive translation.
        right.performClick(); // now the translation is positive
        int x = border(y);
        pinch(x, y, 6);
        // The border under the fingers may drift by at most 2 px while the scale changes.
        assertEquals(x, border(y), 2);
    }

    /** Zoom-in, again and again, stops the photo at its largest scale, 4. */
    @Test
    public void thePhotoGrowsNoLargerThanItsMaximumScale() throws Exception {
        openPhoto();
        // 400 calls are far more than needed to reach the limit, so the clamp is what stops the
        // growth.
        for (int i = 0; i < 400; i++) {
            draw.getRosto().zoomIn();
        }
        assertEquals(4f, draw.getRosto().getXScale(), 0.01f);
        assertEquals(4f, draw.getRosto().getYScale(), 0.01f);
    }

    @Test
    public void leavesAfterConfirmingOrAtOnceAfterASave() throws Exception {
        // Baseline count of live timers, taken before this test's editor starts any.
        int timers = timers();
        openPhoto();
        title(0).performClick(); // Exit
        assertEquals(ac.getString(R.string.dialog_return_main), shadowOf(dialog()).getMessage().toString());
        // The negative answer keeps the editor open; only the positive one finishes it.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ac.isFinishing());
        title(0).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ac.isFinishing());
        // Destroyed here so the timer check can run; stop() then skips it via isDestroyed.
        controller.pause().stop().destroy();
        // The count falling back to the baseline shows that destroying the editor ended its timer.
        waitFor(() -> timers() <= timers); // the canvas's rotation timer stops with it

        openPhoto();
        // Once the image is saved, back leaves at once without asking.
        ac.setImageSaved(true); // as PopupSaveDone does
        back(ac);
        assertTrue(ac.isFinishing());
    }

    @Test
    public void recreationKeepsThePhotoLayersFrameAndEffect() throws Exception {
        openPhoto();
        addSticker();
        click(ac, R.id.btnApply);
        addText("Oi");
        click(ac, R.id.btnApply);
        click(ac, R.id.menuFrames);
        ViewGroup frames = ac.findViewById(R.id.framesContent);
        waitFor(() -> frames.getChildCount() > 0);
        frames.getChildAt(0).performClick();
        click(ac, R.id.btnApply);
        click(ac, R.id.menuEffects);
        ac.findViewById(R.id.menuEffectsContent).findViewWithTag("effect_chuva").performClick();
        click(ac, R.id.btnApply);

        // Recreation keeps the same controller but gives a new activity and view, so ac and draw
        // are fetched again.
        controller.recreate();
        ac = controller.get();
        draw = ac.findViewById(R.id.look);
        waitForFace(ac);
        // Text layers come back after the photo, so the test waits for one before counting.
        waitFor(() -> count(IFLayer.TIPO_TEXT) == 1);
        assertEquals(1, count(IFLayer.TIPO_BITMAP));
        for (IFLayer l : draw.getAllLayers()) {
            if (l.getTipo() == IFLayer.TIPO_TEXT) {
                assertEquals("Oi", ((TextState) l.getState()).text);
            }
        }
        assertNotNull(draw.getCurrentMoldure());
        // The effect type read back equals the one chosen with effect_chuva before recreation.
        assertEquals(2, draw.getEffectManager().getEffectType());
        // The photo itself is restored unchanged: (10, 10) is still red.
        assertEquals(Color.RED, draw.getRosto().getBitmap().getPixel(10, 10));
    }

    @Test
    public void aTapListsTheLayersAndARowOpensItsEditMenu() throws Exception {
        openPhoto();
        addSticker();
        click(ac, R.id.btnApply);
        addText("Oi");
        click(ac, R.id.btnApply);

        tap(300, 300);
        ViewGroup rows = (ViewGroup) ((ViewGroup) popup().getContentView()).getChildAt(0);
        // Three rows: the photo (row 0, as the last test uses), the sticker and the text. Each
        // row's tag holds its layer.
        assertEquals(3, rows.getChildCount());
        IFLayer sticker = (IFLayer) rows.getChildAt(1).getTag();
        rows.getChildAt(1).performClick();
        idle();
        assertFalse(popup().isShowing());
        assertShown(FragmentTituloApplyCancel.class, FragmentCartoonEdit.class);
        // Opening from a row edits the existing layer, so Delete shows and the current item is
        // that same sticker.
        assertTrue(((FragmentCartoonEdit) fragment(ac, R.id.fragmentMenu)).isEdit());
        assertEquals(View.VISIBLE, ac.findViewById(R.id.btnDelete).getVisibility());
        assertEquals(sticker, draw.getCurrentItem());
        click(ac, R.id.btnApply);
        // Applying an edit keeps one sticker instead of adding a copy.
        assertEquals(1, count(IFLayer.TIPO_BITMAP));

        tap(300, 300);
        assertTrue(popup().isShowing());
        // A tap while the popup is showing closes it instead of listing again.
        tap(300, 300);
        assertFalse(popup().isShowing());

        tap(300, 300);
        rows = (ViewGroup) ((ViewGroup) popup().getContentView()).getChildAt(0);
        rows.getChildAt(2).performClick();
        idle();
        assertShown(FragmentTituloApplyCancel.class, FragmentText.class);
        // Editing an existing text hides the input used for new text.
        assertEquals(View.GONE, ac.findViewById(R.id.textInput).getVisibility());
        click(ac, R.id.btnCancel);
        // Cancel on an edit keeps the text layer instead of removing it.
        assertEquals(1, count(IFLayer.TIPO_TEXT));
    }

    @Test
    public void aPinchStartedOnARotateHandleLeavesTheLayerStill() throws Exception {
        openPhoto();
        tap(300, 300);
        ((ViewGroup) ((ViewGroup) popup().getContentView()).getChildAt(0)).getChildAt(0).performClick();
        idle();
        // Renders once so the face state has an up-to-date screen position.
        render(draw);
        AbstractCartoonState face = (AbstractCartoonState) draw.getRosto().getState();
        RectF r = face.getScreenPosition();
        // Starting 50 px in from the left of the top edge puts the first finger on the rotate
        // handle.
        pinch(r.left + 50, r.top, 4); // the first finger lands on the rotate handle
        float rotate = face.rotate;
        // Waits and drains the main looper so any timer-driven rotation would have had time to
        // show.
        Thread.sleep(200);
        idle();
        // The rotation must be exactly unchanged, not merely close.
        assertEquals(rotate, face.rotate, 0f);
    }
}
