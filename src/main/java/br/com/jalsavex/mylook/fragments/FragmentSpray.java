/*
 * Spray menu with the same draw view wiring as the skin menu, but with a color picker instead of
 * blend mode, opacity and texture. It sets SPRAY mode, then binds brush size, brush versus eraser
 * and line color to the draw view's spray processor. Setup stops early if the draw view is
 * missing. Exceptions during setup are printed while the inflated layout is still returned.
 */
package br.com.jalsavex.mylook.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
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
import br.com.jalsavex.mylook.drag.spray.IFSpray;
import br.com.jalsavex.util.color.ColorDialog;
import br.com.jalsavex.util.color.OnColorChangedListener;

public class FragmentSpray extends Fragment {

    private IFDrawView draw;
    private String[] items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("FragmentSpray.onCreateView()");
        final View view = inflater.inflate(R.layout.new_menu_spray, container, false);

        // The cast requires an ActivityEdition host. With no activity attached, nothing is
        // configured and no hint is shown.
        final ActivityEdition activity = (ActivityEdition) getActivity();
        if (activity != null) {
            try {
                draw = activity.getDrawView();
                if (draw == null) {
                    System.out.println("FragmentSpray.onActivityCreated evitando crash");
                    return view;
                }
                // Puts the draw view into spray mode before its processor is configured.
                draw.setMenuAction(MENU_ACTION.SPRAY);

                // Fills items before any thickness popup can open.
                createSpinnerItems();
                configureThickness(draw.getSprayProcessor().getRadiusSize(), view);
                configureSpray(view);
                configureEraser(view);
                configureLineColor(draw.getSprayProcessor(), view);

                // Shown only when every configure step finished without throwing.
                Toast.makeText(getContext(), getString(R.string.new_touch_face_request), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return view;
    }

    private void configureLineColor(final IFSpray spray, final View view) {
        final ColorViewPreview colorPreview = view.findViewById(R.id.buttonLineColor);
        // Seeds the preview from the processor's current color, so reopening the menu keeps the
        // last choice.
        colorPreview.setColor(spray.getColor());
        colorPreview.invalidate();
        colorPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("FragmentSpray.configureTextColor() " + spray.getColor());
                // The dialog needs a live activity; a click after detach does nothing.
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    // The dialog starts at the processor's color. Each reported change writes to
                    // the processor fetched anew from the draw view and repaints the preview.
                    ColorDialog.create(activity, new OnColorChangedListener() {
                        @Override
                        public void colorChanged(int color) {
                            draw.getSprayProcessor().setColor(color);
                            colorPreview.setColor(color);
                            colorPreview.invalidate();
                        }
                    }, spray.getColor()).show();
                }
            }
        });
    }

    /**
     * Labels "1" to "5", handed to IFSpray.RADIUS.getRadius when a size is picked.
     */
    private void createSpinnerItems() {
        items = new String[5];
        Integer n = 1;
        for (int i = 0; i < items.length; i++) {
            items[i] = n.toString();
            n++;
        }
    }

    /**
     * Wires only the brush button; configureEraser wires the eraser. Between them, the two
     * listeners swap which icon shows as selected.
     */
    private void configureSpray(final View view) {
        final TextView buttonPincel = view.findViewById(R.id.buttonPincel);
        final TextView buttonBorracha = view.findViewById(R.id.buttonBorracha);
        final Drawable pincelSelected = ContextCompat.getDrawable(getContext(), R.drawable.v2_spray_draw_selected);
        final Drawable borracha = ContextCompat.getDrawable(getContext(), R.drawable.v2_borracha);

        buttonPincel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("FragmentSpray.toogleActions() pincel ");
                // Switches the processor fetched at click time into DRAW mode.
                draw.getSprayProcessor().setMode(IFSpray.MODE.DRAW);
                buttonPincel.setCompoundDrawablesWithIntrinsicBounds(null, pincelSelected, null, null);
                buttonBorracha.setCompoundDrawablesWithIntrinsicBounds(null, borracha, null, null);
            }
        });
    }

    /**
     * Switches the processor into ERASE mode and shows the eraser icon as selected and the spray
     * icon as plain.
     */
    private void configureEraser(final View view) {
        final TextView buttonPincel = view.findViewById(R.id.buttonPincel);
        final TextView buttonBorracha = view.findViewById(R.id.buttonBorracha);
        final Drawable pincel = ContextCompat.getDrawable(getContext(), R.drawable.v2_spray_draw);
        final Drawable borrachaSelected = ContextCompat.getDrawable(getContext(), R.drawable.v2_borracha_selected);

        buttonBorracha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("FragmentSpray.toogleActions() borracha ");
                draw.getSprayProcessor().setMode(IFSpray.MODE.ERASE);
                buttonPincel.setCompoundDrawablesWithIntrinsicBounds(null, pincel, null, null);
                buttonBorracha.setCompoundDrawablesWithIntrinsicBounds(null, borrachaSelected, null, null);
            }
        });
    }

    /**
     * Choosing a new size changes the processor, and PopupNumberChooser shows the picked number
     * on the number view.
     */
    private void configureThickness(IFSpray.RADIUS thickness, final View view) {
        final NumberView number = view.findViewById(R.id.numberView);
        // Starts from the processor's current radius, converted to its label by
        // IFSpray.RADIUS.toText.
        number.setNumber(IFSpray.RADIUS.toText(thickness));
        number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupNumberChooser.show(PopupNumberChooser.createPopup(FragmentSpray.this, number, items, new GenericPopup.ItemSelected() {

                    @Override
                    public void itemSelected(String item) {
                        // Maps the picked label back to a radius, so items must hold labels that
                        // getRadius accepts.
                        final IFSpray.RADIUS radius = IFSpray.RADIUS.getRadius(item);
                        draw.getSprayProcessor().setRadiusSize(radius);
                    }
                }));
            }
        });
    }
}
