/*
 * Punch tool menu. On creation it switches the activity's draw view into PUNCH mode and ties a
 * size seek bar to a shared PunchParam, which it pushes to the draw view on every change. The
 * preview image is scaled to the bar's fill fraction. If the draw view is missing, or setup
 * throws, the inflated layout is returned without listeners.
 */
package br.com.jalsavex.mylook.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.jalsavex.mylook.ActivityEdition;
import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.drag.IFDrawView;
import br.com.jalsavex.mylook.drag.MENU_ACTION;
import br.com.jalsavex.mylook.drag.filters.PunchParam;
import br.com.jalsavex.mylook.image.ScaleImageView;

public class FragmentPunch extends Fragment {

    private PunchParam params;
    private IFDrawView draw;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.new_menu_punch, container, false);

        try {
            final ActivityEdition activity = (ActivityEdition) getActivity();
            if (activity != null) {
                draw = activity.getDrawView();
                if (draw == null) {
                    System.out.println("FragmentPunch.onActivityCreated evitando crash");
                    return view;
                }
                // params and draw must be set before updateScale runs, since it writes into params
                // and reads the draw view's width.
                params = new PunchParam();
                final SeekBar punchSize = view.findViewById(R.id.punchSize);

                draw.setMenuAction(MENU_ACTION.PUNCH);

                final ScaleImageView imgPunchSize = view.findViewById(R.id.imgPunchSize);
                // Applies the bar's starting position once, so the draw view has parameters before
                // any drag.
                updateScale(punchSize, imgPunchSize);

                punchSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        updateScale(seekBar, imgPunchSize);
                        seekBar.invalidate();
                        System.out.println("FragmentPunch.onProgressChanged : " + progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                Toast.makeText(getContext(), getString(R.string.new_touch_face_request), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        System.out.println("FragmentPunch.onDestroyView()");
        super.onDestroyView();
    }

    /**
     * uiRadius keeps the raw bar value, while raioALgoritmo is scaled by the view width capped at
     * 800 pixels: a 1080-wide view at progress 30 gives 0.5 * 800 * 0.5 = 200, and progress 0
     * still gives 80.
     */
    private void updateScale(final SeekBar punchSize, final ScaleImageView imgPunchSize) {
        final float progress = punchSize.getProgress();
        final float max = punchSize.getMax();
        params.uiRadius = (int) progress;
        params.raioALgoritmo = (int) (0.5f * Math.min(draw.getMeasuredWidth(), 800) * ((20f + progress) / 100f));
        System.out.println("FragmentPunch.updateScale() " + params);
        // Fraction of the bar's range, so 30 of 100 gives a scale of 0.3.
        imgPunchSize.setScaleFactor(progress / max);
        draw.setPunchParams(params);
    }

}
