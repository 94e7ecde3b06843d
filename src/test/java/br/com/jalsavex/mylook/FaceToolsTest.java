/*
 * Drives the photo editor under Robolectric on a 200x260 checkered JPEG and checks each tool that
 * paints on the face: the text tool, image and text tattoos, free drawing with its eraser, and the
 * punch effect. Setup opens the editor as after the camera, waits for the face, and draws the
 * PhotoView once before any test runs. Tests compare either the face bitmap's pixels or pixels of
 * a fresh render of the view, taken before and after a tool, Apply or Cancel. Cancel must give
 * back the exact earlier pixels. The last test flips NativeFilter's static flag to reach the Java
 * punch and sets it back in a finally block.
 */
package br.com.jalsavex.mylook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import br.com.jalsavex.mylook.drag.Cartoon;
import br.com.jalsavex.mylook.drag.PhotoView;
import br.com.jalsavex.mylook.drag.TextCartoon;
import br.com.jalsavex.mylook.drag.interfaces.IFHandDrawView;
import br.com.jalsavex.mylook.drag.states.AbstractCartoonState;
import br.com.jalsavex.mylook.effects.PunchEffect;
import br.com.jalsavex.util.filters.NativeFilter;

import static br.com.jalsavex.mylook.EditorTestSupport.pickColor;
import static br.com.jalsavex.mylook.EditorTestSupport.checkers;
import static br.com.jalsavex.mylook.EditorTestSupport.click;
import static br.com.jalsavex.mylook.EditorTestSupport.editFromLayerList;
import static br.com.jalsavex.mylook.EditorTestSupport.face;
import static br.com.jalsavex.mylook.EditorTestSupport.idle;
import static br.com.jalsavex.mylook.EditorTestSupport.openEditor;
import static br.com.jalsavex.mylook.EditorTestSupport.pixels;
import static br.com.jalsavex.mylook.EditorTestSupport.popup;
import static br.com.jalsavex.mylook.EditorTestSupport.render;
import static br.com.jalsavex.mylook.EditorTestSupport.touch;
import static br.com.jalsavex.mylook.EditorTestSupport.waitFor;
import static br.com.jalsavex.mylook.EditorTestSupport.writePhoto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor tools that write on the face: text, tattoo, drawing and punch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FaceToolsTest {

    /**
     * The editor, its activity and its photo view are set in start() and torn down in stop(), so
     * each test works on a fresh editor.
     */
    private ActivityController<ActivityEdition> controller;
    private ActivityEdition ac;
    private PhotoView draw;

    /** A 200x260 striped photo opened as MainActivity opens a camera picture. */
    @Before
    public void start() throws Exception {
        // Two far-apart colours in 10 px squares give the face enough contrast that painting over
        // it changes pixels the comparisons can see.
        Bitmap bmp = checkers(200, 260, Color.rgb(230, 180, 150), Color.rgb(40, 60, 200));
        // openEditor returns only once the face bitmap is loaded and the wait view is gone, so
        // face(draw) can be read at once. JPEG alters the pixels slightly, so tests compare
        // against face(draw) read after loading and never against bmp.
        controller = openEditor(writePhoto("face.jpg", bmp, Bitmap.CompressFormat.JPEG, 95));
        ac = controller.get();
        draw = ac.findViewById(R.id.look);
        render(draw); // the photo on screen: tattoos are placed from its drawn box
    }

    @After
    public void stop() {
        // Destroying the controller ends the activity's lifecycle; the next test builds a new one
        // in start().
        controller.destroy();
    }

    /** A finger stroke on the photo view from (x1, y) to (x2, y) in steps of 10 px. */
    private void stroke(float x1, float x2, float y) {
        // DOWN at x1, MOVE at x1, x1+10, ... while x <= x2, then UP at x2. For example,
        // stroke(100, 260, y) sends 17 moves, the last at 260. When x2 - x1 is not a multiple of
        // 10, the last move falls short and the UP closes the line at x2.
        touch(draw, MotionEvent.ACTION_DOWN, x1, y);
        for (float x = x1; x <= x2; x += 10) {
            touch(draw, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(draw, MotionEvent.ACTION_UP, x2, y);
    }

    @Test
    public void addsAStyledTextAndEditsItFromTheLayerList() {
        // The first click opens the text tool. Add text with the field still empty then leaves no
        // current item.
        click(ac, R.id.menuText);
        click(ac, R.id.buttonAddText);
        assertNull(draw.getCurrentItem());

        ((EditText) ac.findViewById(R.id.editText)).setText("Oi");
        int height = draw.getHeight(); // the text options then take room from the view
        click(ac, R.id.buttonAddText);
        TextCartoon text = (TextCartoon) draw.getCurrentItem();
        render(draw);
        // The new text is centred on the view's width and on the height read before the text
        // options opened, not on the current height, within 1 px.
        assertEquals(draw.getWidth() / 2f, text.getScreenPosition().centerX(), 1);
        assertEquals(height / 2f, text.getScreenPosition().centerY(), 1);
        click(ac, R.id.buttonBold);
        // pickColor returns the colour the dialog's ColorView actually confirmed at the given
        // palette point, so both colours are checked against what was picked rather than a fixed
        // value.
        assertEquals(pickColor(ac, R.id.buttonTextColor, 5, 5), text.getTextColor());
        assertEquals(pickColor(ac, R.id.buttonStrokeColor, 60, 5), text.getStrokeColor());
        // Bold and both colours are set on the item while editing; Apply then adds it to the layer
        // list with the typed text.
        click(ac, R.id.btnApply);
        assertTrue(text.isBold());
        assertTrue(draw.getAllLayers().contains(text));
        assertEquals("Oi", text.getText());

        // Reopened from the layer list, an existing text hides its input row, and a style change
        // still lands on the same TextCartoon object.
        editFromLayerList(draw, text);
        assertEquals(View.GONE, ac.findViewById(R.id.textInput).getVisibility());
        click(ac, R.id.buttonItalic);
        click(ac, R.id.btnApply);
        assertTrue(text.isItalic());
    }

    /** Opens the tattoo menu and waits for its thumbnails, which load on a worker thread. */
    private ViewGroup openTattooMenu() throws InterruptedException {
        // waitFor polls up to 100 times at 50 ms, running the main looper each time, so the
        // thumbnails posted from the worker appear; the test fails if none arrive within about 5
        // s.
        click(ac, R.id.menuTattoo);
        ViewGroup thumbs = ac.findViewById(R.id.menu_cartoon_content);
        waitFor(() -> thumbs.getChildCount() > 0);
        return thumbs;
    }

    @Test
    public void placesAnImageTattooInTheMiddle() throws Exception {
        int[] before = face(draw);
        ViewGroup thumbs = openTattooMenu();
        int w = draw.getWidth(), h = draw.getHeight();
        // Clicking the first thumbnail paints its image on the face at once and makes it the
        // current item.
        thumbs.getChildAt(0).performClick();
        idle();
        int[] tattooed = face(draw);
        assertFalse(Arrays.equals(before, tattooed));
        // The state holds the top-left corner and the unscaled size, so position + size * scale /
        // 2 is the centre. On a 720 px wide view, a 200 px image at scale 1 must sit at positionx
        // 260, since 260 + 100 = 360.
        AbstractCartoonState st = (AbstractCartoonState) draw.getCurrentItem().getState();
        assertEquals(w / 2f, st.positionx + st.larguraAtual * st.scaleX / 2, 1);
        assertEquals(h / 2f, st.positiony + st.alturaAtual * st.scaleY / 2, 1);

        ((SeekBar) ac.findViewById(R.id.seekTransparency)).setProgress(70);
        assertFalse(Arrays.equals(tattooed, face(draw)));
        // Cancel takes the tattoo off and restores the face exactly as it was before the menu
        // opened.
        click(ac, R.id.btnCancel);
        assertArrayEquals(before, face(draw));
    }

    /** The tattoo menu's text button, the text typed in its dialog, Ok. */
    private void addTextTattoo(String text) throws InterruptedException {
        openTattooMenu();
        // The text button opens an AlertDialog whose view is the EditText. Its positive button
        // confirms it, and idle() runs what that posts, leaving the rendered text as the current
        // item.
        click(ac, R.id.txtAddTextTatto);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void placesATextTattooAndChangesItsFont() throws Exception {
        int[] before = face(draw);
        addTextTattoo("Love");
        // Pixels with the first font, kept to compare with the font picked next.
        int[] pacifico = face(draw);
        assertFalse(Arrays.equals(before, pacifico));
        AppCompatSpinner fonts = ac.findViewById(R.id.spinnerFontOptions);
        // the pick as Android reports it (Robolectric's setSelection passes no item view)
        fonts.getOnItemSelectedListener().onItemSelected(fonts, fonts.getAdapter().getView(6, null, fonts), 6, 6);
        // Position 6 of the font adapter must redraw the letters, so the face pixels differ from
        // the first font's.
        idle();
        assertFalse(Arrays.equals(pacifico, face(draw)));
        // After Apply the text tattoo stays on the face.
        click(ac, R.id.btnApply);
        assertFalse(Arrays.equals(before, face(draw)));
    }

    @Test
    public void aTextTattooTallerThanWideKeepsItsWholeHeight() throws Exception {
        addTextTattoo("l");
        // The current item's bitmap is the rendered text itself. A single tall, narrow letter
        // tests that the bitmap's height is not cut to its width.
        Bitmap text = ((Cartoon) draw.getCurrentItem()).getBitmap();
        for (int x = 0; x < text.getWidth(); x++) { // the letter stays clear of the top and bottom edges
            assertEquals(0, Color.alpha(text.getPixel(x, 0)));
            assertEquals(0, Color.alpha(text.getPixel(x, text.getHeight() - 1)));
        }
    }

    @Test
    public void drawsAppliesAndCancels() {
        // (180, 300) is a pixel of the whole rendered view, not of the face bitmap; drawing is
        // checked on renders.
        int photo = render(draw).getPixel(180, 300);
        click(ac, R.id.menuDrawing);
        // numberView opens a popup whose first child holds the size entries. The entry at index 7
        // must set a stroke width of 8.
        click(ac, R.id.numberView);
        ViewGroup sizes = (ViewGroup) ((ViewGroup) popup().getContentView()).getChildAt(0);
        sizes.getChildAt(7).performClick();
        assertEquals(8, (int) ((IFHandDrawView) draw.getCurrentItem()).getStrokeWidth());
        // The stroke passes through (180, 300), so the render there must differ from the photo.
        stroke(100, 260, 300);
        int drawn = render(draw).getPixel(180, 300);
        assertNotEquals(photo, drawn);
        ((IFHandDrawView) draw.getCurrentItem()).commit(); // the drawing's own commit keeps the new stroke
        // The pixel stays the same through commit and Apply, so neither step redraws or drops the
        // stroke.
        assertEquals(drawn, render(draw).getPixel(180, 300));
        click(ac, R.id.btnApply);
        assertEquals(drawn, render(draw).getPixel(180, 300));

        // A second drawing session on row 500 is undone by Cancel, while the applied first stroke
        // on row 300 survives.
        click(ac, R.id.menuDrawing);
        int photo2 = render(draw).getPixel(180, 500);
        stroke(100, 260, 500);
        assertNotEquals(photo2, render(draw).getPixel(180, 500));
        click(ac, R.id.btnCancel);
        assertEquals(photo2, render(draw).getPixel(180, 500));
        assertEquals(drawn, render(draw).getPixel(180, 300));
    }

    /** Several eraser moves between two frames: only the segments under the eraser go. */
    @Test
    public void theEraserKeepsTheSegmentsItDidNotTouch() {
        // Rendered before drawing, this is the reference for the pixels the eraser must give back.
        Bitmap photo = render(draw);
        click(ac, R.id.menuDrawing);
        stroke(100, 600, 300);
        int drawn = render(draw).getPixel(150, 300);
        assertNotEquals(photo.getPixel(150, 300), drawn);
        // With the eraser on, erasing from 450 to 600 keeps the drawn pixel at 150 and brings back
        // the photo at 520.
        click(ac, R.id.buttonBorracha);
        stroke(450, 600, 300);
        Bitmap erased = render(draw);
        assertEquals(drawn, erased.getPixel(150, 300));
        assertEquals(photo.getPixel(520, 300), erased.getPixel(520, 300));

        // a fast swipe leftward takes what lies under its whole path
        touch(draw, MotionEvent.ACTION_DOWN, 400, 300);
        // Only the two end points reach the view, and 220 lies between them, so the erased area
        // must follow the line from 400 to 200.
        touch(draw, MotionEvent.ACTION_MOVE, 200, 300);
        touch(draw, MotionEvent.ACTION_UP, 200, 300);
        assertEquals(photo.getPixel(220, 300), render(draw).getPixel(220, 300));
    }

    @Test
    public void punchesAndCancels() {
        // A tap at the view's centre with the punch tool changes the face bitmap itself, not only
        // the render.
        int[] before = face(draw);
        click(ac, R.id.menuPunch);
        touch(draw, MotionEvent.ACTION_DOWN, draw.getWidth() / 2f, draw.getHeight() / 2f);
        touch(draw, MotionEvent.ACTION_UP, draw.getWidth() / 2f, draw.getHeight() / 2f);
        int[] punched = face(draw);
        assertFalse(Arrays.equals(before, punched));
        click(ac, R.id.btnCancel);
        assertArrayEquals(before, face(draw));

        // The same tap applied gives the same pixels as the first punch, so one tap at one point
        // always produces the same result.
        click(ac, R.id.menuPunch);
        touch(draw, MotionEvent.ACTION_DOWN, draw.getWidth() / 2f, draw.getHeight() / 2f);
        touch(draw, MotionEvent.ACTION_UP, draw.getWidth() / 2f, draw.getHeight() / 2f);
        click(ac, R.id.btnApply);
        assertArrayEquals(punched, face(draw));
    }

    /** The Java render, used when libEffects is absent: edges stay opaque, a zero radius changes nothing. */
    @Test
    public void theJavaPunchKeepsTheEdgesAndSkipsAZeroRadius() throws Exception {
        // Forcing NativeFilter's static loaded flag to false makes PunchEffect take its Java path.
        // The finally block sets it to true for the tests that follow.
        ReflectionHelpers.setStaticField(NativeFilter.class, "loaded", false);
        try {
            // A red 40x40 bitmap with one blue pixel at (1,1), inside the 10 px radius around
            // (3,3).
            Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.RED);
            bmp.setPixel(1, 1, Color.BLUE);
            PunchEffect punch = new PunchEffect();
            // Centred at (3,3) with radius 10, the punch reaches past the top and left edges,
            // where the Java render must still write opaque pixels.
            punch.filterApply(bmp, new AbstractCartoonState(), 3, 3, 10, 0.6);
            punch.commit(bmp);
            int[] punched = pixels(bmp);
            // Every pixel keeps alpha 255, and the blue pixel at (1,1) no longer holds blue.
            for (int p : punched) {
                assertEquals(255, Color.alpha(p));
            }
            assertNotEquals(Color.BLUE, bmp.getPixel(1, 1));

            // A zero radius at (20,20) must leave the bitmap exactly as it was after the first
            // punch.
            punch.filterApply(bmp, new AbstractCartoonState(), 20, 20, 0, 0.6);
            punch.commit(bmp);
            assertArrayEquals(punched, pixels(bmp));
        } finally {
            ReflectionHelpers.setStaticField(NativeFilter.class, "loaded", true);
        }
    }
}
