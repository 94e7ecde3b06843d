/*
 * Saves the edited drawing either as a JPEG or as an animated GIF while a wait panel shows
 * progress. showSaving puts the save layout in the panel and calls startSaveThread, which runs the
 * save on a worker thread. Every read or change of the drawing view goes through onUiThread, which
 * runs it on the UI thread and waits for the result. On success, the popups are dismissed and
 * SaveActivity opens with the saved Uri; any exception instead shows an error dialog. On Android Q
 * and later, files go through MediaStore under Pictures, on older versions to a plain file, and
 * each time the gallery is notified.
 */
package br.com.jalsavex.mylook.popup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import br.com.jalsavex.mylook.ActivityEdition;
import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.SaveActivity;
import br.com.jalsavex.mylook.camera.CameraUtil;
import br.com.jalsavex.mylook.drag.IFDrawView;
import br.com.jalsavex.mylook.drag.effects.EffectFactory;
import br.com.jalsavex.mylook.drag.effects.EffectManager;
import br.com.jalsavex.mylook.gif.GIFEncoderJava;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PopupSaveDone {

    /**
     * Replaces whatever pnlWait holds with the save layout. setImageSaved(true) is called before
     * the save starts, so it is set whether or not the save later succeeds.
     */
    public void showSaving(DialogFragment openedPopup, ViewGroup pnlWait, IFDrawView editView, ActivityEdition ac, IFDrawView.GIF_SaveMode mode) {
        LayoutInflater layoutInflater = (LayoutInflater) ac.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = layoutInflater.inflate(R.layout.new_popup_save, null);

        pnlWait.removeAllViews();
        pnlWait.addView(popupView);

        ac.setImageSaved(true);
        startSaveThread(openedPopup, popupView, mode, ac, editView);
    }

    /**
     * Shows one of the two progress bars: a static save keeps only the indeterminate spinner, and
     * the GIF modes keep the horizontal bar, which generateGIF fills in.
     */
    private void startSaveThread(DialogFragment openedPopup, View popupView, IFDrawView.GIF_SaveMode mode, ActivityEdition ac, IFDrawView editView) {

        CameraUtil util = new CameraUtil();
        util.getAppsCompartilhar(ac);

        // Built here on the UI thread but shown later from the worker's catch block via
        // runOnUiThread; its cancel button only closes it.
        final AlertDialog.Builder dialogError = new AlertDialog.Builder(ac);
        dialogError.setCancelable(false);
        dialogError.setTitle(R.string.error);
        dialogError.setNegativeButton(ac.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final ProgressBar progressHorizontal = popupView.findViewById(R.id.progressHorizontal);
        ProgressBar indeterminado = popupView.findViewById(R.id.progressIndeterminado);

        if (mode == IFDrawView.GIF_SaveMode.STATIC_FILE) {
            progressHorizontal.setVisibility(View.GONE);
        } else {
            indeterminado.setVisibility(View.GONE);
        }

        // The worker starts from a Runnable posted to the panel, so it begins only after the UI
        // thread has handled the layout change queued by showSaving.
        popupView.findViewById(R.id.pnlWait).post(new Runnable() {
            public void run() {
                System.out.println("EditionActivity.evtSaveAndShare() thread ok");
                Thread t = new Thread() {

                    public void run() {

                        try {

                            Uri savedFile = saveFileQ(editView, mode, progressHorizontal, ac);

                            // Dismissal is posted to the UI thread. The worker does not wait for
                            // it and goes straight on to start SaveActivity.
                            ac.runOnUiThread(new Runnable() {
                                public void run() {

                                    System.out.println("PopupSaveDone.run fechando popup save v2 ac : " + ac + " openedPopup " + openedPopup);
                                    if (ac != null) {
                                        ac.dismissSavePopup();
                                    }
                                    if (openedPopup!=null) {
                                        try {
                                            openedPopup.dismiss();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            });



                            Intent saveActivity = new Intent(ac, SaveActivity.class);
                            // A content Uri on Q and later, a file Uri before; Uri is Parcelable,
                            // so it travels as the "savedFile" extra.
                            saveActivity.putExtra("savedFile", savedFile);
                            ac.startActivity(saveActivity);

                        } catch (Exception e) {
                            e.printStackTrace();
                            ac.runOnUiThread(new Runnable() {
                                public void run() {
                                    // The dialog is not shown once the activity is finishing; the
                                    // message is the exception's message, which can be null.
                                    if (!ac.isFinishing()) {
                                        dialogError.setMessage(e.getMessage());
                                        dialogError.show();
                                    }
                                }
                            });
                        }

                    }
                };
                t.start();
            }
        });

    }


    /**
     * STATIC_FILE gives a JPEG; every other mode gives a GIF built for that mode.
     */
    private Uri saveFileQ(IFDrawView drawView, IFDrawView.GIF_SaveMode mode, ProgressBar progress, ActivityEdition ac) throws Exception {
        if (mode == IFDrawView.GIF_SaveMode.STATIC_FILE) {
            return saveToFile(ac, drawView); // save the file
        } else {
            return generateGIF(mode, progress, ac, drawView); // gera gif
        }
    }

    /**
     * Gets the crop area on the UI thread, then encodes every frame into memory before any file is
     * opened, and only then writes the bytes out. The frame count and delay depend on the view's
     * effect.
     */
    private Uri generateGIF(IFDrawView.GIF_SaveMode mode, ProgressBar progress, ActivityEdition ac, IFDrawView drawView) throws Exception {
        CameraUtil util = new CameraUtil();
        String name = util.generateName();
        Uri uri;
        // mapDrawingCache gives the area all frames are cropped to, and the drawing cache is
        // enabled before any frame is read.
        final Rect cropRect = onUiThread(ac, new Callable<Rect>() {
            public Rect call() {
                Rect cropRect = drawView.mapDrawingCache();// obtem area util para gerar gif;
                drawView.setDrawingCacheEnabled(true);
                return cropRect;
            }
        });

        System.out.println("ActivityEdition.saveFile name : |" + name + "| getFinalPathFolder : |" + util.getFinalPathFolder() + "|");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GIFEncoderJava encoder = new GIFEncoderJava();
        final EffectManager effectManager = drawView.getEffectManager();

        int prints = 15;
        int delay = 30;

        // The 15 set above is replaced in every branch. LIGHT gives 10 frames with delay 170; LEAF
        // or BUBBLE gives 15 frames with delay 30; any other effect, or no effect manager, gives
        // 10 frames with delay 30.
        if (effectManager != null) {
            if (drawView.getEffectManager().getTipoEfeito() == EffectFactory.LIGHT) {
                prints = 10;
                delay = 170;
            } else if (drawView.getEffectManager().getTipoEfeito() == EffectFactory.LEAF || drawView.getEffectManager().getTipoEfeito() == EffectFactory.BUBBLE) {
                prints = 15;
            } else {
                prints = 10;
            }
        } else {
            prints = 10;
        }


        encoder.start(bos);
        encoder.setDelay(delay);
        // The GIF size is the crop rectangle's size, for example a Rect(10, 20, 410, 620) gives
        // 400 by 600.
        encoder.setSize(cropRect.right - cropRect.left, cropRect.bottom - cropRect.top);

        for (int i = 0; i < prints; i++) {
            if (mode == IFDrawView.GIF_SaveMode.BEFORE_AFTER) {
                // BEFORE_AFTER scales by 5.55 to leave room for the reverse pass: frames 0 to 9
                // show 0 to 49. Other modes spread over 100, for example 10 frames show 0, 10 and
                // so on up to 90.
                progress.setProgress((int) (i * 5.55));
            } else {
                progress.setProgress((int) (i * (100/(double)prints)));
            }
            System.out.println("PopupSaveDone.generateGIF " + progress.getProgress());

            System.out.println("PopupSaveDone.generateGIF vai solicitar drawingcache");
            Bitmap frame = frameOnUiThread(ac, drawView, i, mode, cropRect);
            System.out.println("PopupSaveDone.generateGIF getDrawingCache - OK");
            // Frames 0 and 9 get delay 400; it is set just before addFrame and reset to delay
            // right after, so the next frame is back to the normal value.
            if (i == 9 && mode == IFDrawView.GIF_SaveMode.BEFORE_AFTER) {
                // pausa mais longa no ultimo quadro
                encoder.setDelay(400);
            }
            if (i == 0 && mode == IFDrawView.GIF_SaveMode.BEFORE_AFTER) {
                // pausa mais longa no primeiro quadro
                encoder.setDelay(400);
            }
            encoder.addFrame(frame);
            encoder.setDelay(delay);
        }



        if (mode == IFDrawView.GIF_SaveMode.BEFORE_AFTER) {
            // Adds frames 8 down to 1 again, so the GIF plays 0 to 9 and back to 1 before it loops
            // to 0, with neither end frame repeated. Progress runs from (9-8+9)*5.55 = 55 to
            // (9-1+9)*5.55 = 94.
            for (int i = 8; i >= 1; i--) { // executa tudo de novo de trás pra frente
                progress.setProgress((int) ((9 - i + 9) * 5.55));
                System.out.println("PopupSaveDone.generateGIF befre after" + progress.getProgress());
                encoder.addFrame(frameOnUiThread(ac, drawView, i, mode, cropRect));
            }
        }



        // Resets the view's frame index on the UI thread once every frame has been captured.
        onUiThread(ac, new Callable<Void>() {
            public Void call() {
                drawView.setDrawIndex(null, null);
                return null;
            }
        });

        // finish completes the GIF in bos, which must be done before its bytes are copied to the
        // file.
        encoder.finish();
        File photoFile  = new File(util.getFinalPathFolder(), name + ".gif");
        photoFile.getParentFile().mkdirs();

        OutputStream imageOutStream;

        // On Q and later, the File only supplies the name and the bytes go to a MediaStore entry.
        // Before Q they go to the File itself, which is why mkdirs runs first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = createFileQ(ac.getContentResolver(), photoFile.getName(), "image/gif");
            imageOutStream = ac.getContentResolver().openOutputStream(uri);
            System.out.println("ImageViewAlpha.saveToFile android Q imageOutStream criado ");
        } else {
            imageOutStream = new FileOutputStream(photoFile);
            uri = Uri.fromFile(photoFile);
        }

        // escreve o conteudo no arquivo e fecha

        bos.writeTo(imageOutStream);
        bos.close();

        imageOutStream.close();

        // The drawing cache stays enabled until the file is fully written, and is then turned off
        // on the UI thread.
        onUiThread(ac, new Callable<Void>() {
            public Void call() {
                drawView.setDrawingCacheEnabled(false);
                return null;
            }
        });
        util.notifyGallery(ac, uri);
        return uri;
    }

    /**
     * Runs the view work on the UI thread and waits for its result: the save thread must not change
     * the drawing view or its drawing cache while the view is on screen.
     */
    /** Sets the frame on the UI thread and gives back its part of the drawing cache. */
    private static Bitmap frameOnUiThread(ActivityEdition ac, final IFDrawView drawView, final int index,
            final IFDrawView.GIF_SaveMode mode, final Rect cropRect) throws Exception {
        return onUiThread(ac, new Callable<Bitmap>() {
            public Bitmap call() {
                drawView.setDrawIndex(index, mode);
                // o primeiro quadro usa o cache atual, os demais reconstroem o cache
                if (index != 0) {
                    drawView.destroyDrawingCache();
                    drawView.buildDrawingCache();
                }
                return drawView.getDrawingCache(cropRect);
            }
        });
    }

    /**
     * The calling thread waits in get until the UI thread has run the work. An exception thrown
     * there comes back wrapped in an ExecutionException, whose message is then what the error
     * dialog shows.
     */
    private static <T> T onUiThread(ActivityEdition ac, Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<T>(work);
        ac.runOnUiThread(task);
        return task.get();
    }

    /**
     * Inserts a new MediaStore image entry under Pictures plus CameraUtil.final_folder, with the
     * given display name and MIME type, and returns its content Uri for writing.
     */
    private Uri createFileQ(ContentResolver resolver, String arquivo, String mimeType) {
        ContentValues values = new ContentValues();

        String relativeLocation = Environment.DIRECTORY_PICTURES + "/" + CameraUtil.final_folder;

        values.put(MediaStore.MediaColumns.DISPLAY_NAME, arquivo);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);

        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }





    /**
     * Opens the output first, then takes the cropped drawing cache on the UI thread. The JPEG is
     * compressed at quality 100 on the worker thread, the cache is turned off, and the stream is
     * flushed and closed before the gallery is notified.
     */
    private Uri saveToFile(ActivityEdition ac,  IFDrawView drawView) throws Exception {
        CameraUtil util = new CameraUtil();
        String name = util.generateName();
        Uri uri;

        System.out.println("ActivityEdition.saveFile name : |" + name + "| getFinalPathFolder : |" + util.getFinalPathFolder() + "|");

        File photoFile = new File(util.getFinalPathFolder(), name + ".jpg");
        photoFile.getParentFile().mkdirs();

        OutputStream imageOutStream;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = createFileQ(ac.getContentResolver(), photoFile.getName(), "image/jpeg");
            imageOutStream = ac.getContentResolver().openOutputStream(uri);
            System.out.println("ImageViewAlpha.saveToFile android Q imageOutStream criado ");
        } else {
            imageOutStream = new FileOutputStream(photoFile);
            uri = Uri.fromFile(photoFile);
            photoFile.getParentFile().mkdirs();
        }

        Bitmap bitmap = onUiThread(ac, new Callable<Bitmap>() {
            public Bitmap call() {
                Rect cropRect = drawView.mapDrawingCache(); // obtem area util para sar jpg;
                drawView.setDrawingCacheEnabled(true);

                return drawView.getDrawingCache(cropRect);
            }
        });

        // Compression runs on the save thread while the drawing cache is still enabled; the cache
        // is switched off only afterwards.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageOutStream); // grava a imagem

        onUiThread(ac, new Callable<Void>() {
            public Void call() {
                drawView.setDrawingCacheEnabled(false);
                return null;
            }
        });
        imageOutStream.flush();
        imageOutStream.close();

        util.notifyGallery(ac, uri); // notifica a galeria
        return uri;
    }

}
