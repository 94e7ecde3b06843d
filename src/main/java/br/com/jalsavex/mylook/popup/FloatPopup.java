/*
 * Builds a PopupWindow anchored to a view, with content inflated from a layout resource into a
 * LinearLayout that is looked up inside the anchor, and sizes the popup to wrap its content.
 */
package br.com.jalsavex.mylook.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class FloatPopup {
    public static PopupWindow create(View anchor, int contentImageTop, int linearPopupViewTop) {
        LinearLayout viewGroup = anchor.findViewById(linearPopupViewTop);

        // Inflate the popup content into the given container
        LayoutInflater layoutInflater = (LayoutInflater)anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a non-null root, inflate attaches the new views to viewGroup and returns viewGroup
        // itself, so layout is the container. With a null root, it is the inflated view.
        View layout = layoutInflater.inflate(contentImageTop, viewGroup);

        // Creating the PopupWindow
        PopupWindow popup = new PopupWindow(anchor);
        popup.setContentView(layout);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);


        return popup;
    }
}
