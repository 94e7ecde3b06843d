/*
 * Builds focusable popup windows that hold a vertical list inside a light gray scroll view.
 * createLayout makes the empty vertical container. The two-argument createPopup wraps a container
 * in the scroll view and sizes the window. The list form fills a container with one clickable text
 * row per string and reports the tapped string through ItemSelected. Windows are returned unshown,
 * so the caller must display them.
 */
package br.com.jalsavex.mylook.controls;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.jalsavex.util.activity.ActivityHelper;

public class GenericPopup {

    public interface ItemSelected{
        void itemSelected(String item);
    }

    public static LinearLayout createLayout(Context context){
        LinearLayout lin = new LinearLayout(context);
        lin.setOrientation(LinearLayout.VERTICAL);
        lin.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return lin;
    }

    public static PopupWindow createPopup(Fragment fragment, LinearLayout container){

        Context context = fragment.getContext();
        Resources resources = fragment.getResources();
        WindowManager wm  = fragment.getActivity().getWindowManager();

        DisplayMetrics  metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int h = metrics.heightPixels;

        // Width is 40% of the screen width, but not less than 100 dp as converted by
        // ActivityHelper.getDp. For example, a 1080-pixel-wide screen gives 432 pixels when that
        // exceeds the 100 dp value.
        float w = Math.max(0.4f * metrics.widthPixels, ActivityHelper.getDp(resources, 100)) ;


        ScrollView sc = new ScrollView(context);
        sc.setBackgroundColor(0xFFDDDDDD);

        sc.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        sc.addView(container);
        PopupWindow popup = new PopupWindow(context);
        popup.setContentView(sc);
        popup.setWidth((int) w);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Makes the popup take focus, so it receives key events instead of the window beneath it.
        popup.setFocusable(true);

        return popup;
    }


    public static PopupWindow createPopup(Fragment fragment, final String[] items, final GenericPopup.ItemSelected selected){
        Context context = fragment.getContext();
        Resources resources = fragment.getResources();

        WindowManager wm  = fragment.getActivity().getWindowManager();

        float borderWidth = ActivityHelper.getDp(resources, 60);
        float itemDrawableSize = ActivityHelper.getDp(resources, 45);
        float borderHeight = ActivityHelper.getDp(resources, 30);
        float padding = ActivityHelper.getDp(resources, 15);

        LinearLayout lin = GenericPopup.createLayout(context);
        // The window is built before the rows exist; rows added to lin below appear in it because
        // lin is already inside its scroll view.
        PopupWindow popup = GenericPopup.createPopup(fragment, lin);

        for (final String item : items) {

            final TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tv.setPadding((int) padding, 0, 0, 0);

            tv.setTextColor(0xFF555555);

            tv.setText(item);

            tv.setClickable(true);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("FragmentDrawing.showPopup(...).new OnClickListener() {...}.onClick()");
                    // The popup closes first, and then the row's own string goes to the listener.
                    // With a null listener a tap only closes the popup.
                    popup.dismiss();

                    if (selected != null) {
                        selected.itemSelected(item);
                    }

                }
            });

            // Each row spans the full width and is exactly 45 dp tall, as converted by getDp.
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) itemDrawableSize));

            lin.addView(tv);
        }

        return popup;
    }

}
