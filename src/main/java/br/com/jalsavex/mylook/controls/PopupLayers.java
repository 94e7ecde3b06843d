package br.com.jalsavex.mylook.controls;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.jalsavex.mylook.ActivityEdition;
import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.drag.CustomImageView;
import br.com.jalsavex.mylook.drag.IFDrawView;
import br.com.jalsavex.mylook.drag.MENU_ACTION;
import br.com.jalsavex.mylook.drag.interfaces.IFDragView;
import br.com.jalsavex.mylook.drag.interfaces.IFLayer;
import br.com.jalsavex.mylook.fragments.FragmentCartoonEdit;
import br.com.jalsavex.mylook.fragments.FragmentText;
import br.com.jalsavex.mylook.fragments.FragmentTituloApplyCancel;

import java.util.List;

/**
 * Layer list of the draw view, shown near the tap while no tool is open. Tapping a row selects
 * that layer and opens its edit menu, as ShowLayersPopup did for the old DrawView.
 */
public class PopupLayers {

    private PopupWindow popup;

    public PopupLayers() {
    }

    /**
     * The popup is not focusable, so a touch outside it still reaches the draw view, which closes
     * it.
     */
    public void createPopup(int width, IFDrawView owner, Context context, Resources resources, List<IFLayer> layers) {
        // One row per layer, in the order of the given list.
        LinearLayout lin = GenericPopup.createLayout(context);
        for (IFLayer layer : layers) {
            lin.addView(generateLayer(context, resources, owner, layer));
        }

        ScrollView sc = new ScrollView(context);
        sc.setBackgroundColor(0xFFDDDDDD);
        sc.addView(lin);

        // A new window on each call; show reads this field, so createPopup must run first.
        popup = new PopupWindow(context);
        popup.setContentView(sc);
        popup.setWidth(width);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Centers the popup on the touch, moved as needed to stay inside the view, e.g. a 288 px wide
     * popup touched at x = 40 starts at x = 0.
     */
    public void show(View anchor, int viewW, int viewH, float touchX, float touchY) {
        View content = popup.getContentView();
        // A popup not yet shown has no height, so its content is measured here: width fixed to the
        // popup, height at most the view's.
        content.measure(View.MeasureSpec.makeMeasureSpec(popup.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(viewH, View.MeasureSpec.AT_MOST));
        int h = content.getMeasuredHeight();

        // The right edge clamps too, e.g. a 288 px popup in a 720 px view touched at x = 700
        // starts at min(556, 432) = 432.
        int x = (int) Math.max(0, Math.min(touchX - popup.getWidth() / 2f, viewW - popup.getWidth()));
        int y = (int) Math.max(0, Math.min(touchY - h / 2f, viewH - h));

        int[] location = new int[2];
        // x and y are relative to the anchor, but the window is placed in screen coordinates, so
        // the anchor's screen position is added.
        anchor.getLocationOnScreen(location);
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + x, location[1] + y);
    }

    public boolean isShowing() {
        // False before createPopup and after closeAndDestroy.
        return popup != null && popup.isShowing();
    }

    public void closeAndDestroy() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    /**
     * Row of layer_item with the label and thumbnail of ShowLayersPopup: the face and cartoons
     * show their bitmap, texts an icon.
     */
    private View generateLayer(final Context c, Resources resources, final IFDrawView owner, final IFLayer layer) {
        View item = LinearLayout.inflate(c, R.layout.layer_item, null);
        item.setTag(layer);

        TextView txt = item.findViewById(R.id.txtLayer);
        CustomImageView img = item.findViewById(R.id.imgThumb);

        // Texts use a fixed icon; the face and cartoon casts rely on those layers being
        // IFDragView. Any other type keeps the layout's default label and image.
        if (layer.getTipo() == IFLayer.TIPO_TEXT) {
            txt.setText(resources.getString(R.string.main_menu_layer_text));
            img.setImageResource(R.drawable.gray_bold);
        } else if (layer.getTipo() == IFLayer.TIPO_BITMAP) {
            txt.setText(resources.getString(R.string.main_menu_layer_cartoon));
            img.setImageBitmap(((IFDragView) layer).getBitmap());
        } else if (layer.getTipo() == IFLayer.TIPO_ROSTO) {
            txt.setText(resources.getString(R.string.main_menu_layer_picture));
            img.setImageBitmap(((IFDragView) layer).getBitmap());
        }

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("PopupLayers.generateLayer(...).onClick() tipo " + layer.getTipo());
                selectItem(c, owner, layer);
            }
        });
        return item;
    }

    /**
     * Texts open the text menu; the face and cartoons open the cartoon edit menu, both in edit
     * mode.
     */
    private void selectItem(Context c, IFDrawView owner, IFLayer layer) {
        // Selection comes first because the edit fragment opened below works on the draw view's
        // current item.
        owner.selectLayer(layer);
        // The context must be the ActivityEdition; any other context fails this cast.
        ActivityEdition activity = (ActivityEdition) c;

        if (layer.getTipo() == IFLayer.TIPO_TEXT) {
            owner.setMenuAction(MENU_ACTION.TEXT);
            activity.createFragment(new FragmentTituloApplyCancel(), FragmentText.newInstance(true));
        } else {
            owner.setMenuAction(MENU_ACTION.CARTOON);
            activity.createFragment(new FragmentTituloApplyCancel(), FragmentCartoonEdit.newInstance(true));
        }

        // The popup closes after the fragment is created; invalidate then redraws the view with
        // the new selection.
        closeAndDestroy();
        owner.invalidate();
    }
}
