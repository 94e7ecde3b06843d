/*
 * Builds the effects menu. It inflates the panel, takes the drawing view from the hosting edition
 * activity and switches that view into effects mode. It then maps the view's current effect type
 * to a tag string and walks the panel's buttons, showing the selected icon on the matching one and
 * wiring each button. A click repeats the icon pass with the clicked button's tag and then hands
 * the button's effect constant and label text to the drawing view. The drawing view is kept in a
 * field so the click listeners can reach it after creation.
 */
package br.com.jalsavex.mylook.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.com.jalsavex.mylook.ActivityEdition;
import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.drag.IFDrawView;
import br.com.jalsavex.mylook.drag.MENU_ACTION;
import br.com.jalsavex.mylook.drag.effects.EffectFactory;

public class FragmentEffectsMenu extends Fragment {
    /**
     * Stays null when there is no activity or the activity has no drawing view. In that case no
     * listeners are wired, so nothing else in this class reads it.
     */
    private IFDrawView draw;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_menu_effects, container, false);
        // This cast runs outside the try block, so a host that is not an ActivityEdition throws
        // here instead of being logged. A null activity casts to null and skips the setup.
        ActivityEdition activity = (ActivityEdition) getActivity();

        if (activity != null) {
            draw = activity.getDrawView();

            try {
                // Returning early leaves the buttons with their layout icons and no click
                // listeners.
                if (draw == null) {
                    System.out.println("FragmentEffectsMenu.onActivityCreated evitando crash");

                    return view;
                }

                draw.setMenuAction(MENU_ACTION.EFFECTS);

                // Example: if getTipoEfeito returns EffectFactory.RAIN, getSelectedEffect yields
                // "effect_chuva", and the rain button is the one that gets the _selected drawable.
                // Any exception thrown here is printed, and the partly set-up view is still
                // returned.
                updateEffectMenu(getSelectedEffect(
                        draw.getEffectManager().getTipoEfeito()), view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return view;
    }

    /**
     * Makes one pass over every child of menuEffectsContent. Each child whose tag equals
     * selectedEffect gets its _selected icon, and every other known tag gets its plain icon. Each
     * child is cast to TextView and its tag is read with toString, so a child of another type, or
     * one without a tag, throws. Every pass also replaces each button's click listener.
     */
    private void updateEffectMenu(String selectedEffect, View view) {
        System.out.println("FragmentCartoonMenu.loadPanel() carregando cartoons");

        FragmentActivity ac = getActivity();

        if (ac != null) {
            final ViewGroup effectsPanel = view.findViewById(R.id.menuEffectsContent);

            if (effectsPanel != null) {

                for (int i = 0; i < effectsPanel.getChildCount(); i++) {
                    TextView txtView = (TextView) effectsPanel.getChildAt(i);
                    String tag = txtView.getTag().toString();

                    // Declared final so that the anonymous listener below captures this button's
                    // own effect constant.
                    final int efeito;

                    if (tag.equals("effect_none")) {
                        efeito = EffectFactory.NO_EFFECT;

                        if (selectedEffect.equals("effect_none")) {
                            txtView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ac, R.drawable.v2_efeitos_nenhum_selected), null,
                                    null);
                        } else {
                            txtView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ac, R.drawable.v2_efeitos_nenhum), null,
                                    null);
                        }
                    } else if (tag.equals("effect_snow")) {
                        efeito = EffectFactory.SNOW;

                        if (selectedEffect.equals("effect_snow")) {
                            txtView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ac, R.drawable.v2_efeitos_neve_selected), null,
                                    null);
                        } else {
                            txtView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ac, R.drawable.v2_efeitos_neve), null,
                                    null);
                        }
                    } else if (tag.equals("effect_folha")) {
                        efeito = EffectFactory.LEAF;

                        if (selectedEffect.equals("effect_folha")) {
                            txtView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ac, R.drawable.v2_efeitos_folha_selected), null,
                                    null);
                        } else {
                            txtView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ac, R.drawable.v2_efeitos_folha), null,
                                    null);
                        }
                    } else if (tag.equals("effect_chuva")) {
                        efeito = EffectFactory.RAIN;

                        if (selectedEffect.equals("effect_chuva")) {
                            txtView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ac, R.drawable.v2_efeitos_chuva_selected), null,
                                    null);
                        } else {
                            txtView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ac, R.drawable.v2_efeitos_chuva), null,
                                    null);
                        }
                    } else if (tag.equals("effect_bolha")) {
                        efeito = EffectFactory.BUBBLE;

                        if (selectedEffect.equals("effect_bolha")) {
                            txtView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ac, R.drawable.v2_efeitos_bolhas_selected), null,
                                    null);
                        } else {
                            txtView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ac, R.drawable.v2_efeitos_bolhas), null,
                                    null);
                        }
                    } else if (tag.equals("effect_luz")) {
                        efeito = EffectFactory.LIGHT;

                        if (selectedEffect.equals("effect_luz")) {
                            txtView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ac, R.drawable.v2_efeitos_luz_selected), null,
                                    null);
                        } else {
                            txtView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ac, R.drawable.v2_efeitos_luz), null,
                                    null);
                        }
                    } else {
                        // A tag that matches none of the known names keeps whatever icon it has,
                        // but a click on it still sends NO_EFFECT.
                        efeito = EffectFactory.NO_EFFECT;
                    }


                    txtView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The icons are refreshed first, using the clicked view's own tag, so
                            // the highlight moves to this button before the drawing view changes.
                            // This call also rebuilds all listeners, including this one.
                            updateEffectMenu(v.getTag().toString(), view);
                            // The button's visible label text is passed along together with the
                            // effect constant.
                            draw.setEffect(efeito, getActivity(), ((TextView) v).getText().toString());
                        }
                    });

                }
            }
        }
    }

    /**
     * Inverse of the tag-to-constant mapping in updateEffectMenu. Any type not listed, including
     * NO_EFFECT, falls through to "effect_none", so the "none" button is highlighted.
     */
    private String getSelectedEffect(int tipoEfeito) {
        if (tipoEfeito == EffectFactory.BUBBLE) {
            return "effect_bolha";
        } else if (tipoEfeito == EffectFactory.LEAF) {
            return "effect_folha";
        } else if (tipoEfeito == EffectFactory.LIGHT) {
            return "effect_luz";
        } else if (tipoEfeito == EffectFactory.RAIN) {
            return "effect_chuva";
        } else if (tipoEfeito == EffectFactory.SNOW) {
            return "effect_snow";
        } else {
            return "effect_none";
        }
    }
}
