/*
 * Finds which touchable descendant of a view lies under a touch, using raw screen coordinates. It
 * then either performs a click on that view or forwards the touch event to it. Touchables are
 * tested in the order getTouchables returns them, and the first hit wins.
 */
package br.com.jalsavex.mylook;

import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import br.com.jalsavex.util.log.SimpleLog;

import java.util.ArrayList;

public class GeneralProcessor {

	/**
	 * Navega pelos elementos filhos procurando onde o evento foi click, se
	 * encontrar chama o evento de click
	 */
	public static boolean dispatchClickEvent(View content, MotionEvent event) {

		View v = findView(content, event);

		boolean retorno = false;

		if (v != null) {
			// dispara o click no elemento
			v.performClick();
			retorno = true;
		}

		return retorno;
	}

	/**
	 * Returns the view when the touch point lies strictly inside its screen bounds, else null.
	 * Rect.intersects with a zero-size rectangle rejects edges: for a view at x 100 with width 50,
	 * raw x 100 and 150 miss and 101 hits.
	 */
	private static View intersectView(View view, MotionEvent event) {

		int[] location = new int[2];

		view.getLocationOnScreen(location);

		float x = location[0];
		float y = location[1];

		Rect rect = new Rect((int) x, (int) y, (int) x + view.getWidth(),
				(int) y + view.getHeight());

		boolean intersects = rect.intersects((int) event.getRawX(),
				(int) event.getRawY(), (int) event.getRawX(),
				(int) event.getRawY());

		if (!intersects) {
			view = null;
		}

		return view;
	}

	private static View findView(View content, MotionEvent event) {
		ArrayList<View> touchables = content.getTouchables();

		View v = null;

		for (View view : touchables) {
			v = intersectView(view, event);
			if (v != null) {
				break;
			}
		}

		return v;
	}

	/**
	 * Se um evento estiver dentro se um dos filhos, repassa o evento
	 * dispatchTouchEvent
	 */
	public static View dispatchEvent(View content, MotionEvent event) {

		View v = findView(content, event);

		if (v != null) {

			// A seek bar gets x shifted by its left edge in window coordinates; y is unchanged.
			if (v instanceof SeekBar) {
				int[] location = new int[2];
				v.getLocationInWindow(location);

				Log.d("mylook", "localizacao : " + location[0]);

				event.setLocation(event.getX() - location[0], event.getY());
			}

			SimpleLog.write("dispatchEvent retornando " + v);
			v.dispatchTouchEvent(event);
		} else if (v == null) {
			// With no touchable hit, the event is not dispatched. The content view itself is
			// returned if the point is inside it, otherwise null.
			v = intersectView(content, event);
		}
		return v;
	}
}
