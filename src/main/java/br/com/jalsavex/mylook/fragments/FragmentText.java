/*
 * Drives the text tool of the edit screen. On creation it takes the draw view from
 * ActivityEdition, sets the TEXT menu action and either shows the text input or, in edit mode
 * while the draw view is editing an item, goes straight to the style controls of the current text
 * layer. configureTextOptions wires every control to one IFTextView: two colour buttons through
 * ColorDialog, outline width through a NumberView popup, bold and italic toggles and a font
 * spinner fed from assets/fonts. Each change is written to the text view and followed by
 * draw.invalidate so the drawing repaints. The draw view and the width choices are fields shared
 * by all these listeners.
 */
package br.com.jalsavex.mylook.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.com.jalsavex.mylook.ActivityEdition;
import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.controls.ColorViewPreview;
import br.com.jalsavex.mylook.controls.GenericPopup;
import br.com.jalsavex.mylook.controls.NumberView;
import br.com.jalsavex.mylook.controls.PopupNumberChooser;
import br.com.jalsavex.mylook.drag.IFDrawView;
import br.com.jalsavex.mylook.drag.MENU_ACTION;
import br.com.jalsavex.mylook.drag.interfaces.IFTextView;
import br.com.jalsavex.util.color.ColorDialog;
import br.com.jalsavex.util.color.OnColorChangedListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Text tool menu: types a text onto the draw view, then styles it with colour, outline colour,
 * outline width, bold, italic and font. In edit mode it styles the selected text layer instead.
 */
public class FragmentText extends Fragment {

    /**
     * Set in onCreateView; the listeners read it, and none are attached when it is missing.
     */
    private IFDrawView draw;
    /**
     * Outline width labels, built before any options are wired because the width popup reads them.
     */
    private String[] items;

    public boolean isEdit() {
        // Without arguments, i.e. not created through newInstance, the fragment is in add mode.
        if (this.getArguments() != null) {
            return this.getArguments().getBoolean("edit", false);
        } else {
            return false;
        }
    }

    public static FragmentText newInstance(boolean edit) {
        FragmentText f = new FragmentText();
        Bundle b = new Bundle();
        b.putBoolean("edit", edit);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("FragmentText.onCreateView() edit " + isEdit());
        final View view = inflater.inflate(R.layout.new_menu_text, container, false);

        final ActivityEdition activity = (ActivityEdition) getActivity();
        // Without an activity the bare layout is returned with nothing wired.
        if (activity != null) {
            try {
                draw = activity.getDrawView();
                // A missing draw view returns the layout with no listeners, so taps on its buttons
                // do nothing.
                if (draw == null) {
                    System.out.println("FragmentText.onCreateView evitando crash");
                    return view;
                }
                draw.setMenuAction(MENU_ACTION.TEXT);

                createSpinnerItems();
                // Both checks are needed: a fragment created with edit true still falls back to
                // add mode when the draw view is not editing an item.
                if (isEdit() && draw.isTempItemEdition()) {
                    // The selected text is already in the list, so no new text is typed here; a
                    // new one would not be drawn while the selection is being edited.
                    view.findViewById(R.id.textInput).setVisibility(View.GONE);
                    // The current item is cast to a text, so edit mode relies on the selected
                    // layer being a text.
                    configureTextOptions((IFTextView) draw.getCurrentItem(), view);
                } else {
                    configureAddText(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return view;
    }

    /**
     * Outline width choices "0" to "19", as in the old text popup; 0 draws no outline.
     */
    private void createSpinnerItems() {
        items = new String[20];
        // Produces "0", "1", ... "19", the label at index i being i.
        Integer n = 0;
        for (int i = 0; i < items.length; i++) {
            items[i] = n.toString();
            n++;
        }
    }

    /**
     * Each tap with text places a new text as the current item, replacing one added before and
     * not yet applied; blank text adds nothing.
     */
    private void configureAddText(final View view) {
        final EditText editText = view.findViewById(R.id.editText);
        view.findViewById(R.id.buttonAddText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                System.out.println("FragmentText.evtLoadText(...). valor digitado " + text);

                // Blank input such as "   " adds nothing and leaves the options hidden.
                if (!text.trim().equals("")) {
                    draw.addText(text, getActivity(), editText);
                    // The controls are wired again to the newly added text each time, since
                    // setOnClickListener replaces the earlier listeners.
                    configureTextOptions((IFTextView) draw.getCurrentItem(), view);
                    draw.invalidate();
                } else {
                    System.out.println("FragmentText.evtLoadText(...)  nao digitou nada");
                }
            }
        });
    }

    private void configureTextOptions(IFTextView textView, View view) {
        configureTextColor(textView, view);
        configureStrokeColor(textView, view);
        configureThickness(textView, view);
        configureBold(textView, view);
        configureItalic(textView, view);
        configureFontStyle(textView, view);
        // The options panel only appears once every control points at the text.
        view.findViewById(R.id.textOptions).setVisibility(View.VISIBLE);
    }

    private void configureTextColor(final IFTextView textView, final View view) {
        configureColor(view.findViewById(R.id.buttonTextColor), textView.getTextColor(), new OnColorChangedListener() {
            @Override
            public void colorChanged(int rgb) {
                System.out.println("FragmentText.configureTextColor(...). rgb : " + rgb);
                textView.setTextColor(rgb);
            }
        });
    }

    private void configureStrokeColor(final IFTextView textView, final View view) {
        configureColor(view.findViewById(R.id.buttonStrokeColor), textView.getStrokeColor(), new OnColorChangedListener() {
            @Override
            public void colorChanged(int rgb) {
                System.out.println("FragmentText.configureStrokeColor(...). rgb : " + rgb);
                textView.setStrokeColor(rgb);
            }
        });
    }

    /**
     * A colour button: shows the colour and opens the ColorDialog on a click; the chosen colour goes to the listener.
     */
    private void configureColor(final ColorViewPreview preview, int color, final OnColorChangedListener listener) {
        // A one-element array lets the dialog callback update the colour the next dialog opens
        // with; it starts at the text's colour.
        final int[] current = {color};
        preview.setColor(color);
        preview.invalidate();

        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ColorDialog.create(activity, new OnColorChangedListener() {
                        @Override
                        public void colorChanged(int rgb) {
                            // The text is changed first, then the preview and the drawing repaint
                            // to show it.
                            listener.colorChanged(rgb);
                            current[0] = rgb;
                            preview.setColor(rgb);
                            preview.invalidate();
                            draw.invalidate();
                        }
                    }, current[0]).show();
                }
            }
        });
    }

    private void configureThickness(final IFTextView textView, final View view) {
        final NumberView number = view.findViewById(R.id.numberView);
        // Shows the text's current outline width.
        number.setNumber(textView.getStrokeWidth());
        number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap; PopupNumberChooser writes the picked label on
                // the number before this callback runs.
                PopupNumberChooser.show(PopupNumberChooser.createPopup(FragmentText.this, number, items, new GenericPopup.ItemSelected() {
                    @Override
                    public void itemSelected(String selected) {
                        // The labels only hold digit strings, so parseInt gets a width from 0 to
                        // 19.
                        textView.setStrokeWidth(Integer.parseInt(selected));
                        draw.invalidate();
                    }
                }));
            }
        });
    }

    private void configureBold(final IFTextView textView, final View view) {
        final TextView buttonBold = view.findViewById(R.id.buttonBold);
        checkView(buttonBold, textView.isBold());
        buttonBold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the value read from the text and paints the button from the new value, so
                // button and text stay in step.
                textView.setBold(!textView.isBold());
                checkView(buttonBold, textView.isBold());
                System.out.println("FragmentText.configureBold() " + textView.isBold());
                draw.invalidate();
            }
        });
    }

    private void configureItalic(final IFTextView textView, final View view) {
        final TextView buttonItalic = view.findViewById(R.id.buttonItalic);
        checkView(buttonItalic, textView.isItalic());
        buttonItalic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView.setItalic(!textView.isItalic());
                checkView(buttonItalic, textView.isItalic());
                System.out.println("FragmentText.configureItalic() " + textView.isItalic());
                draw.invalidate();
            }
        });
    }

    /**
     * Semi-transparent gray marks a checked toggle, as in the old text popup.
     */
    private void checkView(View v, boolean checked) {
        if (checked) {
            v.setBackgroundColor(0xAACCCCCC);
        } else {
            v.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * The default entry keeps the system typeface (null); any other name is loaded from assets as
     * "fonts/<name>.ttf".
     */
    private Typeface loadFont(Activity ac, String fontName) {
        // Only the exact default label maps to null, which setTypeface treats as the default
        // typeface.
        if (fontName.equals("Roboto (Default)")) {
            return null;
        }
        // e.g. the entry "Abc" loads "fonts/Abc.ttf".
        return Typeface.createFromAsset(ac.getAssets(), "fonts/" + fontName + ".ttf");
    }

    /**
     * Fills the font spinner with the default entry and every font under assets/fonts; each entry
     * is shown in its own typeface.
     */
    private void configureFontStyle(final IFTextView textView, final View root) {
        final Activity ac = getActivity();

        List<String> fonts = new ArrayList<String>();
        fonts.add("Roboto (Default)");
        try {
            // File names lose ".ttf" for display; loadFont adds it back when loading.
            for (String file : ac.getAssets().list("fonts")) {
                fonts.add(file.replace(".ttf", ""));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        ArrayAdapter adapter = new ArrayAdapter<String>(ac, R.layout.spinner_font_item, fonts) {
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                // Each row is shown in its own font, loaded again from assets every time the row
                // is drawn.
                tv.setTypeface(loadFont(ac, getItem(position)));
                return tv;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
                tv.setTypeface(loadFont(ac, getItem(position)));
                return tv;
            }
        };

        final AppCompatSpinner spinner = root.findViewById(R.id.spinnerFontOptions);
        spinner.setAdapter(adapter);
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String fontName = (String) parent.getItemAtPosition(position);
                System.out.println("FragmentText.onItemSelected spinner selecionou : " + fontName);
                // The chosen font goes to the text, or null for the default entry.
                textView.setExternalFont(loadFont(ac, fontName));
                draw.invalidate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        root.findViewById(R.id.buttonFontStyle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("FragmentText.onClick clicou NO SPIINER");
                // The button opens the spinner's list, so the spinner needs no tap of its own.
                spinner.performClick();
            }
        });
        // As in the tattoo menu: an out-of-range position set before the listener, so attaching it
        // does not fire a selection that would reset the font of the text.
        spinner.setSelection(Integer.MIN_VALUE, false);
        spinner.setOnItemSelectedListener(listener);
    }
}
