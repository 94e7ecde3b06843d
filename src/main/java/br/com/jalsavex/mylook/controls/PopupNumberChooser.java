package br.com.jalsavex.mylook.controls;

import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

/**
 * GenericPopup's item list for a NumberView: the picked item is shown on the number before the
 * caller's callback runs.
 */
public class PopupNumberChooser {

    /**
     * Centers the popup on the window owning its own content view.
     */
    public static void show(PopupWindow popup) {
        // Uses the same placement as the texture chooser.
        PopupTextureChooser.show(popup);
    }

    public static PopupWindow createPopup(Fragment fragment, final NumberView number, final String[] items, final GenericPopup.ItemSelected selected) {
        return GenericPopup.createPopup(fragment, items, new GenericPopup.ItemSelected() {
            @Override
            public void itemSelected(String item) {
                // The label changes before the callback, so the callback sees the number already
                // updated; selected may be null.
                number.setNumber(item);

                if (selected != null) {
                    selected.itemSelected(item);
                }
            }
        });
    }
}
