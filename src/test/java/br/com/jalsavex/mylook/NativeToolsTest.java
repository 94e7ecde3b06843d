/*
 * Robolectric tests for ActivityEdition's spray, skin-texture and filter tools, driven through the
 * editor's own menu buttons, popups and touch handling on a generated photo. @Before writes the
 * gradient, opens the editor through EditorTestSupport and records the face pixels as the
 * baseline. Each test then compares face(draw) against that baseline: a tool must change it,
 * Cancel must restore it exactly, and Apply must keep the edited pixels. The controller is
 * destroyed after each test, so no state carries between tests.
 */
package br.com.jalsavex.mylook;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import br.com.jalsavex.mylook.componentes.BitmapData;
import br.com.jalsavex.mylook.controls.ColorViewPreview;
import br.com.jalsavex.mylook.drag.PhotoView;
import br.com.jalsavex.mylook.drag.components.Face;
import br.com.jalsavex.mylook.drag.spray.IFSpray;
import br.com.jalsavex.mylook.drag.spray.SprayProcessor;
import br.com.jalsavex.mylook.drag.states.AbstractCartoonState;
import br.com.jalsavex.mylook.gesture.ScaleGesture;

import static br.com.jalsavex.mylook.EditorTestSupport.click;
import static br.com.jalsavex.mylook.EditorTestSupport.face;
import static br.com.jalsavex.mylook.EditorTestSupport.idle;
import static br.com.jalsavex.mylook.EditorTestSupport.openEditor;
import static br.com.jalsavex.mylook.EditorTestSupport.pickColor;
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

/** Spray, skin texture and filters, each from the bottom menu of ActivityEdition with a photo loaded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NativeToolsTest {

    /**
     * Created in start() and destroyed in stop(); each test gets a fresh editor.
     */
    private ActivityController<ActivityEdition> controller;
    private ActivityEdition ac;
    /**
     * The PhotoView with id look, which holds the face and routes touches to the active tool.
     */
    private PhotoView draw;
    /**
     * Face pixels before any tool has run, the baseline for every "restores" assertion.
     */
    private int[] original;

    /** A 200x260 colour gradient, opened as MainActivity opens a camera picture ("filePath"). */
    @Before
    public void start() throws Exception {
        // Shifts bind before the ORs, so each pixel is opaque with red x+40, green y/2+40 and blue
        // 120. For example, (10, 20) gives 0xFF323278. Every column has its own red, so any
        // painted pixel can be detected.
        Bitmap bmp = Bitmap.createBitmap(200, 260, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 260; y++) {
            for (int x = 0; x < 200; x++) {
                bmp.setPixel(x, y, 0xFF000000 | (x + 40) << 16 | (y / 2 + 40) << 8 | 120);
            }
        }
        // PNG is lossless, so the gradient reaches the editor without compression changes.
        controller = openEditor(writePhoto("face.png", bmp, Bitmap.CompressFormat.PNG, 100));
        ac = controller.get();
        draw = ac.findViewById(R.id.look);
        original = face(draw);
    }

    @After
    public void stop() {
        controller.destroy();
    }

    /** Picks an entry of the latest popup (GenericPopup, PopupNumberChooser, PopupTextureChooser). */
    private void choose(String item) {
        // The content view's first child is taken as the list of TextView entries. There is no
        // break, so every entry whose text matches is clicked.
        PopupWindow popup = popup();
        ViewGroup list = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (item.equals(((TextView) list.getChildAt(i)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        // Runs pending main-looper work before the check. An item that matched nothing leaves the
        // popup open and fails the assertion.
        idle();
        assertFalse(popup.isShowing());
    }

    /** A finger stroke across the middle of the PhotoView, through its own touch handling. */
    private void stroke() {
        // Touch down at cx-60, then 13 moves in steps of 10 (i=0..12, ending at cx+60), then up at
        // cx+60. This gives a 120-pixel horizontal line through the view centre.
        float cx = draw.getWidth() / 2f, cy = draw.getHeight() / 2f;
        touch(draw, MotionEvent.ACTION_DOWN, cx - 60, cy);
        for (int i = 0; i <= 12; i++) {
            touch(draw, MotionEvent.ACTION_MOVE, cx - 60 + 10 * i, cy);
        }
        touch(draw, MotionEvent.ACTION_UP, cx + 60, cy);
    }

    @Test
    public void spraysWithChosenThicknessAndColourCancelRestoresApplyKeeps() {
        click(ac, R.id.menuSpray);
        IFSpray spray = draw.getSprayProcessor();
        click(ac, R.id.numberView);
        choose("5");
        // The entry text "5" must map to RADIUS.SIZE5 on the live processor.
        assertEquals(IFSpray.RADIUS.SIZE5, spray.getRadiusSize());

        // The colour that pickColor returns must be the one the spray now uses.
        assertEquals(pickColor(ac, R.id.buttonLineColor, 5, 5), spray.getColor());
        // There are no assertions here; the test passes only if rendering a preview without a
        // swatch does not throw.
        ColorViewPreview plain = new ColorViewPreview(ac); // no top drawable: no swatch, drawn as a text view
        plain.layout(0, 0, 100, 40);
        render(plain);

        stroke();
        int[] sprayed = face(draw);
        assertFalse(Arrays.equals(original, sprayed));

        // Cancel must restore the exact baseline and detach the processor.
        click(ac, R.id.btnCancel);
        assertArrayEquals(original, face(draw));
        assertNull(draw.getSprayProcessor());

        // A second session after Cancel. The pixels are captured before Apply, so the last
        // assertion proves Apply keeps them unchanged.
        click(ac, R.id.menuSpray);
        stroke();
        sprayed = face(draw);
        click(ac, R.id.btnApply);
        assertNull(draw.getSprayProcessor());
        assertFalse(Arrays.equals(original, sprayed));
        assertArrayEquals(sprayed, face(draw));
    }

    @Test
    public void skinTexturePaintsEraserRestoresCancelRestoresApplyKeeps() {
        click(ac, R.id.menuSkin);
        IFSpray skin = draw.getSprayProcessor();
        click(ac, R.id.buttonLineColor);
        choose("OVERLAY_MODE_NORMAL");
        click(ac, R.id.numberOpacity);
        choose("0.5");
        assertEquals(0.5, skin.getOpacity(), 0);
        click(ac, R.id.buttonTexture);
        choose("Stone");
        assertEquals("Stone", ((TextView) ac.findViewById(R.id.buttonTexture)).getText().toString());

        stroke();
        assertFalse(Arrays.equals(original, face(draw)));
        // The eraser stroke retraces the same path, so full restoration shows it erases exactly
        // what the brush painted.
        click(ac, R.id.buttonBorracha);
        assertEquals(IFSpray.MODE.ERASE, skin.getMode());
        stroke();
        assertArrayEquals(original, face(draw));

        // Switches back from ERASE to painting. Cancel must then undo this stroke as well.
        click(ac, R.id.buttonPincel);
        stroke();
        click(ac, R.id.btnCancel);
        assertArrayEquals(original, face(draw));

        click(ac, R.id.menuSkin);
        stroke();
        int[] textured = face(draw);
        click(ac, R.id.btnApply);
        assertNull(draw.getSprayProcessor());
        assertFalse(Arrays.equals(original, textured));
        assertArrayEquals(textured, face(draw));
    }

    /** A spray processor first sized for a smaller face paints all of the face that updateFace gives it. */
    @Test
    public void sprayPaintsAllOfTheFaceThatUpdateFaceGives() throws Exception {
        // A 200x100 face, 160 rows shorter than the editor's 200x260 face.
        Bitmap small = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        IFSpray spray = new SprayProcessor();
        spray.sprayStart(new Face(ac, new BitmapData(small, BitmapData.FILETYPE.PURE_BITMAP), (short) 0));
        Face face = draw.getRosto();
        // updateFace is called before the second sprayStart, so the processor must resize to the
        // larger face.
        spray.updateFace(face);
        spray.sprayStart(face);
        // a stroke along row 200 of the 200x260 face, below all that the smaller face has
        AbstractCartoonState st = (AbstractCartoonState) face.getState();
        for (int i = 0; i <= 10; i++) {
            long now = SystemClock.uptimeMillis();
            // positionx + column*scaleX maps face columns 50 to 150 on row 200 into view
            // coordinates. Row 200 exists only in the larger face.
            MotionEvent e = MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    st.positionx + (50 + 10 * i) * st.scaleX, st.positiony + 200 * st.scaleY, 0);
            spray.onTouchEvent(face, e, draw, new ScaleGesture());
            e.recycle();
        }
        // With a width of 200, index 200*200+140 is row 200, column 140, which lies inside the 50
        // to 150 stroke.
        assertNotEquals(original[200 * 200 + 140], face(draw)[200 * 200 + 140]);
    }

    /** Taps the filter button with this tag and waits for its background task. */
    private int[] tapFilter(String tag) throws InterruptedException {
        // Right after the click the wait overlay must be visible, so the filter work is still
        // pending. waitFor then blocks until it is GONE.
        ac.findViewById(R.id.menuFiltersContent).findViewWithTag(tag).performClick();
        View wait = ac.findViewById(R.id.mainWait);
        assertEquals(View.VISIBLE, wait.getVisibility());
        waitFor(() -> wait.getVisibility() == View.GONE);
        return face(draw);
    }

    /** Opens the filters and waits (bounded) until the worker has given every button its preview and listener. */
    private void openFilters() throws InterruptedException {
        click(ac, R.id.menuFilters);
        ViewGroup content = ac.findViewById(R.id.menuFiltersContent);
        // Uses the last child having a click listener as the sign that the worker has finished
        // every button.
        waitFor(() -> content.getChildAt(content.getChildCount() - 1).hasOnClickListeners());
    }

    @Test
    public void filtersPreviewEachButtonTapAppliesItsOwnColourCancelRestoresApplyKeeps() throws Exception {
        openFilters();
        ViewGroup content = ac.findViewById(R.id.menuFiltersContent);
        for (int i = 0; i < content.getChildCount(); i++) {
            // Index 1 of getCompoundDrawables is the top drawable, where the preview sits.
            assertTrue(((TextView) content.getChildAt(i)).getCompoundDrawables()[1] != null);
        }

        int[] hdr = tapFilter("HDR");
        assertFalse(Arrays.equals(original, hdr));
        int[] peach = tapFilter("#FF8A65");
        int[] sky = tapFilter("#4FC3F7");
        assertFalse(Arrays.equals(peach, sky));
        assertArrayEquals(peach, tapFilter("#FF8A65"));
        // RESET must give back the exact baseline pixels.
        assertArrayEquals(original, tapFilter("RESET"));

        tapFilter("VIOLET");
        click(ac, R.id.btnCancel);
        assertArrayEquals(original, face(draw));

        openFilters();
        // After Cancel, reopening the menu must still show previews (child 1 checked).
        assertTrue(((TextView) ((ViewGroup) ac.findViewById(R.id.menuFiltersContent)).getChildAt(1)).getCompoundDrawables()[1] != null);
        int[] violet = tapFilter("VIOLET");
        click(ac, R.id.btnApply);
        assertArrayEquals(violet, face(draw));
        // Pixel (0,0) must differ, so the kept result is really filtered.
        assertNotEquals(original[0], violet[0]);
    }
}
