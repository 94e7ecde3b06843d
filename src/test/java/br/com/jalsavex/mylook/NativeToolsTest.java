package br.com.jalsavex.mylook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import br.com.jalsavex.mylook.drag.PhotoView;
import br.com.jalsavex.mylook.drag.spray.IFSpray;
import br.com.jalsavex.util.color.ColorView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Spray, skin texture and filters, each from the bottom menu of ActivityEdition with a photo loaded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NativeToolsTest {

    private ActivityController<ActivityEdition> controller;
    private ActivityEdition ac;
    private PhotoView draw;
    private int[] original;

    /** A 200x260 colour gradient, opened as MainActivity opens a camera picture ("filePath"). */
    @Before
    public void start() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(200, 260, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 260; y++) {
            for (int x = 0; x < 200; x++) {
                bmp.setPixel(x, y, 0xFF000000 | (x + 40) << 16 | (y / 2 + 40) << 8 | 120);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEdition.class);
        intent.putExtra("filePath", file.getAbsolutePath());
        controller = Robolectric.buildActivity(ActivityEdition.class, intent).setup();
        ac = controller.get();
        draw = ac.findViewById(R.id.look);
        waitFor(() -> draw.getRosto() != null && draw.getRosto().getBitmap() != null);
        original = face();
    }

    @After
    public void stop() {
        controller.destroy();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private int[] face() {
        Bitmap b = draw.getRosto().getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    private void click(int id) {
        ac.findViewById(id).performClick();
        idle();
    }

    /** Picks an entry of the latest popup (GenericPopup, PopupNumberChooser, PopupTextureChooser). */
    private void choose(String item) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup list = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (item.equals(((TextView) list.getChildAt(i)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        idle();
        assertFalse(popup.isShowing());
    }

    /** A finger stroke across the middle of the PhotoView, through its own touch handling. */
    private void stroke() {
        float cx = draw.getWidth() / 2f, cy = draw.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, cx - 60, cy);
        for (int i = 0; i <= 12; i++) {
            touch(MotionEvent.ACTION_MOVE, cx - 60 + 10 * i, cy);
        }
        touch(MotionEvent.ACTION_UP, cx + 60, cy);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        draw.dispatchTouchEvent(ev);
        ev.recycle();
        idle();
    }

    @Test
    public void spraysWithChosenThicknessAndColourCancelRestoresApplyKeeps() {
        click(R.id.menuSpray);
        IFSpray spray = draw.getSprayProcessor();
        click(R.id.numberView);
        choose("5");
        assertEquals(IFSpray.RADIUS.SIZE5, spray.getRadiusSize());

        click(R.id.buttonLineColor);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ColorView palette = findColorView(dialog.getWindow().getDecorView());
        palette.draw(new Canvas(Bitmap.createBitmap(palette.getWidth(), palette.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        palette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals((int) palette.getColor(), spray.getColor());

        stroke();
        int[] sprayed = face();
        assertFalse(Arrays.equals(original, sprayed));

        click(R.id.btnCancel);
        assertArrayEquals(original, face());
        assertNull(draw.getSprayProcessor());

        click(R.id.menuSpray);
        stroke();
        sprayed = face();
        click(R.id.btnApply);
        assertNull(draw.getSprayProcessor());
        assertFalse(Arrays.equals(original, sprayed));
        assertArrayEquals(sprayed, face());
    }

    private ColorView findColorView(View v) {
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

    @Test
    public void skinTexturePaintsEraserRestoresCancelRestoresApplyKeeps() {
        click(R.id.menuSkin);
        IFSpray skin = draw.getSprayProcessor();
        click(R.id.buttonLineColor);
        choose("OVERLAY_MODE_NORMAL");
        click(R.id.numberOpacity);
        choose("0.5");
        assertEquals(0.5, skin.getOpacity(), 0);
        click(R.id.buttonTexture);
        choose("Stone");
        assertEquals("Stone", ((TextView) ac.findViewById(R.id.buttonTexture)).getText().toString());

        stroke();
        assertFalse(Arrays.equals(original, face()));
        click(R.id.buttonBorracha);
        assertEquals(IFSpray.MODE.ERASE, skin.getMode());
        stroke();
        assertArrayEquals(original, face());

        click(R.id.buttonPincel);
        stroke();
        click(R.id.btnCancel);
        assertArrayEquals(original, face());

        click(R.id.menuSkin);
        stroke();
        int[] textured = face();
        click(R.id.btnApply);
        assertNull(draw.getSprayProcessor());
        assertFalse(Arrays.equals(original, textured));
        assertArrayEquals(textured, face());
    }

    /** Taps the filter button with this tag and waits for its background task. */
    private int[] tapFilter(String tag) throws InterruptedException {
        ac.findViewById(R.id.menuFiltersContent).findViewWithTag(tag).performClick();
        View wait = ac.findViewById(R.id.mainWait);
        assertEquals(View.VISIBLE, wait.getVisibility());
        waitFor(() -> wait.getVisibility() == View.GONE);
        return face();
    }

    @Test
    public void filtersPreviewEachButtonTapAppliesItsOwnColourCancelRestoresApplyKeeps() throws Exception {
        click(R.id.menuFilters);
        ViewGroup content = ac.findViewById(R.id.menuFiltersContent);
        TextView last = (TextView) content.getChildAt(content.getChildCount() - 1);
        waitFor(() -> last.getCompoundDrawables()[1] != null);
        for (int i = 0; i < content.getChildCount(); i++) {
            assertTrue(((TextView) content.getChildAt(i)).getCompoundDrawables()[1] != null);
        }

        int[] hdr = tapFilter("HDR");
        assertFalse(Arrays.equals(original, hdr));
        int[] peach = tapFilter("#FF8A65");
        int[] sky = tapFilter("#4FC3F7");
        assertFalse(Arrays.equals(peach, sky));
        assertArrayEquals(peach, tapFilter("#FF8A65"));
        assertArrayEquals(original, tapFilter("RESET"));

        tapFilter("VIOLET");
        click(R.id.btnCancel);
        assertArrayEquals(original, face());

        click(R.id.menuFilters);
        waitFor(() -> ((TextView) ((ViewGroup) ac.findViewById(R.id.menuFiltersContent)).getChildAt(1)).getCompoundDrawables()[1] != null);
        int[] violet = tapFilter("VIOLET");
        click(R.id.btnApply);
        assertArrayEquals(violet, face());
        assertNotEquals(original[0], violet[0]);
    }
}
