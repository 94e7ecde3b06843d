/*
 * Shows a seek bar with cancel and commit buttons inside an ActivityEdition host. The factory
 * methods store the current, minimum and maximum values in the arguments bundle. onCreateView
 * reads them back to size and position the bar, shifted so the bar's own range starts at zero.
 * Both buttons hand the click to the activity's popBackStack.
 */
package br.com.jalsavex.mylook.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.com.jalsavex.mylook.ActivityEdition;
import br.com.jalsavex.mylook.R;

public class FragmentMenuScrollApplyCancelOptions extends Fragment {

    /**
     * Argument keys. The getters below fall back to 50, 100 and 0 when a key is absent, so the
     * two-value factory yields a minimum of 0.
     */
    private static final String CURRENT_PROGRESS = "CURRENT_PROGRESS";
    private static final String MAX_PROGRESS = "MAX_PROGRESS";
    private static final String MIN_PROGRESS = "MIN_PROGRESS";

    /**
     * Reads from getArguments(), so the fragment must have been built by a newInstance method;
     * with the empty constructor alone no bundle is set.
     */
    private int getCurrentProgress() {
        return getArguments().getInt(CURRENT_PROGRESS, 50);
    }

    private int getMaxProgress() {
        return getArguments().getInt(MAX_PROGRESS, 100);
    }

    private int getMinProgress() {
        return getArguments().getInt(MIN_PROGRESS, 0);
    }

    public FragmentMenuScrollApplyCancelOptions() {
    }

    public static FragmentMenuScrollApplyCancelOptions newInstance(int currentProgress, int maxProgress) {
        FragmentMenuScrollApplyCancelOptions fragment = new FragmentMenuScrollApplyCancelOptions();
        Bundle args = new Bundle();
        args.putInt(CURRENT_PROGRESS, currentProgress);
        args.putInt(MAX_PROGRESS, maxProgress);
        fragment.setArguments(args);
        return fragment;
    }

    public static FragmentMenuScrollApplyCancelOptions newInstance(int currentProgress, int minProgress, int maxProgress) {
        FragmentMenuScrollApplyCancelOptions fragment = new FragmentMenuScrollApplyCancelOptions();
        Bundle args = new Bundle();
        args.putInt(CURRENT_PROGRESS, currentProgress);
        args.putInt(MAX_PROGRESS, maxProgress);
        args.putInt(MIN_PROGRESS, minProgress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_menu_scroll_apply_cancel, container, false);

        final FragmentActivity activity = getActivity();
        // The cast requires the host to be an ActivityEdition. With no activity attached, the
        // buttons and the bar get no listeners.
        if (activity != null ) {
            ActivityEdition activityEdition = (ActivityEdition) activity;
            configureActions(view, activityEdition);
            configureSeekListener(view, activityEdition);
        }

        return view;
    }

    private void configureSeekListener(View view, ActivityEdition activity) {
        AppCompatSeekBar seekProgress = view.findViewById(R.id.seekProgress);
        // The bar runs from 0 to max minus min, and progress is stored relative to min: for min
        // 10, max 60 and current 35 the bar gets max 50 and progress 25.
        seekProgress.setMax(getMaxProgress() - getMinProgress());
        seekProgress.setProgress(getCurrentProgress() - getMinProgress());

        seekProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                System.out.println("FragmentMenuScrollApplyCancelOptions.onProgressChanged "+progress+" SEM ACAO DEFINIDA");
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
     * Cancel and commit both call popBackStack with the clicked view, so neither button does
     * anything more here.
     */
    private void configureActions(View view, final ActivityEdition activity) {
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.popBackStack(v);
            }
        });
        view.findViewById(R.id.btnCommit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.popBackStack(v);
            }
        });
    }
}
