/*
 * Fills an open popup with frame thumbnails, two per row, taken from the built-in frames and those
 * of the extra package. Clicking a thumbnail sets its frame on the drawing view, selects it and
 * closes the popup. Each row is added to the list before it is filled, and a new row is started
 * after every second item. An even number of frames therefore leaves an empty final row.
 */
package br.com.jalsavex.mylook;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import br.com.jalsavex.mylook.camera.CameraUtil;
import br.com.jalsavex.mylook.drag.DrawView;
import br.com.jalsavex.mylook.image.Item;
import br.com.jalsavex.mylook.image.OverImageView;

import java.util.ArrayList;
import java.util.List;

public class DialogMoldures {

	public static void generateMoldures(final PopupWindow openedPopup,
			final Context baseContext, final DrawView drawView) {

		openedPopup.getContentView().setBackgroundColor(0x02606060);

		List<Item> drawableList = new ArrayList<Item>();

		List<Item> internal = CartoonFactory.getDrawableList("moldura",
				baseContext);
		drawableList.addAll(internal);

		List<Item> extraPackage = CartoonFactory.getExternalDrawableList(
				"moldura", baseContext);
		drawableList.addAll(extraPackage);

		LinearLayout linear = (LinearLayout) (openedPopup.getContentView()
				.findViewById(R.id.moldureList));

		int count = 0;

		LinearLayout tempLinear = createLinear(baseContext);
		linear.addView(tempLinear);

		// duas molduras por linha
		for (Item item : drawableList) {

			createNewView(openedPopup, tempLinear, item, baseContext, drawView);

			count++;
			if (count == 2) {
				count = 0;
				tempLinear = createLinear(baseContext);
				linear.addView(tempLinear);
			}
		}
	}

	private static LinearLayout createLinear(Context baseContext) {

		LinearLayout tempLinear = new LinearLayout(baseContext);

		tempLinear.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		tempLinear.setLayoutParams(lp);

		tempLinear.setGravity(Gravity.CENTER_HORIZONTAL);

		return tempLinear;
	}

	/**
	 * Builds one frame thumbnail scaled within 100dp by 100dp, with 15dp left and top margins. If
	 * loading fails, the exception is only printed and the view is never added, so that frame is
	 * missing from its row.
	 */
	private static void createNewView(final PopupWindow popup,
			LinearLayout linear, final Item item,
			final Context c, final DrawView drawView) {

		final OverImageView iv = new OverImageView(c);

		iv.setItem(item);
		
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				drawView.setMoldure(item);
				drawView.selectMoldure();

				popup.dismiss();
			}
		});

		float dp = dpToPixel(c.getResources(), 100);
		try {
			CameraUtil cameraUtil = new CameraUtil();
			Bitmap bmp = cameraUtil.loadScaledAssetDrawable(item.resources, c,
					item.filePath, dp, dp);
			iv.setImageBitmap(bmp);

			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ll.setMargins(dpToPixel(c.getResources(), 15),
					dpToPixel(c.getResources(), 15), 0, 0);

			linear.addView(iv, ll);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same truncating conversion as DialogCartoon.dpToPixel; for example, 100dp at 240 dpi gives
	 * 150px.
	 */
	public static int dpToPixel(Resources resources, float dp) {
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}
}
