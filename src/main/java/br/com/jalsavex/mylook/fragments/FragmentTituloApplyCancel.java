package br.com.jalsavex.mylook.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.jalsavex.mylook.R;

/**
 * Title bar of a tool: Apply and Cancel call ActivityEdition.evtCommitAction / evtRollbackAction
 * through android:onClick.
 */
public class FragmentTituloApplyCancel extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the system can recreate them after a
     * configuration change.
     */
    public FragmentTituloApplyCancel() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_titulo_apply_cancel, container, false);
    }
}
