/*
 * Builds the tattoo menu for the editing activity. It switches the shared draw view into tattoo
 * mode and loads thumbnail items on a background thread, then fills a horizontal strip with them
 * on the UI thread. Tapping a thumbnail adds that image to the draw view as a tattoo and shows an
 * opacity slider. The add-text button opens a dialog whose text is rendered into a bitmap and
 * added the same way; a font spinner is also revealed, and it re-renders the last typed text in
 * the chosen font. The typed text is kept in a static field, so every instance of the fragment
 * shares it.
 */
package br.com.jalsavex.mylook.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import br.com.jalsavex.mylook.ActivityEdition;
import br.com.jalsavex.mylook.CartoonFactory;
import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.camera.CameraUtil;
import br.com.jalsavex.mylook.componentes.BitmapData;
import br.com.jalsavex.mylook.drag.Cartoon;
import br.com.jalsavex.mylook.drag.IFDrawView;
import br.com.jalsavex.mylook.drag.MENU_ACTION;
import br.com.jalsavex.mylook.drag.TIPO_CARTOON;
import br.com.jalsavex.mylook.drag.TextCartoon;
import br.com.jalsavex.mylook.drag.tattoo.TattooProcessor;
import br.com.jalsavex.mylook.image.Item;
import br.com.jalsavex.mylook.image.OverImageView;
import br.com.jalsavex.util.activity.ActivityHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FragmentTattooMenu extends Fragment {

    /**
     * Drawing surface taken from the host activity in onCreateView. It stays null until then, and
     * every click, spinner and seek-bar listener below reads it.
     */
    private IFDrawView draw;
    private String lastSelectedTag = null;
    /**
     * Static, so it outlives the fragment instance. The OK button of the text dialog sets it, and
     * the font spinner re-renders this text whenever another font is picked.
     */
    private static String lastText="Text";
    private static boolean loadAnimation=true;

    /**
     * Restores the saved tag, inflates the menu layout, puts the draw view into tattoo mode and
     * starts loading the "tattoo" items. The host must be an ActivityEdition, or the cast throws.
     * Without an activity, the view comes back empty and loads nothing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(savedInstanceState!=null) {
            this.lastSelectedTag = savedInstanceState.getString("lastSelectedTag");
        }

        System.out.println("FragmentTattooMenu.onCreateView() " + this.lastSelectedTag);
        View view = inflater.inflate(R.layout.new_menu_tattoo, container, false);

        final ActivityEdition activity = (ActivityEdition) getActivity();
        if (activity != null) {

            draw = activity.getDrawView();
            // Any exception during setup is only printed. The inflated view is still returned,
            // just without thumbnails.
            try {
                draw.setMenuAction(MENU_ACTION.TATTOO);
                System.out.println("FragmentTattooMenu.onActivityCreated() lastSelectedTag : "+lastSelectedTag);
                loadPanel("tattoo", view, activity);

            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        return view;
    }

    /**
     * Stores the tag under the same key that onCreateView reads back, so it survives recreation of
     * the fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        System.out.println("FragmentCartoonMenu.onSaveInstanceState() salvando : " + this.lastSelectedTag);
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("lastSelectedTag",lastSelectedTag);
    }
    
    /**
     * Maps an item-set prefix to a cartoon category by exact string match. Both wig prefixes give
     * PERUCA, "ball" gives NARIZ, and any prefix not listed falls through to OUTROS. A null prefix
     * throws on equals.
     */
    private TIPO_CARTOON getTypeFromPrefix(String prefix) {
        if (prefix.equals("woman_wigs")) {
            return TIPO_CARTOON.PERUCA;
        } else if (prefix.equals("man_wigs")) {
            return TIPO_CARTOON.PERUCA;
        } else if (prefix.equals("hat")) {
            return TIPO_CARTOON.CHAPEU;
        } else if (prefix.equals("accessories")) {
            return TIPO_CARTOON.OUTROS;
        } else if (prefix.equals("oculos")) {
            return TIPO_CARTOON.OCULOS;
        } else if (prefix.equals("bigode")) {
            return TIPO_CARTOON.BIGODE;
        } else if (prefix.equals("ball")) {
            return TIPO_CARTOON.NARIZ;
        } else if (prefix.equals("boca")) {
            return TIPO_CARTOON.BOCA;
        } else if (prefix.equals("misc")) {
            return TIPO_CARTOON.OUTROS;
        } else if (prefix.equals("olho")) {
            return TIPO_CARTOON.OLHO;
        }
        return TIPO_CARTOON.OUTROS;
    }
    /**
     * Loads and scales the items on a new thread, then posts a runnable that rebuilds the strip on
     * the UI thread. Whatever the prefix, every thumbnail produced here adds its image with the
     * fixed TATUAGEM type. Errors on either thread are only printed.
     */
    public void loadPanel(final String prefix, final View root, final ActivityEdition ac) {
        try {
            final TIPO_CARTOON tipo = TIPO_CARTOON.TATUAGEM;

            // Context is captured here on the calling thread. The worker then reuses it for
            // scaling instead of asking the fragment again.
            final Context context = FragmentTattooMenu.this.getContext();

            System.out.println("FragmentCartoonMenu.loadPanel() carregando cartoons");

            final ViewGroup cartoonsView = root.findViewById(R.id.menu_cartoon_content);
            final ViewGroup sectionsView = root.findViewById(R.id.menuCartoonsSections);

            final HorizontalScrollView scroll = root.findViewById(R.id.menu_cartoon_scroll);
            // The strip stays hidden until every thumbnail has been added, so a half-built list is
            // never shown.
            scroll.setVisibility(View.GONE);
            new Thread() {
                public void run() {

                    final List<Item> itens = loadItems(prefix);

                    try {
                        final CameraUtil util = new CameraUtil();


                        for (Item item : itens) {
                            // Scaling runs off the UI thread. The bound is 100dp on each side: 100
                            // px at 160 dpi, 300 px at 480 dpi. dpToPixel calls getContext(), so
                            // if the fragment detaches mid-load the resulting exception is caught
                            // below and the strip is never filled.
                            item.loadedBmp = util.loadScaledItem(context, item, dpToPixel(100), dpToPixel(100));
                        }


                        if (ac != null) {

                            View txtLoadText = root.findViewById(R.id.txtAddTextTatto);
                            if (txtLoadText != null) {
                                txtLoadText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showTextInputDialog(root, v, ac, draw);

                                    }
                                });
                            }

                            // Views may only be changed on the UI thread, so building and
                            // attaching the thumbnails is posted there.
                            ac.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {


                                    // The fragment may have been detached while the worker ran. In
                                    // that case the strip is left untouched.
                                    if (getActivity() != null && getContext() != null) {
                                        // Clears earlier thumbnails so that loading the panel
                                        // again does not duplicate entries.
                                        cartoonsView.removeAllViews();
                                        View view;

                                        for (Item item : itens) {
                                            view = generateImageView(item, tipo, root, ac);
                                            cartoonsView.addView(view);
                                        }



                                        // Returns the strip to its first item before it becomes
                                        // visible.
                                        scroll.scrollTo(0, 0);
                                        View wait = root.findViewById(R.id.waitCartoon);
                                        if (wait != null) {
                                            wait.setVisibility(View.GONE);
                                        } else {
                                            System.out.println("FragmentCartoonMenu.loadPanel(...).new Thread() {...}.run(). escapando de um crash v2");
                                        }

                                        scroll.setVisibility(View.VISIBLE);


                                    } else {
                                        System.out.println("FragmentCartoonMenu.loadPanel(...).new Thread() {...}.run escapando de um crash");
                                    }
                                }
                            });
                        } else {
                            System.out.println("FragmentCartoonMenu.loadPanel(...).new Thread() {...}.run() evitando crash");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }.start();

        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fills the font spinner and links it to the text tattoo. Every entry except the default one
     * also names an asset file, fonts/<name>.ttf. The adapter shows each entry in its own
     * typeface. Picking an entry renders lastText in that font and adds it to the draw view. The
     * font button opens the spinner.
     */
    private void configureFontStyle(View root, Activity ac) {

        List<String> fonts = new ArrayList<String>();
        fonts.add("Roboto (Default)");
        fonts.add("FascinateInline-Regular");
        fonts.add("IndieFlower");
        fonts.add("Lobster-Regular");
        fonts.add("Pacifico");
        fonts.add("PermanentMarker");
        fonts.add("SigmarOne");
        fonts.add("Yellowtail-Regular");


        ArrayAdapter adapter = new ArrayAdapter<String>(ac, R.layout.spinner_font_item, fonts) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v;
                // The default entry has no asset file and keeps the system typeface. The other
                // entries load their typeface from assets each time a row is bound.
                if (!tv.getText().equals("Roboto (Default)")) {

                    Typeface myTypeface = Typeface.createFromAsset(ac.getAssets(), "fonts/" + tv.getText() + ".ttf");
                    tv.setTypeface(myTypeface);
                }
                return v;
            }


            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) v;
                if (!tv.getText().equals("Roboto (Default)")) {
                    Typeface myTypeface = Typeface.createFromAsset(ac.getAssets(), "fonts/" + tv.getText() + ".ttf");
                    tv.setTypeface(myTypeface);
                }
                return v;
            }
        };

        final AppCompatSpinner spinner = root.findViewById(R.id.spinnerFontOptions);
        spinner.setAdapter(adapter);
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    TextView tv = (TextView) view;
                    // The current item of the draw view is cast to Cartoon. Anything else throws
                    // ClassCastException.
                    Cartoon lastCartoon = (Cartoon) draw.getCurrentItem();
                    float x = lastCartoon.getPosition().x;
                    float y = lastCartoon.getPosition().y;

                    try {


                        // The default entry passes a null font name, which makes createTextBitmap
                        // keep its default typeface.
                        if (!tv.getText().equals("Roboto (Default)")) {
                                String fontName = tv.getText().toString();
                                Bitmap bmpText = createTextBitmap(ac, lastText, fontName);
                                BitmapData data = new BitmapData(bmpText, BitmapData.FILETYPE.PURE_BITMAP);
                                draw.addBitmap(data, TIPO_CARTOON.TATUAGEM);

                        } else {
                            Bitmap bmpText = createTextBitmap(ac, lastText, null);
                            BitmapData data = new BitmapData(bmpText, BitmapData.FILETYPE.PURE_BITMAP);
                            draw.addBitmap(data, TIPO_CARTOON.TATUAGEM);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    // Redraws so the newly added text bitmap appears at once.
                    draw.invalidate();

                System.out.println("FragmentText.onItemSelected spinner selecionou : " + tv.getText());
            }




            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        // The font button only forwards to the spinner, whose dropdown then triggers
        // onItemSelected.
        ac.findViewById(R.id.buttonFontStyle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("FragmentText.onClick clicou NO SPIINER");
                spinner.performClick();

            }
        });
        // The selection is set while no listener is attached yet, so this call cannot trigger the
        // render in onItemSelected.
        spinner.setSelection(Integer.MIN_VALUE, false);
        spinner.setOnItemSelectedListener(listener);
    }
    /**
     * Renders text into a square bitmap as large as the text's longer side, in black with no
     * stroke. A null font name keeps the default typeface.
     */
    private Bitmap createTextBitmap(Activity ac, String text, String fontName) {
        TextCartoon textCartoon = new TextCartoon(ac.getApplicationContext(), text, draw.getCreationState());

        // Placed at the origin only so that loadAndMeasure reports the bounds of the text; the
        // final position is set after the bitmap is sized.
        textCartoon.setPosition(0, 0);
        textCartoon.setStrokeWidth(0);
        textCartoon.setStrokeColor(Color.TRANSPARENT);
        textCartoon.setTextColor(Color.BLACK);
        if(fontName!=null) {
            Typeface myTypeface = Typeface.createFromAsset(ac.getAssets(), "fonts/" + fontName + ".ttf");
            textCartoon.setExternalFont(myTypeface);
        }
        Rect size = textCartoon.loadAndMeasure();

        System.out.println("FragmentTattooMenu.onClick size: " + size.toShortString());

        // square bitmap, text drawn centered
        int side = Math.max(size.width(), size.height());
        // ARGB_4444 stores 4 bits per channel, which is half the memory of ARGB_8888 at lower
        // color precision.
        Bitmap bmpText = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(bmpText);

        // Example: text measuring 200x80 gives side 200. It is then drawn at x = 100 - 100 = 0 and
        // y = 100 - 40 = 60, leaving equal margins above and below.
        int centeredY = (side / 2) - (size.height() / 2);

        textCartoon.setPosition((side / 2) - (size.width() / 2), centeredY);
        textCartoon.draw(canvas, null, 0, 0, (short) (draw.getCreationState() + 1));
        return bmpText;
    }
    /**
     * Asks for text in an alert dialog. OK with non-blank text renders it in Pacifico, adds it as
     * a tattoo and shows the options panel with the font selector. OK with blank text rolls back
     * the pending action in the activity. The Cancel button only hides the keyboard. Cancelling
     * the dialog itself, for example with the back key, also rolls back.
     */
    private void showTextInputDialog(final View root, final View view, final ActivityEdition ac, final IFDrawView photoView) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ac);
        builder.setMessage(R.string.cartoon_type_text);
        final EditText input = new EditText(ac);
        builder.setView(input);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = input.getText().toString();

                // Stored before the blank check, so a blank entry still replaces the text the font
                // spinner will render.
                lastText = text;
                System.out.println("FragmentText.evtLoadText(...). valor digitado " + text);


                // Whitespace-only input counts as empty and goes to the rollback branch.
                if (!text.trim().equals("")) {

                    Bitmap bmpText=createTextBitmap(ac, text, "Pacifico");
                    BitmapData data = new BitmapData(bmpText, BitmapData.FILETYPE.PURE_BITMAP);
                    try {
                        photoView.addBitmap(data, TIPO_CARTOON.TATUAGEM);
                        configureTattooCustomization(true, root, ac);


                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    System.out.println("FragmentText.onActivityCreated(...)  nao digitou nada");
                    ac.evtRollbackAction(input);
                }


                // Redraws in both branches, so the view reflects either the added bitmap or the
                // rollback.
                draw.invalidate();

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.out.println("FragmentTattooMenu.onClick texto cancelado");
                if (ac != null) {
                    InputMethodManager imm = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // Closes the keyboard opened for the input field, using that field's
                        // window token.
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                }

            }
        });

        // Called when the dialog is cancelled rather than closed by a button, so the rollback
        // happens there too.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                System.out.println("FragmentTattooMenu.onCancel dialog");
                if (ac != null) {
                    ac.evtRollbackAction(input);
                }
            }
        });


        builder.show();
    }
    /**
     * Converts dp to pixels with the factor densityDpi / 160, truncating the result. Example: at
     * 320 dpi the factor is 2.0, so 3dp gives 6 px and 100dp gives 200 px. It needs an attached
     * context.
     */
    public int dpToPixel(float dp) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int density = metrics.densityDpi;
        float pixelsPerDp = density / ((float) DisplayMetrics.DENSITY_DEFAULT);


        return (int)(dp * pixelsPerDp);
    }

    /**
     * Inverse of dpToPixel, without truncation, and returned boxed. Example: 300 px at 480 dpi
     * gives 300 / 3.0 = 100.0dp.
     */
    public Float convertPixelsToDp(float px) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int density = metrics.densityDpi;
        float pixelsPerDp = density / ((float) DisplayMetrics.DENSITY_DEFAULT);
        return px/ pixelsPerDp;
    }
    /**
     * Inflates one thumbnail, fixed in width and as tall as the strip, showing the pre-scaled
     * bitmap. A tap builds BitmapData from the item's file path according to where the item came
     * from. It adds that image to the draw view with the given type, then shows the options panel
     * without the font selector.
     */
    private View generateImageView(final Item item, final TIPO_CARTOON tipo,final View root,final ActivityEdition ac) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        OverImageView view = (OverImageView) inflater.inflate(R.layout.cartoon_thumb_template, null);

        int thumbWidth=(int)ActivityHelper.getDp(getResources(), 54);

        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(thumbWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);


        view.setImageBitmap(item.loadedBmp);
        view.setItem(item);


        // Uneven padding (3dp left, 5dp top, 3dp bottom, none right) keeps adjacent thumbnails
        // slightly apart.
        view.setPadding(dpToPixel(3), dpToPixel(5), 0, dpToPixel(3));

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                BitmapData data = null;

                try {
                    if (item.getType() == Item.ItemType.INTERNAL) {
                        data = new BitmapData(item.filePath, BitmapData.FILETYPE.ASSET);
                    } else if (item.getType() == Item.ItemType.EXTERNAL_PACKAGE) {
                        data = new BitmapData(item.filePath, BitmapData.FILETYPE.EXTRA_ASSET);
                    } else if (item.getType() == Item.ItemType.EXTERNAL_FOLDER) {
                        data = new BitmapData(new File(item.filePath));
                        // Only images from an external folder get an explicit size, 50dp square.
                        // Asset-based items keep whatever size BitmapData gives them.
                        data.setSize(dpToPixel(50), dpToPixel(50));
                    }
                    System.out.println("FragmentCartoonMenu.generateImageView(...).new OnClickListener() {...}.onClick() hora de carregar o bitmap");
                    draw.addBitmap(data, tipo);


                    // Image tattoos cannot change font, so the selector is hidden and only the
                    // opacity controls are shown.
                    configureTattooCustomization(false, root, ac);
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        });
        return view;
    }
    /**
     * Shows the tattoo options panel and syncs the opacity seek bar with the tattoo processor of
     * the draw view. The font button appears, and the spinner is wired, only for text tattoos.
     * Each call installs a new seek-bar listener in place of the previous one.
     */
    private void configureTattooCustomization(boolean showFontSelector, final View root, final ActivityEdition ac) {
        if (showFontSelector) {
            root.findViewById(R.id.buttonFontStyle).setVisibility(View.VISIBLE);
            configureFontStyle(root, ac);
        } else {

            root.findViewById(R.id.buttonFontStyle).setVisibility(View.GONE);
        }
        root.findViewById(R.id.tattooOptions).setVisibility(View.VISIBLE);

        // Example: opacity 0.8 sets progress 50, and opacity 0.3 sets progress 0. In the other
        // direction, progress 70 yields 1.0.
        SeekBar seek = root.findViewById(R.id.seekTransparency);
        // progress maps to opacity as 0.3 + progress / 100
        seek.setProgress((int) (draw.getTattooProcessor().getTatuagemOpacity() * 100 - 30));
        // Each change, whether from the user or from setProgress, writes the new opacity and asks
        // the draw view to re-render the tattoo.
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TattooProcessor tattooProcessor = draw.getTattooProcessor();
                tattooProcessor.setTatuagemOpacity(0.3 + ((double) progress) / 100);
                draw.updateTatto();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


    }
    /**
     * Collects the built-in items for the prefix first, then the external ones. The strip shows
     * them in that order.
     */
    private List<Item> loadItems(String prefix) {
        Context context = FragmentTattooMenu.this.getContext();

        List<Item> itens = new ArrayList();
        itens.addAll(CartoonFactory.getDrawableList(prefix, context));

        itens.addAll(CartoonFactory.getExternalDrawableList(prefix, context));

        return itens;
    }
}
