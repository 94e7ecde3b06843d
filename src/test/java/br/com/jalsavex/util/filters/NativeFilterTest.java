package br.com.jalsavex.util.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.drag.filters.PerformanceCartoonEffect;
import br.com.jalsavex.mylook.drag.filters.UndoArray;
import br.com.jalsavex.mylook.drag.states.AbstractCartoonState;
import br.com.jalsavex.mylook.effects.EraserEffect;
import br.com.jalsavex.mylook.effects.PunchEffect;
import br.com.jalsavex.mylook.image.ColorUtil;
import br.com.jalsavex.mylook.image.Overlay;

import static br.com.jalsavex.mylook.EditorTestSupport.pixels;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The natives of libEffects and the Java pixel filters, called the way their callers call them, on small bitmaps made here. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NativeFilterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A gradient with three alpha levels, the size of a filter preview or smaller. */
    private static Bitmap picture(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = y < h / 3 ? 0xFF : (y < 2 * h / 3 ? 0xCC : 0x80);
                b.setPixel(x, y, Color.argb(a, 40 + x * 200 / w, 30 + y * 180 / h, (x * y) % 200 + 20));
            }
        }
        return b;
    }

    private static int[] alphas(int[] px) {
        return Arrays.stream(px).map(p -> p >>> 24).toArray();
    }

    /** Every button of the filters menu, through NativeFilter.apply as PhotoView and FragmentFilters call it. */
    @Test
    public void everyMenuFilterChangesTheColoursAndKeepsAlpha() {
        ViewGroup menu = LayoutInflater.from(context).inflate(R.layout.new_menu_filters, null).findViewById(R.id.menuFiltersContent);
        Map<String, int[]> results = new HashMap<>();
        for (int size : new int[]{3, 24}) {
            for (int i = 0; i < menu.getChildCount(); i++) {
                String tag = menu.getChildAt(i).getTag().toString();
                EFFECT effect = EFFECT.getCurrentEffect(tag);
                Bitmap b = picture(size, size + 6);
                int[] before = pixels(b);
                // as FragmentFilters does: a colour tag is COLOR_VINTAGE with its colour set just before use
                EFFECT.COLOR_VINTAGE.setEffectColor(effect == null ? Integer.valueOf(Color.parseColor(tag)) : null);
                NativeFilter.apply(b, effect == null ? EFFECT.COLOR_VINTAGE : effect, context.getResources());
                int[] after = pixels(b);
                assertArrayEquals(tag, alphas(before), alphas(after));
                assertEquals(tag, tag.equals("RESET"), Arrays.equals(before, after));
                results.put(tag, after);
            }
        }
        EFFECT.COLOR_VINTAGE.setEffectColor(null);
        // the colour of COCONUT/BLUEBERRY and of each colour tag reaches vintage, that of TOM_COLLIS/BLUE_LAGOON sugarColor
        assertFalse(Arrays.equals(results.get("COCONUT"), results.get("BLUEBERRY")));
        assertFalse(Arrays.equals(results.get("#FF8A65"), results.get("#4FC3F7")));
        assertFalse(Arrays.equals(results.get("COLOR_VINTAGE"), results.get("#FF8A65")));
        assertFalse(Arrays.equals(results.get("TOM_COLLIS"), results.get("BLUE_LAGOON")));

        // ids no filter has (PUNCH, unused 3) leave the pixels as they are
        Bitmap b = picture(10, 10);
        int[] before = pixels(b);
        NativeFilter.apply(b, EFFECT.PUNCH, context.getResources());
        int[] px = pixels(b);
        NativeFilter.apply(px, 10, 10, 100, 3);
        assertArrayEquals(before, px);
    }

    /** PhotoView.mapDrawingCache: the box of what is not background, right and bottom exclusive. */
    @Test
    public void mapBitmapBoundsWhatDiffersFromTheBackground() {
        int bg = ContextCompat.getColor(context, R.color.edition_background);
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(bg);
        Rect empty = new Rect();
        NativeFilter.mapBitmap(b, 40, 30, bg, empty);
        assertTrue(empty.isEmpty());

        b.setPixel(5, 20, Color.RED);
        b.setPixel(12, 7, Color.BLUE);
        b.setPixel(30, 2, Color.TRANSPARENT);
        Rect r = new Rect();
        NativeFilter.mapBitmap(b, 40, 30, bg, r);
        assertEquals(new Rect(5, 7, 13, 21), r);
    }

    /** PunchEffect bulges the circle through renderPunch; radius 0 does nothing; the edge keeps its pixels. */
    @Test
    public void punchDistortsOnlyInsideTheCircle() {
        AbstractCartoonState state = new AbstractCartoonState();
        Bitmap b = picture(40, 40);
        int[] before = pixels(b);
        PunchEffect punch = new PunchEffect();
        punch.filterApply(b, state, 20, 20, 10, 0.6);
        punch.commit(b);
        int[] after = pixels(b);
        assertNotEquals(before[20 * 40 + 24], after[20 * 40 + 24]);
        assertEquals(before[20 * 40 + 31], after[20 * 40 + 31]);
        assertEquals(before[5 * 40 + 5], after[5 * 40 + 5]);

        punch.filterApply(b, state, 20, 20, 0, 0.6);
        punch.commit(b);
        assertArrayEquals(after, pixels(b));

        punch.filterApply(b, state, 1, 1, 10, 0.6);
        punch.commit(b);
        for (int p : pixels(b)) {
            assertNotEquals(0, p >>> 24);
        }
    }

    /** EraserEffect lowers alpha along the stroke through alphaFill, keeping the colour; radius 0 does nothing. */
    @Test
    public void eraserLowersAlphaAlongTheStroke() {
        AbstractCartoonState state = new AbstractCartoonState();
        Bitmap b = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        EraserEffect eraser = new EraserEffect(null);
        eraser.filterApply(b, state, 15, 15, 0, context);
        eraser.filterApply(b, state, 16, 15, 0, context);
        assertEquals(Color.RED, b.getPixel(15, 15));

        eraser.filterApply(b, state, 15, 15, 8, context);
        int c = b.getPixel(15, 15);
        assertTrue(Color.alpha(c) < 255);
        assertEquals(0xFF0000, c & 0xFFFFFF);
        assertEquals(Color.RED, b.getPixel(2, 2));
    }

    /** TattooProcessor's call: multiply into the face; transparent ink skipped; no wrap past the left edge. */
    @Test
    public void tattooMultipliesIntoTheFace() {
        int[] face = new int[10 * 4];
        Arrays.fill(face, 0xFF808080);
        int[] ink = {0xFF000000, 0x00000000, 0xFFFFFFFF, 0xFF000000,
                0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000};
        NativeFilter.tatoo(0.5, -1, 1, 4, 2, 10, face.length, face, 4, ink.length, ink);
        assertEquals(0xFF808080, face[9]);          // ink column -1 does not wrap into row 0
        assertEquals(0xFF808080, face[10]);         // transparent ink
        assertEquals(0xFF808080, face[11]);         // white multiplies to the face itself
        assertEquals(0xFF404040, face[12]);         // black at opacity 0.5
        assertEquals(0xFF404040, face[20]);
        assertEquals(0xFF808080, face[30]);
    }

    /** PerformanceCartoonEffect's oil filter in place gives what its copying form gives, down to the last rows. */
    @Test
    public void oilFilterInPlaceMatchesTheCopyingOne() {
        PerformanceCartoonEffect cartoon = new PerformanceCartoonEffect();
        for (int h = 9; h <= 11; h++) {
            int[] px = pixels(picture(6, h));
            int[] expected = Arrays.stream(cartoon.oilFilterOK(6, h, px, 2, 2)).map(p -> p & 0xFFFFFF).toArray();
            cartoon.oilFilter(6, h, px, 2, 2);
            assertArrayEquals("height " + h, expected, Arrays.stream(px).map(p -> p & 0xFFFFFF).toArray());
        }
    }

    /** UndoArray keeps the last five regions: a sixth one drops the oldest, and undo restores the newest. */
    @Test
    public void undoArrayKeepsTheLastFiveRegions() {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        UndoArray undo = new UndoArray();
        for (int i = 0; i < 6; i++) {
            undo.storeUndo(i, i, i + 2, i + 2, b);
        }
        assertEquals(5, undo.getQtdUndo());
        b.eraseColor(Color.BLACK);
        undo.undo(b);
        assertEquals(Color.RED, b.getPixel(6, 6));
        assertEquals(Color.BLACK, b.getPixel(0, 0));
    }

    /** Overlay's Java blends, top colour first: hard light switches on the top, value and colour take the named part from the top. */
    @Test
    public void javaBlendsTakeEachPartFromTheRightLayer() {
        assertEquals(0xFFA7A7A7, Overlay.overlay(0xFFC8C8C8, 0xFF323232, 1, Overlay.OVERLAY_MODE_HARD_LIGHT));
        assertEquals(0xFF0000FF, Overlay.overlay(Color.WHITE, 0xFF000080, 1, Overlay.OVERLAY_MODE_VALUE));
        assertEquals(0xFF808080, Overlay.overlay(Color.WHITE, 0xFF000080, 1, Overlay.OVERLAY_MODE_COLOR));
        assertEquals(0xFFEDCBA9, ColorUtil.invert(0xFF123456));
    }

    /** Spray and skin stamp from the kept original (no pile-up, alpha kept); erase and reset restore it. */
    @Test
    public void sprayAndSkinStampFromTheOriginalAndRestoreIt() {
        int[] original = new int[20 * 20];
        Arrays.fill(original, 0xC0E0C0A0);
        int[] bmp = original.clone();
        int[] kept = new int[bmp.length];
        NativeFilter.sprayApply(20, 20, bmp, kept, bmp.length, 10, 10, 4, 0xFF0000FF, 0.35);
        int once = bmp[10 * 20 + 10];
        assertNotEquals(original[0], once);
        assertEquals(0xC0, once >>> 24);
        for (int i = 0; i < 20; i++) {
            NativeFilter.sprayApply(20, 20, bmp, kept, bmp.length, 10 + i % 2, 10, 4, 0xFF0000FF, 0.35);
        }
        assertEquals(once, bmp[10 * 20 + 10]);
        NativeFilter.sprayErase(20, 20, bmp, kept, bmp.length, 10, 10, 6, 0);
        assertArrayEquals(original, bmp);
        NativeFilter.sprayApply(20, 20, bmp, kept, bmp.length, 3, 3, 5, 0xFF0000FF, 0.35);
        NativeFilter.sprayReset(bmp, kept, bmp.length);
        assertArrayEquals(original, bmp);

        int[] dark = new int[4 * 4];
        Arrays.fill(dark, 0xFF202020);
        NativeFilter.skinApply(20, 20, bmp, kept, bmp.length, 10, 10, 4, 4, 0.5, 0, 0, null);
        assertArrayEquals(original, bmp);
        NativeFilter.skinApply(20, 20, bmp, kept, bmp.length, 10, 10, 4, 4, 0.5, 4, 4, dark);
        int hard = bmp[10 * 20 + 10];
        assertTrue((hard >> 16 & 0xFF) < 0xA0);   // hard light: the dark texture darkens a light face
        assertEquals(0xC0, hard >>> 24);
        NativeFilter.skinErase(20, 20, bmp, kept, bmp.length, 10, 10, 6, 0);
        assertArrayEquals(original, bmp);
        NativeFilter.skinApply(20, 20, bmp, kept, bmp.length, 10, 10, 4, 1, 0.5, 4, 4, dark);
        int normal = bmp[10 * 20 + 10];
        NativeFilter.skinReset(bmp, kept, bmp.length);
        assertArrayEquals(original, bmp);
        NativeFilter.skinApply(20, 20, bmp, kept, bmp.length, 10, 10, 4, 99, 0.5, 4, 4, dark);
        assertEquals(normal, bmp[10 * 20 + 10]);   // an unknown mode paints as NORMAL
    }
}
