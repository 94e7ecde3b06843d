/*
 * Robolectric tests for saving and sharing. The editor opens on a 200x260 photo, red on top and
 * blue below, and a MediaProvider registered under the "media" authority records each insert. The
 * tests open the Save popup, check its thumbnails and effect option, and save a still JPEG or
 * animated GIFs, decoding the output files. They also require that only the main thread ever drew
 * the photo view, which the background wrapper from openPhoto records. SaveActivity is then
 * exercised for sharing, rating, back and a loaded interstitial. host() runs before each test;
 * openPhoto() must come before any editor step, and stop() tears down only an editor that was
 * opened and is still alive.
 */
package br.com.jalsavex.mylook;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import br.com.jalsavex.mylook.EditorTestSupport.MediaProvider;
import br.com.jalsavex.mylook.ads.AdsUtil;
import br.com.jalsavex.mylook.ads.InterstitialReference;
import br.com.jalsavex.mylook.popup.PopupSaveOptions;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import static br.com.jalsavex.mylook.EditorTestSupport.back;
import static br.com.jalsavex.mylook.EditorTestSupport.clearFileProviderCache;
import static br.com.jalsavex.mylook.EditorTestSupport.click;
import static br.com.jalsavex.mylook.EditorTestSupport.fragment;
import static br.com.jalsavex.mylook.EditorTestSupport.idle;
import static br.com.jalsavex.mylook.EditorTestSupport.install;
import static br.com.jalsavex.mylook.EditorTestSupport.openEditor;
import static br.com.jalsavex.mylook.EditorTestSupport.render;
import static br.com.jalsavex.mylook.EditorTestSupport.waitFor;
import static br.com.jalsavex.mylook.EditorTestSupport.withText;
import static br.com.jalsavex.mylook.EditorTestSupport.writePhoto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SaveAndShareTest {

    /**
     * Rows inserted through the resolver; tests read the MIME type and the DATA path of saved
     * files from here.
     */
    private MediaProvider media;
    private ActivityController<ActivityEdition> controller;
    private ActivityEdition ac;
    /** The threads that drew the photo view, as its background records them. */
    private final Set<Thread> drawnOn = ConcurrentHashMap.newKeySet();

    @Before
    public void host() {
        clearFileProviderCache();
        // Registered under "media", the MediaStore authority, so MediaStore inserts and reads
        // resolve to this provider.
        media = Robolectric.buildContentProvider(MediaProvider.class).create("media").get();
    }

    @After
    public void stop() {
        // controller stays null in SaveActivity-only tests. The isDestroyed check avoids
        // destroying twice.
        if (controller != null && !ac.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the editor as MainActivity does after the camera, with a 200x260 photo. */
    private void openPhoto() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(200, 260, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.RED);
        // The clip limits the second drawColor to rows 130 to 259, so the halves meet at row 130.
        c.clipRect(0, 130, 200, 260);
        c.drawColor(Color.BLUE);
        controller = openEditor(writePhoto("photo.jpg", bmp, Bitmap.CompressFormat.JPEG, 100));
        ac = controller.get();
        View look = ac.findViewById(R.id.look);
        // Keeps the original colour, so pixels stay the same, but records every thread that draws
        // the view.
        look.setBackground(new ColorDrawable(((ColorDrawable) look.getBackground()).getColor()) {
            @Override
            public void draw(Canvas canvas) {
                drawnOn.add(Thread.currentThread());
                super.draw(canvas);
            }
        });
    }

    /** The title bar's Save button (XML onClick evtSaveAndShare). */
    private View popupSave() {
        // Finds the view whose text is "Save" inside fragmentTitulo; idle() then lets the fragment
        // transaction run.
        withText(ac.findViewById(R.id.fragmentTitulo), "Save").performClick();
        idle();
        PopupSaveOptions popup = (PopupSaveOptions) fragment(ac, R.id.rootView);
        assertNotNull(popup);
        return popup.getView();
    }

    /** Next with the given choice; returns the SaveActivity intent once the save thread ends. */
    private Intent save(View popup, int radio) throws Exception {
        // peek does not consume the intent; getNextStartedActivity does, so a later save sees only
        // its own SaveActivity launch. The wait is bounded by 200.
        popup.findViewById(radio).performClick();
        popup.findViewById(R.id.btnNext).performClick();
        idle();
        waitFor(200, () -> shadowOf(ac).peekNextStartedActivity() != null);
        Intent next = shadowOf(ac).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private File savedFile(Intent next) {
        Uri uri = next.getParcelableExtra("savedFile");
        // The provider row for the Uri in the "savedFile" extra holds the file's path in the DATA
        // column.
        return new File(media.row(uri).getAsString(MediaStore.MediaColumns.DATA));
    }

    /** Frames, width and height of a GIF, as a decoder reads them back. */
    private static int[] gif(File file) throws Exception {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            reader.setInput(in);
            // getNumImages(true) scans the whole stream to count frames; width and height are
            // those of frame 0.
            return new int[]{reader.getNumImages(true), reader.getWidth(0), reader.getHeight(0)};
        }
    }

    /** Effects, snow, Apply. */
    private void snow() {
        click(ac, R.id.menuEffects);
        // The effect button is found by its tag; idle() lets it apply before Apply is clicked.
        ac.findViewById(R.id.menuEffectsContent).findViewWithTag("effect_snow").performClick();
        idle();
        click(ac, R.id.btnApply);
    }

    /** The first row where a thumbnail turns from the photo's red half to its blue half (snowflakes only delay it). */
    private static int blueStart(View v) {
        // Samples columns 10, 40, 70 and so on. first only shrinks, so each later column scans
        // fewer rows. The result is the smallest row where blue exceeds red by more than 50, or
        // the bitmap height if no sampled pixel qualifies.
        Bitmap bmp = render(v);
        int first = bmp.getHeight();
        for (int x = 10; x < bmp.getWidth(); x += 30) {
            for (int y = 0; y < first; y++) {
                if (Color.blue(bmp.getPixel(x, y)) > Color.red(bmp.getPixel(x, y)) + 50) {
                    first = y;
                }
            }
        }
        return first;
    }

    @Test
    public void saveOptionsShowThumbnailsAndTheEffectChoiceOnlyWithAnEffect() throws Exception {
        openPhoto();
        // a refused request changes nothing; the grant reopens the options on resume
        String[] storage = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 1 is the one this activity's grant handling answers.
        ac.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
        // pause().resume() drives onResume, where a grant may reopen the options.
        controller.pause().resume();
        idle();
        assertNull(fragment(ac, R.id.rootView));
        ac.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.pause().resume();
        idle();
        View popup = fragment(ac, R.id.rootView).getView();
        // 30% of the photo's area on the canvas (200x260 shown at 680x884), cropped by mapBitmap
        Bitmap thumb = ((BitmapDrawable) ((ImageView) popup.findViewById(R.id.photoViewThumb)).getDrawable()).getBitmap();
        assertEquals(204, thumb.getWidth());
        assertEquals(265, thumb.getHeight());
        // Row 5 falls in the red half and row 260 in the blue half of the scaled photo.
        assertEquals(Color.RED, thumb.getPixel(100, 5));
        assertEquals(Color.BLUE, thumb.getPixel(100, 260));
        // With no effect applied, the effect choice is hidden.
        assertEquals(View.GONE, popup.findViewById(R.id.effectOption).getVisibility());
        popup.findViewById(R.id.imgClose).performClick();
        idle();
        assertNull(fragment(ac, R.id.rootView));

        snow();
        popup = popupSave();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.effectOption).getVisibility());
        assertEquals("Snow", ((TextView) popup.findViewById(R.id.radioEffectSave)).getText().toString());
        // both animated thumbnails centre the photo: its halves meet mid-height
        View effect = popup.findViewById(R.id.photoViewEffectAnimation);
        // Both animated thumbnails must switch from red to blue exactly at half their height.
        assertEquals(effect.getHeight() / 2, blueStart(effect));
        assertEquals(effect.getHeight() / 2, blueStart(popup.findViewById(R.id.photoViewBeforeAfter)));
    }

    @Test
    public void savesTheStillImageAsJpeg() throws Exception {
        openPhoto();
        File file = savedFile(save(popupSave(), R.id.radioNormalSave));
        // The popup must be gone once the save has finished.
        assertNull(fragment(ac, R.id.rootView));
        assertEquals("image/jpeg", media.rows.get(0).getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertTrue(file.getName().endsWith(".jpg"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(file.getAbsolutePath(), o);
        assertEquals("image/jpeg", o.outMimeType);
        // The saved size is the 680x884 canvas, not the 200x260 source.
        assertEquals(680, saved.getWidth());
        assertEquals(884, saved.getHeight());
        // JPEG is lossy, so threshold checks are used instead of exact colours. Row 10 is red and
        // row 870 is blue.
        assertTrue(Color.red(saved.getPixel(340, 10)) > 200 && Color.blue(saved.getPixel(340, 10)) < 50);
        assertTrue(Color.blue(saved.getPixel(340, 870)) > 200 && Color.red(saved.getPixel(340, 870)) < 50);
        // The save thread must never draw the live view; only the main thread may appear.
        assertEquals("the save thread leaves the view to the UI thread", Set.of(Looper.getMainLooper().getThread()), drawnOn);
    }

    @Test
    public void savesTheBeforeAfterAndEffectAnimationsAsGifs() throws Exception {
        openPhoto();
        snow();
        // The first save is the first insert, hence rows.get(0).
        File beforeAfter = savedFile(save(popupSave(), R.id.radioBeforeAfterSave));
        assertEquals("image/gif", media.rows.get(0).getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertTrue(beforeAfter.getName().endsWith(".gif"));
        // 10 frames forward, 8 back
        assertArrayEquals(new int[]{18, 680, 884}, gif(beforeAfter));
        File effect = savedFile(save(popupSave(), R.id.radioEffectSave));
        // The effect animation has 10 frames at canvas size.
        assertArrayEquals(new int[]{10, 680, 884}, gif(effect));
        assertEquals("the save thread leaves the view to the UI thread", Set.of(Looper.getMainLooper().getThread()), drawnOn);
    }

    @Test
    public void theSaveScreenSharesRatesAndCloses() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "saved.jpg");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/My Fake Look");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Inserts a real row and writes a 40x60 JPEG, so SaveActivity can show a thumbnail and a
        // path without the editor.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Installs ACTION_SEND handlers for two packages with icons. The Facebook option has no
        // installed handler, so it stays GONE.
        for (String app : new String[]{"com.whatsapp", "com.instagram.android"}) {
            install(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), app);
            shadowOf(pm).setApplicationIcon(app, new ColorDrawable(Color.GREEN));
        }
        Intent next = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class).putExtra("savedFile", uri);
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, next).setup().get();
        idle();
        String path = media.row(uri).getAsString(MediaStore.MediaColumns.DATA);
        assertEquals(path, ((TextView) save.findViewById(R.id.txtFilePath)).getText().toString());
        // 60 is the height of the written JPEG.
        assertEquals(60, ((ImageView) save.findViewById(R.id.imgThumb)).getDrawable().getIntrinsicHeight());
        assertEquals(View.VISIBLE, save.findViewById(R.id.optionWhatsApp).getVisibility());
        assertEquals(View.VISIBLE, save.findViewById(R.id.optionInstagram).getVisibility());
        assertEquals(View.GONE, save.findViewById(R.id.optionFacebook).getVisibility());

        save.findViewById(R.id.optionWhatsApp).performClick();
        // The started intent wraps the real share intent in EXTRA_INTENT. That share is pinned to
        // one package.
        Intent share = shadowOf(save).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("br.com.jalsavex.mylook.fileprovider", stream.getAuthority());
        // The stream is served through the app's file provider and must be as long as the saved
        // file.
        assertEquals(new File(path).length(), resolver.openAssetFileDescriptor(stream, "r").getLength());
        save.findViewById(R.id.optionOther).performClick();
        Intent chooser = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // No package is set, so the chooser can offer any ACTION_SEND handler.
        assertNull(share.getPackage());
        assertEquals(stream, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // rate: the store app, or a browser when there is none
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=br.com.jalsavex.mylook"));
        install(web, "browser");
        // Only the web handler is installed, so Rate must open the web page.
        save.findViewById(R.id.btnRate).performClick();
        assertEquals(web.getData(), shadowOf(save).getNextStartedActivity().getData());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=br.com.jalsavex.mylook"));
        install(market, "browser");
        // Once the market intent resolves, the rate panel must use it instead.
        save.findViewById(R.id.pnlRate).performClick();
        assertEquals(market.getData(), shadowOf(save).getNextStartedActivity().getData());

        // back: the stand-in ad never fills, so the screen closes
        back(save);
        assertTrue(save.isFinishing());
    }

    @Test
    public void backWaitsForALoadedInterstitialToCloseBeforeClosing() {
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class).setup().get();
        idle();
        // Zeroes the static lastIntersticial field on AdsUtil, which is shared by every test in
        // the process, before back is pressed.
        ReflectionHelpers.setStaticField(AdsUtil.class, "lastIntersticial", 0L);
        FullScreenContentCallback[] callback = new FullScreenContentCallback[1];
        InterstitialReference ref = ReflectionHelpers.getField(save, "adReference");
        // show() does nothing, and the callback is captured so the test can dismiss the ad itself.
        ref.interstitialAd = new InterstitialAd() {
            public void show(Activity activity) {
            }

            public void setFullScreenContentCallback(FullScreenContentCallback c) {
                callback[0] = c;
            }
        };
        back(save);
        assertNotNull(callback[0]);
        // Back has registered a callback and must not finish while the ad is up.
        assertFalse(save.isFinishing());
        // Dismissing the ad is what finally finishes the screen.
        callback[0].onAdDismissedFullScreenContent();
        assertTrue(save.isFinishing());
    }
}
