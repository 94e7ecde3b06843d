/*
 * Tests MainActivity and the screens it opens under Robolectric: camera capture through a
 * FileProvider, the system picker and the in-app gallery, shared or viewed images, ad removal,
 * About, rating and the paged help. Started activities are taken from the shadow's queue and
 * answered with receiveResult as the other app would answer. The in-app gallery reads from
 * MediaProvider registered under the "media" authority. Before each test the FileProvider cache is
 * cleared and unresolved intents are made to throw, so install() decides which other apps exist.
 * After each test, purchases are cleared so ad state does not carry over.
 */
package br.com.jalsavex.mylook;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;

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

import java.io.File;
import java.io.OutputStream;

import br.com.jalsavex.mylook.EditorTestSupport.MediaProvider;
import br.com.jalsavex.mylook.ads.Persistence;
import br.com.jalsavex.mylook.camera.CameraUtil;
import br.com.jalsavex.mylook.help.HelpData;
import br.com.jalsavex.mylook.help.HelpDialog;

import static br.com.jalsavex.mylook.EditorTestSupport.clearFileProviderCache;
import static br.com.jalsavex.mylook.EditorTestSupport.idle;
import static br.com.jalsavex.mylook.EditorTestSupport.install;
import static br.com.jalsavex.mylook.EditorTestSupport.withText;
import static br.com.jalsavex.mylook.EditorTestSupport.writePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    /**
     * The store's details link for this app. The About and rate tests register an app for it and
     * expect it as the started intent's data.
     */
    private static final String MARKET = "market://details?id=br.com.jalsavex.mylook";

    @Before
    public void host() {
        // Runs before every test because test order is not fixed and the camera test reaches
        // FileProvider.
        clearFileProviderCache();
        // as on a device, an intent nothing resolves throws ActivityNotFoundException
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @After
    public void clear() {
        // A purchase owned in one test would otherwise make later MainActivity starts hide the ad
        // options.
        BillingClient.StandIn.clearPurchases();
    }

    private static MainActivity start() {
        // setup takes the activity through create, start and resume, and idle then runs what it
        // posted to the main looper.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** The editor intent MainActivity started last. */
    private static Intent edition(Activity main) {
        // getNextStartedActivity removes the intent from the queue, so each call sees the next
        // start.
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityEdition.class.getName(), it.getComponent().getClassName());
        return it;
    }

    @Test
    public void startsAndShowsItsButtons() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest's launcher entry must be MainActivity, and it is started with that intent
        // as a launcher would.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        for (View v : new View[]{main.findViewById(R.id.btnOpenCamera), main.findViewById(R.id.btnOpenGallery),
                main.findViewById(R.id.btnAbout), withText(main.getWindow().getDecorView(), "How it works")}) {
            // isShown together with a non-zero size means each button is laid out and visible on a
            // 360x640 dp screen.
            assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        }
    }

    @Test
    public void takePhotoOpensTheEditorWithThePhoto() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.btnOpenCamera).performClick();
        // With unresolved intents checked and no camera registered, the click starts nothing.
        assertNull("no camera app installed: nothing opens", shadowOf(main).getNextStartedActivity());

        install(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "com.example.camera");
        // A refused storage permission on request code 1 must not start the camera, even with one
        // installed.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull("permission refused: no camera", shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.btnOpenCamera).performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        // Once a camera resolves, the capture intent carries an EXTRA_OUTPUT Uri under the app's
        // FileProvider authority.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("br.com.jalsavex.mylook.fileprovider", output.getAuthority());
        // RESULT_CANCELED from the camera starts no editor.
        shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull("camera cancelled: no editor", shadowOf(main).getNextStartedActivity());

        // the camera app writes its photo to the Uri it was given and answers OK
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            // Writing through the content resolver goes through FileProvider to the real file the
            // app will read.
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // On OK the editor gets the file's path in filePath, inside the external photos directory,
        // and the file decodes to the 120 px width written.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        String path = edition(main).getStringExtra("filePath");
        assertTrue(path.startsWith(main.getExternalFilesDir("photos").getPath()));
        assertEquals(120, BitmapFactory.decodeFile(path).getWidth());
    }

    /** A thumb of a photo turned a quarter by its EXIF tag shows upright; one of the photo's own size is usable. */
    @Test
    public void photoThumbsAreUprightAndUsable() throws Exception {
        // 40x20 pixels, with columns 0 to 19 red and 20 to 39 blue.
        int[] halves = new int[40 * 20];
        for (int i = 0; i < halves.length; i++) {
            halves[i] = i % 40 < 20 ? Color.RED : Color.BLUE;
        }
        Bitmap photo = Bitmap.createBitmap(halves, 40, 20, Bitmap.Config.ARGB_8888);
        File turned = writePhoto("turned.jpg", photo, Bitmap.CompressFormat.JPEG, 100);
        // The orientation tag is written into the saved JPEG, while its pixels stay 40x20
        // landscape.
        ExifInterface exif = new ExifInterface(turned.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // turned clockwise, the left half is on top
        Bitmap thumb = new CameraUtil().loadThumb(turned.getAbsolutePath(), 20, 40);
        // The thumb is asked for at the turned size of 20x40. (10,5) is in its top half and
        // (10,35) in its bottom half. JPEG blurs colours, so the thresholds of 200 and 60 stand in
        // for exact red and blue.
        assertTrue(Color.red(thumb.getPixel(10, 5)) > 200 && Color.blue(thumb.getPixel(10, 5)) < 60);
        assertTrue(Color.blue(thumb.getPixel(10, 35)) > 200 && Color.red(thumb.getPixel(10, 35)) < 60);

        File plain = writePhoto("plain.jpg", photo, Bitmap.CompressFormat.JPEG, 100);
        // A thumb at the photo's own 40x20 size must come back not recycled, so callers can still
        // draw it.
        assertFalse(new CameraUtil().loadThumb(plain.getAbsolutePath(), 40, 20).isRecycled());
    }

    @Test
    public void pickPictureOpensTheEditorWithItsUri() {
        // Registered before start, so a picker resolves for ACTION_PICK on the images content Uri.
        install(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "com.example.photos");
        MainActivity main = start();
        main.findViewById(R.id.btnOpenGallery).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // Neither a cancel nor an OK without data starts the editor.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent()); // OK without a picture
        assertNull("cancelled or nothing picked: no editor", shadowOf(main).getNextStartedActivity());

        // The picked Uri reaches the editor as its only extra, "uri".
        Uri picked = Uri.parse("content://media/external/images/media/42");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent it = edition(main);
        assertEquals(picked, it.getParcelableExtra("uri"));
        assertEquals(1, it.getExtras().size());
    }

    @Test
    public void inAppGalleryListsFoldersAndOpensThePickedImage() {
        // Registers MediaProvider under the authority MediaStore Uris use, so the gallery's
        // queries reach it.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Each row is {bucket id, folder name, image id}: three images in bucket 10 "Camera" and
        // one in bucket 20 "Downloads", so the gallery should show two folders.
        media.images = new Object[][]{{10L, "Camera", 7L}, {10L, "Camera", 8L}, {10L, "Camera", 9L}, {20L, "Downloads", 30L}};
        MainActivity main = start();
        main.findViewById(R.id.btnOpenGallery).performClick(); // no picker app: the in-app gallery opens
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityGallery.class.getName(), open.getComponent().getClassName());

        Activity gallery = Robolectric.buildActivity(ActivityGallery.class, open).setup().get();
        idle();
        GridView folders = gallery.findViewById(R.id.imagesView);
        // There is one grid entry per bucket, and Downloads is second, at child 1.
        assertEquals(2, folders.getAdapter().getCount());
        assertEquals("Downloads", ((TextView) folders.getChildAt(1).findViewById(R.id.folderName)).getText().toString());
        // Opening Camera passes its bucket id as the string "10" and its name under "pasta".
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        Intent inFolder = shadowOf(gallery).getNextStartedActivity();
        assertEquals("10", inFolder.getStringExtra("bucketId"));
        assertEquals("Camera", inFolder.getStringExtra("pasta"));

        Activity folder = Robolectric.buildActivity(ActivityFolder.class, inFolder).setup().get();
        idle();
        GridView images = folder.findViewById(R.id.imagesView);
        // The folder's query sends "10" as args[0], which matches three rows. Clicking position 1,
        // image 8, finishes the folder with its result.
        assertEquals(3, images.getAdapter().getCount());
        images.performItemClick(images.getChildAt(1), 1, 1);
        assertTrue(folder.isFinishing());

        // Results are handed back by hand, folder to gallery and then gallery to main, as the
        // system would deliver them. The editor then gets file=true and image id 8.
        shadowOf(gallery).receiveResult(inFolder, shadowOf(folder).getResultCode(), shadowOf(folder).getResultIntent());
        assertTrue(gallery.isFinishing());
        shadowOf(main).receiveResult(open, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        Intent it = edition(main);
        assertTrue(it.getBooleanExtra("file", false));
        assertEquals(8L, it.getLongExtra("id", -1));
    }

    @Test
    public void inAppGalleryEmptyOrRefused() {
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        MainActivity main = start();
        main.findViewById(R.id.btnOpenGallery).performClick();
        Activity empty = Robolectric.buildActivity(ActivityGallery.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // With no images, the gallery shows the empty layout and its no-items text and hides the
        // grid.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.layoutNoItens).getVisibility());
        assertEquals(main.getString(R.string.gallery_no_itens), ((TextView) empty.findViewById(R.id.txtNoItens)).getText().toString());
        assertEquals(View.GONE, empty.findViewById(R.id.imagesView).getVisibility());

        // refuse makes every query throw SecurityException, as when the storage permission is
        // missing.
        media.refuse = true;
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false); // the system's permission dialog
        Activity gallery = Robolectric.buildActivity(ActivityGallery.class).setup().get();
        // The gallery asks for READ_EXTERNAL_STORAGE, and a denial is fed back with the same
        // request code and permissions.
        ShadowActivity.PermissionsRequest asked = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        gallery.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The denial shows an error dialog, and its positive button finishes the gallery with
        // RESULT_CANCELED.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
    }

    @Test
    public void sharedOrViewedImageOpensTheEditorOnce() {
        Uri shared = Uri.parse("content://com.example.files/photo.png");
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, shared);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, send).setup();
        // An image shared through ACTION_SEND with EXTRA_STREAM reaches the editor as "uri".
        assertEquals(shared, edition(controller.get()).getParcelableExtra("uri"));
        // After recreation the activity holds the same intent, yet the editor is not started a
        // second time.
        controller.recreate();
        assertNull("not again after recreation", shadowOf(controller.get()).getNextStartedActivity());

        // ACTION_VIEW with an image type also opens the editor, while a text/plain share with a
        // stream does not.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(shared, "image/jpeg");
        assertEquals(shared, edition(Robolectric.buildActivity(MainActivity.class, view).setup().get()).getParcelableExtra("uri"));
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, shared);
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class, text).setup().get()).getNextStartedActivity());
    }

    @Test
    public void adRemovalHidesTheAdOptionsOnlyWhenOwned() {
        MainActivity main = start();
        // After the unfinished purchase tap, the buy card and the ad template stay visible and no
        // ad purchase is stored.
        main.findViewById(R.id.cardBuyAds).performClick(); // the stand-in's flow never completes
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardBuyAds).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_template).getVisibility());
        assertFalse(Persistence.isAdPurchase(main));

        // With ad_removal owned before a fresh start, the activity hides the ad template, the
        // free-apps panel and the buy card, and records the purchase.
        BillingClient.StandIn.ownPurchase("ad_removal");
        main = start();
        assertEquals(View.GONE, main.findViewById(R.id.my_template).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.pnlFreeApps).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.cardBuyAds).getVisibility());
        assertTrue(Persistence.isAdPurchase(main));
    }

    @Test
    public void aboutShowsTheVersionAndRatesInTheStore() {
        // The store app is installed so the market link resolves while unresolved intents throw.
        install(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET)), "com.android.vending");
        MainActivity main = start();
        main.findViewById(R.id.btnAbout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityAbout.class.getName(), open.getComponent().getClassName());

        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class, open).setup().get();
        // The version text shown in About must contain 1.0.
        assertTrue(((TextView) about.findViewById(R.id.txtAboutVersion)).getText().toString().contains("1.0"));
        // Rate in About starts the market link.
        about.findViewById(R.id.btnAboutRate).performClick();
        assertEquals(Uri.parse(MARKET), shadowOf(about).getNextStartedActivity().getData());
    }

    @Test
    public void rateOpensTheStoreOrElseTheBrowser() {
        // With only a browser answering the web link, Rate us opens the web page.
        String web = "http://play.google.com/store/apps/details?id=br.com.jalsavex.mylook";
        install(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), "com.example.browser");
        MainActivity main = start();
        withText(main.getWindow().getDecorView(), "Rate us").performClick();
        assertEquals(Uri.parse(web), shadowOf(main).getNextStartedActivity().getData());

        // Once a store app answers the market link, the same button prefers the store.
        install(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET)), "com.android.vending");
        withText(main.getWindow().getDecorView(), "Rate us").performClick();
        assertEquals(Uri.parse(MARKET), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void helpCardsOpenTheirPagedHelp() {
        MainActivity main = start();
        withText(main.getWindow().getDecorView(), "How it works").performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityHelp.class.getName(), open.getComponent().getClassName());

        ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class, open).setup().get();
        idle();
        RecyclerView cards = help.findViewById(R.id.rv);
        // The help list holds four cards.
        assertEquals(4, cards.getAdapter().getItemCount());
        cards.getChildAt(0).performClick(); // the cartoon card: five pages
        idle();
        // The card's dialog is found through the fragment manager by the tag it was shown with.
        DialogFragment dialog = (DialogFragment) help.getSupportFragmentManager().findFragmentByTag("");
        View pages = dialog.getView();
        ViewPager pager = pages.findViewById(R.id.pager);
        ViewGroup dots = pages.findViewById(R.id.circlePages);
        Button next = pages.findViewById(R.id.buttonNext);
        // There is one dot per page. Each Next moves one page on, enables the new page's dot and
        // disables the previous one.
        assertEquals(5, dots.getChildCount());
        for (int page = 1; page < 5; page++) {
            next.performClick();
            idle();
            assertEquals(page, pager.getCurrentItem());
            assertTrue(dots.getChildAt(page).isEnabled() && !dots.getChildAt(page - 1).isEnabled());
        }
        // On the last page Next reads Close and Skip is hidden. Pressing Next there dismisses the
        // dialog, so no fragment remains under its tag.
        assertEquals(help.getString(R.string.close), next.getText().toString());
        assertEquals(View.INVISIBLE, pages.findViewById(R.id.buttonSkip).getVisibility());
        next.performClick();
        idle();
        assertNull(help.getSupportFragmentManager().findFragmentByTag(""));

        // pages with a still image or no overlay page on: there is no frame animation to restart
        HelpDialog still = new HelpDialog();
        // Three pages, of which only the middle one is given a drawable; paging to the last must
        // still work.
        still.data = new HelpData[]{new HelpData(-1, -1, R.string.close), new HelpData(-1, R.drawable.bolha, R.string.close),
                new HelpData(-1, -1, R.string.close)};
        still.show(help.getSupportFragmentManager(), "still");
        idle();
        for (int page = 1; page < 3; page++) {
            still.getView().findViewById(R.id.buttonNext).performClick();
            idle();
        }
        // Two Next clicks land on page 2, the last page.
        assertEquals(2, ((ViewPager) still.getView().findViewById(R.id.pager)).getCurrentItem());

        // The return arrow finishes the help activity.
        help.findViewById(R.id.imgReturn).performClick();
        assertTrue(help.isFinishing());
    }
}
