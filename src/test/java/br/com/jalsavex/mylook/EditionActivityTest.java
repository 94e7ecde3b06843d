/*
 * Robolectric tests that drive EditionActivity through its buttons, popups, dialogs and touch
 * events, then check the resulting layers, pixels and windows. Before each test a fresh activity
 * is opened on a 200x200 checkered PNG passed as the "file" extra, and after each test it is
 * destroyed. The helpers send touches through the window, pick add-menu entries by index and find
 * layers by type, and most tests combine them. Pixel checks compare renders of the drawing view
 * taken before and after an action.
 */
package br.com.jalsavex.mylook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

import br.com.jalsavex.mylook.EditorTestSupport.MediaProvider;
import br.com.jalsavex.mylook.drag.CustomImageView;
import br.com.jalsavex.mylook.drag.DrawView;
import br.com.jalsavex.mylook.drag.effects.Effect;
import br.com.jalsavex.mylook.drag.effects.EffectFactory;
import br.com.jalsavex.mylook.drag.interfaces.IFDragView;
import br.com.jalsavex.mylook.drag.interfaces.IFHandDrawView;
import br.com.jalsavex.mylook.drag.interfaces.IFLayer;
import br.com.jalsavex.mylook.drag.popup.TemporaryPopup;
import br.com.jalsavex.mylook.drag.states.AbstractCartoonState;
import br.com.jalsavex.mylook.drag.states.FrameState;
import br.com.jalsavex.mylook.drag.states.TextState;
import br.com.jalsavex.mylook.undo.UndoRedoImage;
import br.com.jalsavex.util.color.ColorPickView;

import static br.com.jalsavex.mylook.EditorTestSupport.checkers;
import static br.com.jalsavex.mylook.EditorTestSupport.idle;
import static br.com.jalsavex.mylook.EditorTestSupport.pixels;
import static br.com.jalsavex.mylook.EditorTestSupport.popup;
import static br.com.jalsavex.mylook.EditorTestSupport.render;
import static br.com.jalsavex.mylook.EditorTestSupport.waitFor;
import static br.com.jalsavex.mylook.EditorTestSupport.withText;
import static br.com.jalsavex.mylook.EditorTestSupport.writePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers fix the screen at 360x640 dp at xhdpi (2x), so the window is 720 px wide; touch
 * coordinates such as x=650 in the eraser test still fall inside it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditionActivityTest {

    /**
     * Kept so that stop() destroys the same activity that start() built.
     */
    private ActivityController<EditionActivity> controller;
    private EditionActivity ac;
    /**
     * The view with id look, which holds every layer that the tests query and render.
     */
    private DrawView draw;

    /** A 200x200 picture of red and blue squares, opened the way MyLookActivity opens one. */
    @Before
    public void start() throws Exception {
        // PNG at quality 100 is lossless, so the red and blue pixels that loadsThePicture reads
        // back are exact.
        File file = writePhoto("picture.png", checkers(200, 200, Color.RED, Color.BLUE), Bitmap.CompressFormat.PNG, 100);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditionActivity.class);
        intent.putExtra("file", file.getAbsolutePath());
        // setup() takes the activity through create, start and resume, with the intent's "file"
        // path available to it.
        controller = Robolectric.buildActivity(EditionActivity.class, intent).setup();
        ac = controller.get();
        idle();
        draw = ac.findViewById(R.id.look);
        render(draw);
    }

    @After
    public void stop() {
        // Destroying after each test runs the activity's teardown, so no state carries into the
        // next test.
        controller.destroy();
    }

    /** A finger event at (x, y) of the target, sent through the window. */
    private void touch(View target, int action, float x, float y) {
        // getLocationInWindow gives the target's offset in the window, which is added to the
        // view-local x and y because the event enters at the decor view; if draw sat at (0, 120),
        // touch(draw, DOWN, 50, 300) would send (50, 420).
        int[] loc = new int[2];
        target.getLocationInWindow(loc);
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment, and the meta state is 0.
        MotionEvent ev = MotionEvent.obtain(now, now, action, loc[0] + x, loc[1] + y, 0);
        ac.getWindow().getDecorView().dispatchTouchEvent(ev);
        // Recycling returns the event to the MotionEvent pool once the dispatch has finished with
        // it.
        ev.recycle();
        // Queued main-thread work runs after every event, so each touch sees the effects of the
        // one before it.
        idle();
    }

    /** Clicks the n-th entry of the menu that btnCartoon opens (cartoon, text, drawing, punch). */
    private void addMenu(int entry) {
        // Relies on the popup's content being a ViewGroup whose direct children are the menu
        // entries, in the order given above.
        ac.findViewById(R.id.btnCartoon).performClick();
        ((ViewGroup) popup().getContentView()).getChildAt(entry).performClick();
        idle();
    }

    /**
     * Returns the first layer whose getTipo matches, or null when there is none; several tests
     * assert null to show that a layer was removed.
     */
    private IFLayer layer(int tipo) {
        for (IFLayer l : draw.getAllLayers()) {
            if (l.getTipo() == tipo) {
                return l;
            }
        }
        return null;
    }

    /**
     * Menu entry 1 opens an AlertDialog whose view is an EditText. "Oi" is typed, the positive
     * button is pressed, and the text layer is returned, or null if none was added.
     */
    private IFDragView addText() {
        addMenu(1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Oi");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        render(draw);
        return (IFDragView) layer(IFLayer.TIPO_TEXT);
    }

    @Test
    public void loadsThePicture() {
        IFDragView picture = (IFDragView) layer(IFLayer.TIPO_ROSTO);
        assertEquals(200, picture.getBitmap().getWidth());
        assertEquals(Color.RED, render(draw).getPixel(5, 5));
        assertEquals(Color.BLUE, render(draw).getPixel(15, 5));
    }

    @Test
    public void theCameraMenuLoadsAPictureFromTheGallery() throws Exception {
        // The view argument is toolsLayout; this event handler is called directly rather than
        // through a click.
        ac.evtCapturarFoto(ac.findViewById(R.id.toolsLayout));
        withText(popup().getContentView(), "Gallery").performClick();
        // Robolectric records the started activity instead of launching a picker, so the test can
        // answer for it.
        Intent pick = shadowOf(ac).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // the picker app: a picture in the host's MediaStore
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "picked.png");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures");
        Uri picked = ac.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = ac.getContentResolver().openOutputStream(picked)) {
            checkers(120, 120, Color.GREEN, Color.YELLOW).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK with the picked Uri as if the picker had returned; the picture layer
        // should then hold the 120-pixel-wide image instead of the 200-pixel one.
        shadowOf(ac).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        assertEquals(120, ((IFDragView) layer(IFLayer.TIPO_ROSTO)).getBitmap().getWidth());
        assertEquals(Color.GREEN, render(draw).getPixel(5, 5));
    }

    @Test
    public void addsACartoonFromDialogCartoon() throws Exception {
        // Entry 0 opens the cartoon popup, whose groups are found by tag.
        addMenu(0);
        PopupWindow dialog = popup();
        View group = dialog.getContentView().findViewWithTag("woman_wigs");
        group.performClick();
        ViewGroup thumbs = group.findViewById(R.id.layoutBitmaps);
        // The thumbnails appear only later, so waitFor polls until the first child exists before
        // it is clicked.
        waitFor(() -> thumbs.getChildCount() > 0);
        ((ViewGroup) thumbs.getChildAt(0)).getChildAt(0).performClick();
        render(draw);
        assertFalse(dialog.isShowing());
        assertNotNull(layer(IFLayer.TIPO_BITMAP));
    }

    @Test
    public void addsAFrameFromDialogMoldures() {
        // Called directly with toolsLayout; choosing the first frame of the first row should close
        // the popup and add a frame layer.
        ac.evtAddMoldure(ac.findViewById(R.id.toolsLayout));
        PopupWindow frames = popup();
        ViewGroup list = frames.getContentView().findViewById(R.id.moldureList);
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        render(draw);
        assertFalse(frames.isShowing());
        assertNotNull(layer(IFLayer.TIPO_MOLDURA));
        // a frame state with no file path, as one made from resources, still compares
        FrameState noFile = new FrameState(1);
        assertTrue(noFile.equals(noFile.cloneState()));
    }

    @Test
    public void addsAnEffectAndItsPopupShowsTheAmount() {
        // The first entry of the effects popup; the undo at the end should remove the layer it
        // adds.
        ac.evtAddEffect(ac.findViewById(R.id.toolsLayout));
        ((ViewGroup) popup().getContentView()).getChildAt(0).performClick();
        render(draw);
        assertNotNull(layer(IFLayer.TIPO_EFEITO));
        SeekBar amount = ac.findViewById(R.id.seekIntensity);
        assertEquals(97, amount.getProgress()); // the slider stores its progress plus three: 100 flakes
        ac.evtUndo(null);
        assertNull(layer(IFLayer.TIPO_EFEITO));

        // rain takes a new amount before its first frame has given it the view size
        ac.evtAddEffect(ac.findViewById(R.id.toolsLayout));
        ((ViewGroup) popup().getContentView()).getChildAt(2).performClick();
        ((SeekBar) ac.findViewById(R.id.seekIntensity)).setProgress(10);
        render(draw);
        assertEquals(13, ((Effect) layer(IFLayer.TIPO_EFEITO)).getIntensity());
    }

    @Test
    public void anAmountChangeWaitsForTheEffectsUpdatePass() throws Exception {
        // A snow effect created straight from the factory starts at intensity 100, as the first
        // assertion shows.
        Effect snow = EffectFactory.create(EffectFactory.SNOW, draw, 1);
        Thread change = new Thread(() -> snow.setIntensity(5));
        // the update pass of another thread holds the effect
        synchronized (snow) {
            change.start();
            change.join(300);
            assertEquals(100, snow.getIntensity());
        }
        change.join();
        assertEquals(5, snow.getIntensity());
    }

    /** Leaving the picture (clearAll, as "Yes" to the return question does) stops the effect's repaints. */
    @Test
    public void leavingStopsTheEffectRepaints() throws Exception {
        ac.evtAddEffect(ac.findViewById(R.id.toolsLayout));
        ((ViewGroup) popup().getContentView()).getChildAt(0).performClick();
        // Cleared right after the effect is added, before the test has drawn any frame.
        draw.clearAll();
        Thread.sleep(100);
        idle(); // a repaint posted before the task stopped
        // The flag is reset only after the stray repaint has run, so any invalidate in the next
        // 200 ms would set it again and fail the assertion.
        shadowOf(draw).clearWasInvalidated();
        Thread.sleep(200);
        idle();
        assertFalse(shadowOf(draw).wasInvalidated());
    }

    @Test
    public void addsAText() {
        assertEquals("Oi", ((TextState) addText().getState()).text);
    }

    @Test
    public void drawsFreely() {
        // The stroke below runs along y=300 from x=50 to x=250, so it passes over (150, 300).
        int before = render(draw).getPixel(150, 300);
        addMenu(2);
        touch(draw, MotionEvent.ACTION_DOWN, 50, 300);
        touch(draw, MotionEvent.ACTION_MOVE, 150, 300);
        touch(draw, MotionEvent.ACTION_MOVE, 250, 300);
        touch(draw, MotionEvent.ACTION_UP, 250, 300);
        assertNotEquals(before, render(draw).getPixel(150, 300));
        assertNotNull(layer(IFLayer.TIPO_FREE_DRAW));
    }

    /** A finger from (x1, y) to (x2, y) in moves of the given step, either way; a frame is drawn before it lifts. */
    private void stroke(int x1, int x2, int y, int step) {
        touch(draw, MotionEvent.ACTION_DOWN, x1, y);
        // Moves by step toward x2 until x equals x2, so the distance must be a multiple of step;
        // stroke(450, 50, 200, 400) moves once to 450, stops the loop at 50, then moves once more
        // to 50.
        for (int x = x1; x != x2; x += x2 > x1 ? step : -step) {
            touch(draw, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(draw, MotionEvent.ACTION_MOVE, x2, y);
        // A frame is rendered while the finger is still down, before the up event ends the stroke.
        render(draw);
        touch(draw, MotionEvent.ACTION_UP, x2, y);
    }

    /** Presses a mode button (eraser, pencil) of the drawing's popup. */
    private void drawingMode(int id) {
        // Sends only a down event at (5, 5) straight to the button, not through the window.
        EditorTestSupport.touch(ac.findViewById(id), MotionEvent.ACTION_DOWN, 5, 5);
    }

    @Test
    public void theEraserTakesWhatItCoversWhicheverWayTheStrokeAndTheSwipeWent() {
        // photo is the view before any drawing and is the reference for the checks at the end.
        Bitmap photo = render(draw);
        addMenu(2);
        stroke(450, 50, 200, 400); // one fast move leftward
        drawingMode(R.id.imgSelectPaintTool);
        stroke(50, 650, 300, 10);
        drawingMode(R.id.imgSelectEraser);
        stroke(500, 650, 300, 10); // several erase boxes over the same segments before one frame
        drawingMode(R.id.imgSelectEraser);
        stroke(240, 260, 200, 10); // across the middle of the leftward stroke
        drawingMode(R.id.imgSelectEraser);
        stroke(400, 250, 300, 150); // a fast swipe leftward
        // Points on y=300 inside an erased span (580 in 500..650, 270 in 250..400) must match
        // photo and x=100 must stay drawn; (100, 200) on the first stroke must match photo after
        // the eraser crossed that stroke at 240..260.
        Bitmap erased = render(draw);
        assertEquals(photo.getPixel(100, 200), erased.getPixel(100, 200));
        assertNotEquals(photo.getPixel(100, 300), erased.getPixel(100, 300));
        assertEquals(photo.getPixel(580, 300), erased.getPixel(580, 300));
        assertEquals(photo.getPixel(270, 300), erased.getPixel(270, 300));
    }

    /** Without the magic the glow around the line is not drawn; the layer list's thumbnail shows the drawing over its image. */
    @Test
    public void aDrawingWithoutTheMagicHasNoGlowAndItsThumbnailShowsItOverTheImage() {
        Bitmap photo = render(draw);
        addMenu(2);
        stroke(50, 250, 300, 10);
        IFHandDrawView drawing = (IFHandDrawView) layer(IFLayer.TIPO_FREE_DRAW);
        // (150, 314) lies 14 px below the line, so it differs from photo only while the glow is
        // drawn, and matches photo once enableMagic(false) removes it.
        assertNotEquals(photo.getPixel(150, 314), render(draw).getPixel(150, 314));
        drawing.enableMagic(false);
        assertEquals(photo.getPixel(150, 314), render(draw).getPixel(150, 314));

        CustomImageView thumb = new CustomImageView(ac);
        // The thumbnail is a quarter of the view in each direction, and its green image is the
        // background the layer is drawn over.
        int w = draw.getWidth() / 4, h = draw.getHeight() / 4;
        Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        thumb.setImageBitmap(image);
        thumb.setCustomLayer(drawing);
        thumb.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        thumb.layout(0, 0, w, h);
        Bitmap shown = render(thumb);
        assertEquals(Color.GREEN, shown.getPixel(w - 2, h - 2));
        // The line at (150, 300) lands at (37, 75) in the thumbnail, while the bottom-right corner
        // has no line and stays green.
        assertEquals(Color.WHITE, shown.getPixel(150 / 4, 300 / 4)); // the line, a quarter of its size
    }

    /** A passing note, given a parent or not, at the top or the bottom, shows its text then fades out and closes. */
    @Test
    public void passingNotesShowTheirTextThenCloseByThemselves() {
        // One note gets a parent and opens at the top; the other has none and opens at the bottom.
        new TemporaryPopup((ViewGroup) draw.getParent(), ac, "Oi").showAtTop(0);
        PopupWindow top = popup();
        new TemporaryPopup(ac, "Tchau").showAtBottom(0);
        PopupWindow bottom = popup();
        assertEquals("Oi", ((TextView) top.getContentView().findViewById(R.id.txtTemporaryPopup)).getText().toString());
        // At most 30 rounds of 500 ms each, or 15 seconds of looper time, stopping early once both
        // notes have closed.
        for (int i = 0; i < 30 && (top.isShowing() || bottom.isShowing()); i++) {
            for (PopupWindow note : new PopupWindow[]{top, bottom}) {
                Animation fade = note.getContentView().getAnimation();
                if (note.isShowing() && fade != null) { // a frame of the fade, as the screen draws one
                    fade.getTransformation(SystemClock.uptimeMillis(), new Transformation());
                }
            }
            // Advancing the main looper by 500 ms runs any delayed posts, such as a close
            // scheduled after the fade.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertFalse(top.isShowing());
        assertFalse(bottom.isShowing());
    }

    @Test
    public void listsTheLayersAndSelectsOne() {
        addText();
        ac.evtChooseLayer(ac.findViewById(R.id.toolsLayout));
        PopupWindow list = popup();
        ViewGroup rows = (ViewGroup) list.getContentView();
        // The content has one child that is not a layer row; the other two are the picture and the
        // text.
        assertEquals(2, rows.getChildCount() - 1);
        // Nothing is selected before the click, so isSelected below reflects the row click alone.
        draw.unselectAll();
        // Row 1 is the picture, and each row's tag holds the IFLayer it stands for.
        View picture = rows.getChildAt(1);
        picture.performClick();
        assertFalse(list.isShowing());
        assertTrue(((IFLayer) picture.getTag()).isSelected());
    }

    @Test
    public void undoesAndRedoes() {
        IFDragView text = addText();
        ac.evtUndo(null);
        render(draw);
        assertNull(layer(IFLayer.TIPO_TEXT));
        // the picture is the first step: a second undo has nothing to take back
        ac.evtUndo(null);
        assertNotNull(layer(IFLayer.TIPO_ROSTO));
        assertEquals(View.VISIBLE, ac.findViewById(R.id.btnRedo).getVisibility());
        ac.evtRedo(null);
        render(draw);
        assertNotNull(layer(IFLayer.TIPO_TEXT));

        // the text grows, that is undone, then the picture grows: undo takes back the picture only
        IFDragView picture = (IFDragView) layer(IFLayer.TIPO_ROSTO);
        // storeUndoAction before a change and storeRedoAction after it bracket that change as one
        // undo step.
        draw.selectLayer(text);
        draw.storeUndoAction();
        text.zoomIn();
        draw.storeRedoAction();
        ac.evtUndo(null);
        draw.selectLayer(picture);
        draw.storeUndoAction();
        picture.zoomIn();
        draw.storeRedoAction();
        ac.evtUndo(null);
        // Both scales are back at 1: the text's zoom was undone earlier and the picture's by the
        // last undo, and the picture still has its bitmap data.
        assertEquals(1f, ((AbstractCartoonState) text.getState()).scaleX, 0f);
        assertEquals(1f, ((AbstractCartoonState) picture.getState()).scaleX, 0f);
        assertNotNull(picture.getBitmapData());
    }

    @Test
    public void theUndoButtonDrawsItsCountOnceItHasOne() {
        // Laid out at 60x60 so it can be rendered without a parent.
        UndoRedoImage undo = new UndoRedoImage(ac);
        undo.setTextAligment(Paint.Align.LEFT);
        int size = View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY);
        undo.measure(size, size);
        undo.layout(0, 0, 60, 60);
        // With no count set, every pixel is 0 (fully transparent); a count of 3 must draw
        // something.
        assertTrue(Arrays.stream(pixels(render(undo))).allMatch(p -> p == 0));
        undo.setNumberOfActions(3);
        assertFalse(Arrays.stream(pixels(render(undo))).allMatch(p -> p == 0));
    }

    /** The text and drawing colour picker reports the colour shown under the finger on the hue block. */
    @Test
    public void theColourPickerReportsTheColourUnderTheFinger() {
        ColorPickView pick = new ColorPickView(ac);
        int[] picked = new int[1];
        pick.setColorChangeListener(color -> picked[0] = color);
        // Zero specs are UNSPECIFIED, so the view chooses its own size, which is then used for the
        // layout.
        pick.measure(0, 0);
        pick.layout(0, 0, pick.getMeasuredWidth(), pick.getMeasuredHeight());
        // 100 px right of and below the middle of the hue block, which fills the top 85%
        float x = pick.getWidth() / 2f + 100, y = pick.getHeight() * 0.85f / 2 + 100;
        // The colour actually drawn at the touch point, read before the touch is sent.
        int shown = render(pick).getPixel((int) x, (int) y);
        long now = SystemClock.uptimeMillis();
        // The move is dispatched straight to the view, and each channel may differ from the drawn
        // colour by up to 8.
        pick.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        assertEquals(Color.red(shown), Color.red(picked[0]), 8);
        assertEquals(Color.green(shown), Color.green(picked[0]), 8);
        assertEquals(Color.blue(shown), Color.blue(picked[0]), 8);
    }

    @Test
    public void punchesThroughThePunchPopup() {
        IFDragView picture = (IFDragView) layer(IFLayer.TIPO_ROSTO);
        // A snapshot of the picture's pixels to show that the punch changed the bitmap itself.
        int[] before = pixels(picture.getBitmap());
        addMenu(3);
        // Entry 3 sets a current filter on the view; pressing OK after the tap at (100, 100)
        // should clear it.
        assertNotNull(draw.getCurrentFilter());
        touch(draw, MotionEvent.ACTION_DOWN, 100, 100);
        touch(draw, MotionEvent.ACTION_UP, 100, 100);
        View ok = ac.findViewById(R.id.btnOk);
        touch(ok, MotionEvent.ACTION_DOWN, 5, 5);
        touch(ok, MotionEvent.ACTION_UP, 5, 5);
        assertNull(draw.getCurrentFilter());
        assertFalse(Arrays.equals(before, pixels(picture.getBitmap())));
    }

    @Test
    public void savesThePicture() {
        TextView save = ac.findViewById(R.id.btnSaveAndShare);
        ((HorizontalScrollView) save.getParent().getParent()).scrollTo(save.getRight(), 0);
        assertTrue(save.getWidth() >= save.getPaint().measureText(save.getText().toString()));
        touch(save, MotionEvent.ACTION_DOWN, save.getWidth() / 2f, save.getHeight() / 2f);
        touch(save, MotionEvent.ACTION_UP, save.getWidth() / 2f, save.getHeight() / 2f);
        ((ViewGroup) popup().getContentView()).getChildAt(0).performClick();
        // The toast text is the success string followed by the saved path, so cutting off that
        // prefix leaves the path.
        String path = ShadowToast.getTextOfLatestToast().substring(ac.getString(R.string.main_save_success).length());
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(draw.getWidth(), saved.getWidth());
        // Pixel (5, 5) of the saved file must be strongly red and low in blue, within a margin
        // rather than exact.
        assertTrue(Color.red(saved.getPixel(5, 5)) > 200 && Color.blue(saved.getPixel(5, 5)) < 60);
        // each save closes its file
        int open = new File("/proc/self/fd").list().length;
        ac.saveFile(null);
        ac.saveFile(null);
        assertEquals(open, new File("/proc/self/fd").list().length);
    }

    @Test
    public void destroyPutsBackTheUncaughtHandler() {
        // A second activity is set up and destroyed on the same intent; afterwards the default
        // handler must be the very object that was there before.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Robolectric.buildActivity(EditionActivity.class, ac.getIntent()).setup().destroy();
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
    }
}
