/*
 * Builds the bottom main menu. Each of its eleven buttons gets a vector icon on top, and its click
 * forwards to the matching handler on the edition activity. When NativeFilter.check() fails, the
 * spray, filters and skin buttons are hidden. The menu then clears the drawing view's menu mode.
 * When the "animation" argument is true, the scroll row plays toLeft(1500) once, and the argument
 * is then set to false.
 */
package br.com.jalsavex.mylook.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import br.com.jalsavex.mylook.ActivityEdition;
import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.controls.RightAlignedHorizontalScrollView;
import br.com.jalsavex.mylook.drag.IFDrawView;
import br.com.jalsavex.util.filters.NativeFilter;

public class FragmentMenuInferior extends Fragment {

    /**
     * Keeps the flag in the arguments bundle, which the fragment framework restores together with
     * the fragment.
     */
    public static FragmentMenuInferior newInstance(boolean loadAnimation) {
        FragmentMenuInferior f = new FragmentMenuInferior();
        Bundle b = new Bundle();
        b.putBoolean("animation", loadAnimation);

        f.setArguments(b);

        return f;
    }

    private boolean isLoadAnimation() {
        // Depends on the arguments set by newInstance. A fragment created any other way has no
        // arguments, and this call fails.
        return this.getArguments().getBoolean("animation");
    }

    private IFDrawView draw = null;

    private void init() {
        ActivityEdition activity = (ActivityEdition) getActivity();

        if (activity != null) {
            draw = activity.getDrawView();
        }
    }


    /**
     * Places the icon in the top drawable slot, using the button's own theme. getActivity must not
     * be null here.
     */
    private void configureButton(View view, int id,int iconid) {
        TextView menu = view.findViewById(id);

        menu.setCompoundDrawablesWithIntrinsicBounds(
            null, VectorDrawableCompat.create(getActivity().getResources(),iconid,menu.getContext().getTheme()), null, null);
    }

    /**
     * Each listener captures ac when it is created and simply forwards the clicked view to the
     * matching handler.
     */
    private void configureButtonActions(View view, final ActivityEdition ac) {
        view.findViewById(R.id.menuBigode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.evtMenuCartoon(v);
            }
        });

        view.findViewById(R.id.menuSkin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.evtMenuSkin(v);
            }
        });

        view.findViewById(R.id.menuSpray).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.evtMenuSpray(v);
            }
        });

        view.findViewById(R.id.menuPunch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.evtMenuPunch(v);
            }
        });

        view.findViewById(R.id.menuTattoo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.evtMenuTattoo(v);
            }
        });

        view.findViewById(R.id.menuFilters).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.evtMenuFilters(v);
            }
        });

        view.findViewById(R.id.menuEffects).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.evtMenuEffects(v);
            }
        });

        view.findViewById(R.id.menuFrames).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.evtMenuFrames(v);
            }
        });

        view.findViewById(R.id.menuText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Of all the buttons, only the text button catches an exception from its
                    // handler, and it catches only IllegalStateException.
                    ac.evtMenuText(v);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });

        view.findViewById(R.id.menuDrawing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.evtMenuDrawing(v);
            }
        });

        view.findViewById(R.id.menuAddImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.evtMenuAddImage(v);
            }
        });
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_menu_inferior, container, false);

        configureButton(view,R.id.menuBigode,R.drawable.svg_bigode);
        configureButton(view,R.id.menuSkin,R.drawable.svg_texture);
        configureButton(view,R.id.menuSpray,R.drawable.svg_spray);
        configureButton(view,R.id.menuPunch,R.drawable.svg_punch);
        configureButton(view,R.id.menuTattoo,R.drawable.svg_tattoo);
        configureButton(view,R.id.menuFilters,R.drawable.svg_filters);
        configureButton(view,R.id.menuEffects,R.drawable.svg_effects);
        configureButton(view,R.id.menuFrames,R.drawable.svg_frames);
        configureButton(view,R.id.menuText,R.drawable.svg_text);
        configureButton(view,R.id.menuDrawing,R.drawable.svg_brush);
        configureButton(view,R.id.menuAddImage,R.drawable.svg_addimage);

        ActivityEdition ac = (ActivityEdition) getActivity();

        configureButtonActions(view, ac);

        // When the check fails, these three entries are hidden. hideMenu changes nothing if no
        // activity is attached.
        if (!NativeFilter.check()) {
            hideMenu(view, R.id.menuSpray);
            hideMenu(view, R.id.menuFilters);
            hideMenu(view, R.id.menuSkin);
        }

        try {
            init();

            if (draw == null) {
                System.out.println("FragmentPunch.onCreateView evitando crash");

                return view;
            }

            // Clears any mode that another menu set, such as EFFECTS or FRAMES, when the main menu
            // is shown.
            draw.setMenuAction(null);

            final RightAlignedHorizontalScrollView scroll = view.findViewById(R.id.menuInferiorScroll);

            // Posting defers the scroll until the view has been attached and can scroll.
            scroll.post(new Runnable() {
                @Override
                public void run() {
                    if (isLoadAnimation()) {
                        // The flag is set to false before the scroll starts, so the animation runs
                        // only once for this arguments bundle, including after the fragment is
                        // recreated.
                        getArguments().putBoolean("animation", false);
                        scroll.toLeft(1500);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Looks the button up in the inflated view, which is not attached to the activity yet.
     */
    private void hideMenu(View view, int id) {
        Activity ac = getActivity();

        if (ac != null) {
            View menu = view.findViewById(id);

            if (menu != null) {
                menu.setVisibility(View.GONE);
            }
        }
    }
}
