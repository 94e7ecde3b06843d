package br.com.jalsavex.mylook.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.jalsavex.mylook.R;

/**
 * Main title bar: save and share, exit and rate. Its buttons call ActivityEdition through
 * android:onClick.
 */
public class FragmentTituloPrincipal extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the system can recreate them after a
     * configuration change.
     */
    public FragmentTituloPrincipal() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_titulo_principal, container, false);
    }
}
