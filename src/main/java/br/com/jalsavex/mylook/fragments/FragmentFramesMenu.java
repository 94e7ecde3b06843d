/*
 * Builds the frames menu. It switches the drawing view into frames mode and shows a wait
 * indicator. A worker thread then gathers the frame items, bundled "moldura" drawables first and
 * external ones after, and loads a 70 dp square bitmap into each item. Back on the UI thread, one
 * image view per item replaces the contents of framesContent, and a tap on one sets that item as
 * the drawing view's frame and redraws.
 */
package br.com.jalsavex.mylook.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import br.com.jalsavex.mylook.ActivityEdition;
import br.com.jalsavex.mylook.CartoonFactory;
import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.camera.CameraUtil;
import br.com.jalsavex.mylook.drag.IFDrawView;
import br.com.jalsavex.mylook.drag.MENU_ACTION;
import br.com.jalsavex.mylook.image.Item;
import br.com.jalsavex.mylook.image.OverImageView;
import br.com.jalsavex.util.activity.ActivityHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FragmentFramesMenu extends Fragment {

    /**
     * Stays null when there is no activity or no drawing view, and then loadFrames is never
     * called.
     */
    private IFDrawView draw = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_menu_frames, container, false);
        // The host must be an ActivityEdition, because this cast runs outside the try block.
        ActivityEdition activity = (ActivityEdition) getActivity();

        if (activity != null) {
            try {
                draw = activity.getDrawView();

                if (draw == null) {
                    System.out.println("FragmentFramesMenu.onActivityCreated evitando crash");

                    return view;
                }

                draw.setMenuAction(MENU_ACTION.FRAMES);

                loadFrames(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return view;
    }

    /**
     * Unlike the other menus, this method does not null-check waitCartoon or framesContent, so
     * both must exist in new_menu_frames.
     */
    private void loadFrames(View view) {
        final View waitView = view.findViewById(R.id.waitCartoon);
        waitView.setVisibility(View.VISIBLE);
        final ViewGroup framesContent = view.findViewById(R.id.framesContent);
        framesContent.setVisibility(View.GONE);

        final Context context = getContext();
        // Resources and context are read here, before the worker starts, while the fragment is
        // attached.
        final float thumbSize = ActivityHelper.getDp(getResources(), 70.0F);

        new Thread() {
            public void run() {
                try {
                    // loadItems calls getContext on the worker thread, at the time the worker
                    // runs.
                    final List<Item> itens = loadItems();

                    CameraUtil cameraUtil = new CameraUtil();

                    // Every bitmap is loaded before any view is built. An exception anywhere in
                    // this loop is caught below, which leaves the indicator showing and the list
                    // hidden.
                    for (Item item : itens) {
                        item.loadedBmp = cameraUtil.loadScaledItem(context,item,thumbSize,thumbSize);
                    }

                    final Activity ac = getActivity();

                    if (ac != null) {
                        ac.runOnUiThread(new Runnable() {
                            public void run() {
                                // The fragment may have been detached while the worker ran.
                                if (getActivity() != null) {
                                    // Clears any children that were already in the container
                                    // before adding one view per item.
                                    framesContent.removeAllViews();

                                    int lar = (int) ActivityHelper.getDp(getResources(), 90);
                                    int alt = (int) ActivityHelper.getDp(getResources(), 60);

                                    for (Item item : itens) {
                                        // An IOException for one item skips only that item, and
                                        // the rest are still added.
                                        try {
                                            OverImageView viewFrame = createNewView(item, lar, alt);

                                            framesContent.addView(viewFrame);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }


                                    View wait = view.findViewById(R.id.waitCartoon);

                                    if (wait != null) {
                                        wait.setVisibility(View.GONE);
                                    }

                                    framesContent.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } else {
                        System.out.println("FragmentFramesMenu.loadFrames().new Thread() {...}.run() evitando crash");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Runs on the UI thread. The thumbnail shown is loaded again from the item's resources at 90
     * dp square, separately from the 70 dp loadedBmp filled in by the worker. The view is lar wide
     * and fills the parent's height, with 10 dp of padding on the left, 15 dp at the top and
     * bottom, and none on the right.
     */
    private OverImageView createNewView(final Item item, int lar, int alt) throws IOException {
        OverImageView newView = new OverImageView(getContext());

        newView.setItem(item);
        newView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("FragmentFramesMenu.createNewView(...) selecionou uma moldura");
                // The listener captures the item itself, so the drawing view receives the same
                // object that the thumbnail was built from.
                draw.setFrame(item);
                draw.invalidate();
            }
        });

        float larItem = ActivityHelper.getDp(getResources(), 90);
        Bitmap bmpThumb = new CameraUtil().loadScaledAssetDrawable(item.resources,getContext(),item.filePath,larItem,larItem);


        newView.setImageBitmap(bmpThumb);

        LinearLayout.LayoutParams mainDims = new LinearLayout.LayoutParams(
                lar, LinearLayout.LayoutParams.MATCH_PARENT);

        int space = (int) ActivityHelper.getDp(getResources(), 10);
        int padding = (int) ActivityHelper.getDp(getResources(), 15);

        newView.setLayoutParams(mainDims);
        newView.setPadding(space, padding, 0, padding);
        newView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        return newView;
    }

    /**
     * Bundled frames come first, followed by external ones, and the menu keeps that order.
     */
    private List<Item> loadItems() {
        Context context = getContext();

        List<Item> itens = new ArrayList<Item>();

        itens.addAll(CartoonFactory.getDrawableList("moldura",context));
        itens.addAll(CartoonFactory.getExternalDrawableList("moldura", context));

        return itens;
    }


}
