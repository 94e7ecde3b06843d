/*
 * Builds and shows a popup list like GenericPopup's, but each row has an image to the left of its
 * text. createPopup reuses GenericPopup's container and window and adds the rows, each dismissing
 * the popup and reporting its string when tapped. show centers a built popup on screen.
 */
package br.com.jalsavex.mylook.controls;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.jalsavex.util.activity.ActivityHelper;

public class PopupTextureChooser {

    public static void show(PopupWindow popup) {
        popup.showAtLocation(popup.getContentView(), Gravity.CENTER, 0, 0);
    }

    public static PopupWindow createPopup(Fragment fragment, final String[] items, final int[] textures, final GenericPopup.ItemSelected selected){
        Context context = fragment.getContext();
        Resources resources = fragment.getResources();

        WindowManager wm  = fragment.getActivity().getWindowManager();

        float borderWidth = ActivityHelper.getDp(resources, 60);
        float itemDrawableSize = ActivityHelper.getDp(resources, 45);
        float borderHeight = ActivityHelper.getDp(resources, 30);
        float padding = ActivityHelper.getDp(resources, 15);

        LinearLayout lin = GenericPopup.createLayout(context);
        PopupWindow popup = GenericPopup.createPopup(fragment, lin);

        // items and textures are paired by index. textures must be at least as long as items, or
        // textures[i] throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < items.length; i++) {

            final String item = items[i];
            final int texture = textures[i];

            final TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tv.setPadding((int) padding, 0, 0, 0);

            tv.setTextColor(0xFF555555);

            tv.setText(item);

            tv.setClickable(true);

            // texture is a drawable resource id placed on the left at its intrinsic size. The
            // zeros mean no drawable on the other three sides.
            tv.setCompoundDrawablesWithIntrinsicBounds(texture, 0, 0, 0);
            tv.setCompoundDrawablePadding((int) ActivityHelper.getDp(context.getResources(), 10));

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("FragmentDrawing.showPopup(...).new OnClickListener() {...}.onClick()");
                    popup.dismiss();

                    if (selected != null) {
                        selected.itemSelected(item);
                    }

                }
            });

            // Margins are set after setLayoutParams but still apply, since the view keeps this
            // same params object. Each row gets 10 dp above and below, on top of its 45 dp height.
            LinearLayout.LayoutParams lp  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) itemDrawableSize);
            tv.setLayoutParams(lp);
            int m = (int) ActivityHelper.getDp(context.getResources(), 10);
            lp.setMargins(0, m, 0, m);

            lin.addView(tv);
        }

        return popup;
    }
}
