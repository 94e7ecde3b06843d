/*
 * Builds the save-options dialog shown over the editing activity: it renders shrunken snapshots of
 * the drawing view (the plain result, a before/after pair and an effect preview), lets the user
 * pick one of three save options, and hands the choice to PopupSaveDone. The host must be an
 * ActivityEdition, and view setup waits for a posted Runnable. A background thread keeps asking
 * the UI thread to invalidate the two animated previews until stopThread or onDestroy interrupts
 * it. Closing goes through the host's dismissSavePopup, since outside taps do not cancel.
 */
package br.com.jalsavex.mylook.popup;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import br.com.jalsavex.mylook.ActivityEdition;
import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.controls.GRadioGroup;
import br.com.jalsavex.mylook.drag.FinalThumbAnimation;
import br.com.jalsavex.mylook.drag.IFDrawView;

public class PopupSaveOptions extends DialogFragment {
    /**
     * Ticker started by configureView; held so stopThread and onDestroy can interrupt it, and
     * nulled afterwards so a later stop does nothing.
     */
    private Thread invalidateThread;

    public PopupSaveOptions() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        System.out.println("PopupSaveOptions.onCreateView");

        final View rootView = inflater.inflate(R.layout.popup_save_options, container, false);
        // The cast throws ClassCastException under any other host activity; if getActivity returns
        // null, the view comes back with no listeners or previews.
        final ActivityEdition ac = (ActivityEdition) getActivity();

        if (ac != null) {
            rootView.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ac.dismissSavePopup();
                }
            });

            // Posted so that configureView runs later on the UI thread, after the inflated view is
            // in place, rather than during inflation.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    final IFDrawView draw = ac.getDrawView();
                    configureView(rootView, draw, ac);
                }
            });
        }

        return rootView;
    }

    public void stopThread() {
        if (invalidateThread != null) {
            System.out.println("PopupSaveOptions.stopThread interrompendo thread invalidate");
            invalidateThread.interrupt();
            invalidateThread = null;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        System.out.println("PopupSaveOptions.onCreateDialog");
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onDestroy() {
        System.out.println("PopupSaveOptions.onDestroy");

        if (invalidateThread != null) {
            invalidateThread.interrupt();
            invalidateThread = null;
        }

        super.onDestroy();
    }

    /**
     * Captures three snapshots with the same cropRect: the view as it stands, then after
     * setDrawIndex(-8, BEFORE_AFTER), then after setDrawIndex(-9, EFFECT). setDrawIndex(null,
     * null) resets the view between and after these captures, so the drawing view ends in its
     * normal mode. Each capture enables the drawing cache, reads it and disables it again.
     */
    private void configureView(final View rootView, final IFDrawView draw, final ActivityEdition ac) {
        Rect cropRect = draw.mapDrawingCache();
        draw.setDrawingCacheEnabled(true);
        Bitmap image = draw.getDrawingCache(cropRect);
        Bitmap scaledImage = null;

        if (image != null) {
            double w = image.getWidth();
            double h = image.getHeight();

            // Scales to 30% with truncation, so a 1001x801 capture becomes 300x240; a null capture
            // leaves the thumbnail null.
            scaledImage = Bitmap.createScaledBitmap(image, (int) (w * .3), (int) (h * .3), true);
        }

        draw.setDrawingCacheEnabled(false);

        Bitmap scaledImageEffect = null;
        Bitmap scaledImageBefore = null;

        draw.setDrawIndex(-8, IFDrawView.GIF_SaveMode.BEFORE_AFTER);
        draw.setDrawingCacheEnabled(true);
        image = draw.getDrawingCache(cropRect);

        if (image != null) {
            double w = image.getWidth();
            double h = image.getHeight();

            scaledImageBefore = Bitmap.createScaledBitmap(image, (int) (w * .3), (int) (h * .3), true);
        }

        draw.setDrawingCacheEnabled(false);
        draw.setDrawIndex(null, null);
        draw.setDrawIndex(-9, IFDrawView.GIF_SaveMode.EFFECT);
        draw.setDrawingCacheEnabled(true);
        image = draw.getDrawingCache(cropRect);

        if (image != null) {
            double w = image.getWidth();
            double h = image.getHeight();

            scaledImageEffect = Bitmap.createScaledBitmap(image, (int) (w * .3), (int) (h * .3), true);
        }

        draw.setDrawingCacheEnabled(false);

        draw.setDrawIndex(null, null);

        final ImageView imgThumb = rootView.findViewById(R.id.photoViewThumb);
        final FinalThumbAnimation imgBeforeAfter = rootView.findViewById(R.id.photoViewBeforeAfter);
        // The before/after preview is given the before-mode snapshot together with the plain
        // snapshot.
        imgBeforeAfter.setBeforeAfterImage(scaledImageBefore, scaledImage);
        final FinalThumbAnimation imgEffectAnimation = rootView.findViewById(R.id.photoViewEffectAnimation);

        // The effect option is offered only when an effect manager exists and has a current
        // effect; otherwise its row is hidden.
        if (draw.getEffectManager() != null) {
            if (draw.getEffectManager().getCurrentEffect() != null) {
                imgEffectAnimation.setImageBitmap(scaledImageEffect);
                imgEffectAnimation.setEffect(draw.getEffectManager().getCurrentEffect());
                RadioButton radioEffect = rootView.findViewById(R.id.radioEffectSave);
                radioEffect.setText(draw.getEffectManager().getEffectName());
            } else {
                rootView.findViewById(R.id.effectOption).setVisibility(View.GONE);
            }
        } else {
            rootView.findViewById(R.id.effectOption).setVisibility(View.GONE);
        }

        imgThumb.setImageBitmap(scaledImage);
        ((TextView)rootView.findViewById(R.id.txtStaticImage)).append(" (JPG)");
        ((TextView)rootView.findViewById(R.id.txtAnimation)).append(" (GIF)");

        // Wraps the three save radio buttons; the id from getSelectedRadio picks the save mode
        // when Next is pressed.
        final GRadioGroup gr = new GRadioGroup(rootView, R.id.radioNormalSave, R.id.radioBeforeAfterSave, R.id.radioEffectSave);

        invalidateThread = new Thread() {
            public void run() {
                System.out.println("ActivityEdition.run INICIO DA THREAD INVALIDATE");
                try {
                    final Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            imgEffectAnimation.invalidate();
                            imgBeforeAfter.invalidate();
                        }
                    };

                    // Sleeps 50 ms between posts, about 20 redraw requests per second; only an
                    // exception, such as the InterruptedException from an interrupted sleep, ends
                    // the loop.
                    while(true) {
                        Thread.sleep(50);
                        ac.runOnUiThread(myRunnable);
                    }
                } catch (Exception ex) {
                    System.out.println("ActivityEdition.run interrupcao da thread " + ex.getMessage());
                    System.out.println("ActivityEdition.run MORTE NATURAL DA THREAD");
                    return;
                }
            }
        };

        invalidateThread.start();

        rootView.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("ActivityEdition.onClick NEXT");

                IFDrawView.GIF_SaveMode saveMode = null;

                // If none of the three ids matches, saveMode stays null and is passed on as null.
                if (gr.getSelectedRadio().intValue() == R.id.radioBeforeAfterSave) {
                    System.out.println("PopupSaveOptions.onClick SALVAR GIF ANTES X DEPOIS");
                    saveMode = IFDrawView.GIF_SaveMode.BEFORE_AFTER;
                } else if (gr.getSelectedRadio().intValue() == R.id.radioEffectSave) {
                    System.out.println("PopupSaveOptions.onClick SALVAR GIF EFEITO");
                    saveMode = IFDrawView.GIF_SaveMode.EFFECT;
                } else if (gr.getSelectedRadio().intValue() == R.id.radioNormalSave) {
                    saveMode = IFDrawView.GIF_SaveMode.STATIC_FILE;
                    System.out.println("PopupSaveOptions.onClick SALVAR IMAGEM NORMAL");
                }

                System.out.println("PopupSaveOptions.onClick realizar transicao " + getDialog());
                // The title switches to the saving text before showSaving receives this fragment,
                // the popup's root group, the drawing view, the activity and the chosen mode.
                final ViewGroup vg = rootView.findViewById(R.id.rootPopupView);
                ((TextView)rootView.findViewById(R.id.txtTitle)).setText(getString(R.string.save_saving));

                PopupSaveDone psd = new PopupSaveDone();
                psd.showSaving(PopupSaveOptions.this,
                        vg,
                        draw,
                        ac,
                        saveMode);
            }
        });
    }
}
