/*
 * Skin texture menu that drives the draw view's spray processor. onCreateView puts the draw view
 * in SKIN mode, then wires controls for brush size, brush versus eraser, blend mode, opacity and
 * texture. Each listener writes straight into the processor, through either a reference captured
 * at setup or one fetched again from the draw view at click time. A missing draw view, or an
 * exception during setup, leaves the layout shown without the remaining controls.
 */
package br.com.jalsavex.mylook.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;

import br.com.jalsavex.mylook.ActivityEdition;
import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.controls.ColorViewPreview;
import br.com.jalsavex.mylook.controls.GenericPopup;
import br.com.jalsavex.mylook.controls.NumberView;
import br.com.jalsavex.mylook.controls.PopupNumberChooser;
import br.com.jalsavex.mylook.controls.PopupTextureChooser;
import br.com.jalsavex.mylook.drag.IFDrawView;
import br.com.jalsavex.mylook.drag.MENU_ACTION;
import br.com.jalsavex.mylook.drag.spray.IFSpray;
import br.com.jalsavex.mylook.drag.spray.SkinProcessor;
import br.com.jalsavex.mylook.image.Overlay;

public class FragmentSkin extends Fragment {

    private IFDrawView draw;
    /**
     * Size labels "1" to "5" offered by the thickness popup, filled by createSpinnerItems.
     */
    private String[] items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("FragmentSkin.onCreateView()");
        final View view = inflater.inflate(R.layout.new_menu_skin, container, false);

        // The cast requires an ActivityEdition host. With no activity attached, no control is
        // configured.
        final ActivityEdition activity = (ActivityEdition) getActivity();
        if (activity != null) {
            try {
                draw = activity.getDrawView();
                if (draw == null) {
                    System.out.println("FragmentSkin.onActivityCreated evitando crash");
                    return view;
                }
                draw.setMenuAction(MENU_ACTION.SKIN);

                createSpinnerItems();
                configureThickness(draw.getSprayProcessor().getRadiusSize(), view);
                configureSpray(view);
                configureEraser(view);
                configureDrawingMode(draw.getSprayProcessor(), view);
                configureOpacity(draw.getSprayProcessor(), view);
                configureTexture(draw.getSprayProcessor(), view);

                // The hint toast is shown only when every configure step above finished without
                // throwing.
                Toast.makeText(getContext(), getString(R.string.new_touch_face_request), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return view;
    }

    private void configureOpacity(final IFSpray spray, final View view) {
        final NumberView number = view.findViewById(R.id.numberOpacity);
        // Shows the current opacity as Double text, so 0.3 reads "0.3". The picker's labels are
        // parsed back with parseDouble, so each must stay a valid decimal.
        number.setNumber(new Double(spray.getOpacity()).toString());
        final String[] opacities = new String[]{
                "0.1",
                        "0.15",
                        "0.2",
                        "0.25",
                        "0.3",
                        "0.35",
                        "0.4",
                        "0.5"
        };
        number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupNumberChooser.show(PopupNumberChooser.createPopup(FragmentSkin.this, number, opacities, new GenericPopup.ItemSelected() {
                    @Override
                    public void itemSelected(String item) {
                        // Only the processor and the label change. A label that cannot be parsed
                        // would throw NumberFormatException inside the click.
                        spray.setOpacity(Double.parseDouble(item));
                        number.setNumber(item);
                    }
                }));
            }
        });

    }

    /**
     * Looks up item in textureNames and uses the same index in bmpArray and thumbs, so the three
     * arrays must line up. The loop does not stop at a match, so with duplicate names the last one
     * wins.
     */
    private void applyTexture(final IFSpray spray, final TextView textureButton, final String item, String[] textureNames, int[] thumbs, int[] bmpArray) {
        int textureId = 0;
        int thumbId = 0;
        for (int i = 0; i < textureNames.length; i++) {
            final String opt = textureNames[i];

            // With no matching name, textureId and thumbId stay 0 and openRawResource is called
            // with resource id 0.
            if (opt.equals(item)) {
                textureId = bmpArray[i];
                thumbId = thumbs[i];
            }
        }

        final InputStream textureStream = getResources().openRawResource(textureId);

        // Decodes the whole raw resource into a bitmap, then closes the stream. A close failure is
        // only printed. The bitmap is then handed to the processor through a cast that requires it
        // to be a SkinProcessor.
        final Bitmap src = BitmapFactory.decodeStream(textureStream);
        try {
            textureStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ((SkinProcessor)spray).setTexture(src);
        textureButton.setText(item);
        // The thumbnail goes in the top drawable slot, above the texture's name.
        textureButton.setCompoundDrawablesWithIntrinsicBounds(0,thumbId,0,0);
        System.out.println("FragmentSkin.itemSelected ");
    }


    /**
     * The three arrays are parallel: index 4 pairs "Snake" with textura05 and thumb_t5, which is
     * applied at once as the starting texture.
     */
    private void configureTexture(final IFSpray spray, final View view) {
        final String[] textureNames = new String[]{
                "Stone",
                        "Jaguar",
                        "Zebra",
                        "Crocodile",
                        "Snake",
                        "Robot"
        };
        final int[] thumbs = new int[]{
                R.drawable.thumb_t1,
                R.drawable.thumb_t2,
                R.drawable.thumb_t3,
                R.drawable.thumb_t4,
                R.drawable.thumb_t5,
                R.drawable.thumb_t6
        };
        final int[] bmpArray = new int[]{
                R.raw.textura01,
                R.raw.textura02,
                R.raw.textura03,
                R.raw.textura04,
                R.raw.textura05,
                R.raw.textura06
        };
        final TextView textureButton = view.findViewById(R.id.buttonTexture);

        applyTexture(spray, textureButton, textureNames[4], textureNames, thumbs, bmpArray);

        textureButton.invalidate();
        textureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("FragmentSkin.configureTextColor() " + spray.getColor());

                // The chooser gets names and thumbnails. The chosen name goes back through
                // applyTexture, which finds its raw texture at the same index.
                PopupNumberChooser.show(PopupTextureChooser.createPopup(FragmentSkin.this, textureNames, thumbs, new GenericPopup.ItemSelected() {
                    @Override
                    public void itemSelected(String item) {
                        applyTexture(spray, textureButton, item, textureNames, thumbs, bmpArray);
                    }
                }));
            }
        });
    }

    private void configureDrawingMode(final IFSpray spray, final View view) {
        final ColorViewPreview drawModeButton = view.findViewById(R.id.buttonLineColor);
        // Each time the menu opens, the processor is reset to hard light and the button shows that
        // constant's name, whatever mode was set before.
        spray.setDrawMode(Overlay.OVERLAY_MODE_HARD_LIGHT);
        drawModeButton.setText("OVERLAY_MODE_HARD_LIGHT");
        drawModeButton.invalidate();
        drawModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("FragmentSkin.configureTextColor() " + spray.getColor());

                // These labels must match the switch cases below character for character.
                final String[] modes = new String[]{
                        "OVERLAY_MODE_NORMAL",
                                "OVERLAY_MODE_SOFT_LIGHT",
                                "OVERLAY_MODE_HARD_LIGHT",
                                "OVERLAY_MODE_GRAIN_EXTRACT",
                                "OVERLAY_MODE_VIVID_LIGHT"
                };

                PopupNumberChooser.show(GenericPopup.createPopup(FragmentSkin.this, modes, new GenericPopup.ItemSelected() {
                    @Override
                    public void itemSelected(String item) {

                        // Starts at normal, so an unmatched label falls back to
                        // OVERLAY_MODE_NORMAL while the button still shows that label.
                        int mode = Overlay.OVERLAY_MODE_NORMAL;
                        switch (item) {
                            case "OVERLAY_MODE_NORMAL":
                                mode = Overlay.OVERLAY_MODE_NORMAL;
                                break;
                            case "OVERLAY_MODE_SOFT_LIGHT":
                                mode = Overlay.OVERLAY_MODE_SOFT_LIGHT;
                                break;
                            case "OVERLAY_MODE_HARD_LIGHT":
                                mode = Overlay.OVERLAY_MODE_HARD_LIGHT;
                                break;
                            case "OVERLAY_MODE_GRAIN_EXTRACT":
                                mode = Overlay.OVERLAY_MODE_GRAIN_EXTRACT;
                                break;
                            case "OVERLAY_MODE_VIVID_LIGHT":
                                mode = Overlay.OVERLAY_MODE_VIVID_LIGHT;
                                break;
                            default:
                                break;
                        }
                        drawModeButton.setText(item);
                        spray.setDrawMode(mode);
                        System.out.println("FragmentSkin.itemSelected ");
                    }
                }));
            }
        });
    }

    /**
     * Builds the labels "1" through "5". These are the strings IFSpray.RADIUS.getRadius receives
     * when a size is picked.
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
     * Only the brush button gets its listener here; configureEraser wires the eraser. Between
     * them, the two listeners swap the icons so the active tool shows its selected drawable.
     */
    private void configureSpray(final View view) {
        final TextView buttonPincel = view.findViewById(R.id.buttonPincel);
        final TextView buttonBorracha = view.findViewById(R.id.buttonBorracha);
        final Drawable pincelSelected = ContextCompat.getDrawable(getContext(), R.drawable.v2_texture_draw_selected);
        final Drawable borracha = ContextCompat.getDrawable(getContext(), R.drawable.v2_borracha);

        buttonPincel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("FragmentSkin.toogleActions() pincel ");
                // Fetches the processor from the draw view at click time rather than using a
                // captured reference.
                draw.getSprayProcessor().setMode(IFSpray.MODE.DRAW);
                // Sets only the top drawable slot; the left, right and bottom slots are cleared.
                buttonPincel.setCompoundDrawablesWithIntrinsicBounds(null, pincelSelected, null, null);
                buttonBorracha.setCompoundDrawablesWithIntrinsicBounds(null, borracha, null, null);
            }
        });
    }

    /**
     * Mirror of configureSpray: switches the processor to ERASE and shows the eraser as selected
     * and the brush as plain.
     */
    private void configureEraser(final View view) {
        final TextView buttonPincel = view.findViewById(R.id.buttonPincel);
        final TextView buttonBorracha = view.findViewById(R.id.buttonBorracha);
        final Drawable pincel = ContextCompat.getDrawable(getContext(), R.drawable.v2_texture_draw);
        final Drawable borrachaSelected = ContextCompat.getDrawable(getContext(), R.drawable.v2_borracha_selected);

        buttonBorracha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("FragmentSkin.toogleActions() borracha ");
                draw.getSprayProcessor().setMode(IFSpray.MODE.ERASE);
                buttonPincel.setCompoundDrawablesWithIntrinsicBounds(null, pincel, null, null);
                buttonBorracha.setCompoundDrawablesWithIntrinsicBounds(null, borrachaSelected, null, null);
            }
        });


    }

    /**
     * Shows the processor's current radius; picking a label maps it back through IFSpray.RADIUS
     * into the processor, and PopupNumberChooser shows the picked number.
     */
    private void configureThickness(IFSpray.RADIUS thickness, final View view) {
        final NumberView number = view.findViewById(R.id.numberView);
        // Starts from the radius the processor already has, so reopening the menu keeps the
        // earlier choice.
        number.setNumber(IFSpray.RADIUS.toText(thickness));
        number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // items must already be filled by createSpinnerItems, which onCreateView runs
                // before this listener can fire.
                PopupNumberChooser.show(PopupNumberChooser.createPopup(FragmentSkin.this, number, items, new GenericPopup.ItemSelected() {

                    @Override
                    public void itemSelected(String item) {
                        final IFSpray.RADIUS radius = IFSpray.RADIUS.getRadius(item);
                        draw.getSprayProcessor().setRadiusSize(radius);
                    }
                }));
            }
        });
    }
}
