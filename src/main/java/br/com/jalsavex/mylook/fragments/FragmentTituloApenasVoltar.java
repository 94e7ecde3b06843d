/*
 * Supplies the title-bar view for screens that only need a way back; it inflates a fixed layout
 * and keeps no state.
 */
package br.com.jalsavex.mylook.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.jalsavex.mylook.R;

/**
 * Title bar with only a back button, which calls ActivityEdition.evtReturn through
 * android:onClick.
 */
public class FragmentTituloApenasVoltar extends Fragment {

    public FragmentTituloApenasVoltar() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_titulo_apenas_voltar, container, false);
    }
}
