/*
 * Shows one tool popup for a touched layer of a DrawView, inside either the top or the bottom
 * container found through draw.getLogo(). The public createPopup picks a layout and helper from
 * the active filter or the layer's getTipo value. The private createPopup then places the popup by
 * comparing the touch y with half the view's measured height. Both containers are cleared and
 * hidden by close before content is inflated. The processor keeps the selected layer, the last
 * DefaultActions helper for cancelAsyncTasks, and flags for the open popup.
 */
package br.com.jalsavex.mylook.drag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.drag.effects.Effect;
import br.com.jalsavex.mylook.drag.filters.FilterParam;
import br.com.jalsavex.mylook.drag.filters.PunchParam;
import br.com.jalsavex.mylook.drag.interfaces.IFDragView;
import br.com.jalsavex.mylook.drag.interfaces.IFHandDrawView;
import br.com.jalsavex.mylook.drag.interfaces.IFHueSaturation;
import br.com.jalsavex.mylook.drag.interfaces.IFLayer;
import br.com.jalsavex.mylook.drag.interfaces.IFTextView;
import br.com.jalsavex.mylook.drag.popupactions.DefaultActions;
import br.com.jalsavex.mylook.drag.popupactions.FreeDrawActions;
import br.com.jalsavex.mylook.drag.popupactions.PunchActions;
import br.com.jalsavex.mylook.drag.popupactions.TextActions;

public class DrawTouchProcessor {

	/**
	 * Layer the open popup belongs to; updateItem compares against it with equals to tell a new
	 * selection from a repeated one.
	 */
	private IFLayer currentItem = null;
	/**
	 * Punch, text-only and free-draw helpers never replace this, so after those popups
	 * cancelAsyncTasks still reaches the helper of an earlier popup.
	 */
	private DefaultActions actions = null;
	/**
	 * True when the last popup went into the top container, meaning the touch was below the middle
	 * of the view.
	 */
	private boolean popupNoTopo = false;
	/**
	 * Set by the private createPopup and cleared only by close.
	 */
	private boolean hasPopup = false;

	private void enableVisibility(DrawView draw, int id) {
		updateById(draw, id, View.VISIBLE);
		System.out.println("DrawTouchProcessor.close()");
	}

	/**
	 * Empties and hides both containers; every popup is preceded by a call here, directly or
	 * through the public createPopup or updateItem.
	 */
	@SuppressLint("NewApi")
	public void close(DrawView draw) {
		updateById(draw, R.id.bottomPopup, View.GONE);
		updateById(draw, R.id.topPopup, View.GONE);
		hasPopup = false;
		System.out.println("DrawTouchProcessor.close()");
	}

	/**
	 * Removing the children first means a hidden container keeps no stale popup views and a shown
	 * one starts empty.
	 */
	@SuppressLint("NewApi")
	private void updateById(DrawView draw, int id, int visibility) {
		ViewGroup v = draw.getLogo().findViewById(id);

		v.removeAllViews();

		v.setVisibility(visibility);
	}

	/**
	 * Reuses the cartoon layout and configureCartoon with the layer's own hue/saturation, then
	 * hides the delete button.
	 */
	private void createRostoPopup(
			final float x, final float y, final DrawView drawView, 
			IFDragView item
			 ) {
		close(drawView);
		// Only when item differs from currentItem does this close again and record item.
		updateItem(item, drawView); 

		View popupContent = createPopup(drawView, x, y, R.layout.tools_popup);

		actions = new DefaultActions();

		actions.configureCartoon(popupContent, drawView, item,
				item.getHueSaturation());

		//hide delete button
		Button btnDelete = popupContent.findViewById(R.id.btnDelete);
		btnDelete.setVisibility(View.GONE);
	}

	/**
	 * With a measured height of 800, a touch at y 500 exceeds 400, so the popup goes to the top
	 * with the button_to_down drawable; y 300 puts it at the bottom with button_to_up.
	 */
	private View createPopup(final DrawView drawView, final float x,
			final float y, int layout) {
		View popupContent;
		hasPopup = true;
		if (deveCriarPopupNoTopo(x, y, drawView)) {
			this.popupNoTopo = true;
			System.out.println("DrawTouchProcessor.createPopup() criando butto_to_up");

			popupContent = showTopPopup(drawView, layout);

			showSwitchButton(popupContent, R.drawable.button_to_down);

		} else {
			this.popupNoTopo = false;
			System.out.println("DrawTouchProcessor.createPopup() criando butto_to_down");

			popupContent = showBottomPopup(drawView, layout);

			showSwitchButton(popupContent, R.drawable.button_to_up);
		}
		return popupContent;
	}

	/**
	 * Layouts without btnSwitchPosition are left unchanged; otherwise the drawable becomes the
	 * left compound drawable at its intrinsic size.
	 */
	private void showSwitchButton(View popupContent, int drawable) {

		View view = popupContent.findViewById(R.id.btnSwitchPosition);

		if (view != null) {
			Button btnSwitchPosition = (Button) view
					.findViewById(R.id.btnSwitchPosition);

			btnSwitchPosition.setCompoundDrawablesWithIntrinsicBounds(drawable,
					0, 0, 0);

		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private View showTopPopup(final DrawView draw, int layout) {
		enableVisibility(draw, R.id.topPopup);
		View v = showPopup(draw, layout, R.id.topPopup);

		System.out.println("DrawTouchProcessor.showTopPopup()");

		return v;
	}

	/**
	 * The bottom container gets a bottom margin of getDp(15) plus the pnlBanners height; if
	 * getDp(15) gave 45 and the banner measured 150, the margin would be 195.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private View showBottomPopup(final DrawView drawView, int layout) {
		System.out.println("DrawTouchProcessor.showBottomPopup()");
		enableVisibility(drawView, R.id.bottomPopup);

		float offset = drawView.getDp(15);
		int bannerSize = drawView.getRootView().findViewById(R.id.pnlBanners)
				.getMeasuredHeight();

		// banner not measured yet, fall back to a default height
		if (bannerSize == 0) {
			bannerSize = (int) drawView.getDp(50);
		}

		int height = (int) offset + bannerSize;
				
		View v = showPopup(drawView, layout, R.id.bottomPopup);

		System.out.println("DrawTouchProcessor.showBottomPopup() setPaddingBottom : " + height);

		// New params replace the container's old ones on each call, pinning it bottom-left at full
		// width.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			
		lp.setMargins(0, 0, 0, height);
		lp.gravity = Gravity.BOTTOM | Gravity.LEFT;

		drawView.getLogo().findViewById(R.id.bottomPopup).setLayoutParams(lp);

		return v;
	}

	/**
	 * Passing the container as parent with attachToRoot false builds matching layout params, while
	 * addView attaches the content only after the old children are removed.
	 */
	private View showPopup(final DrawView draw, int layout, int popupId) {
		LayoutInflater inflater = (LayoutInflater) draw.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewGroup popup = draw.getLogo().findViewById(popupId);

		View popupContent = inflater.inflate(layout, popup, false);

		popup.removeAllViews();

		popup.addView(popupContent);

		return popupContent;

	}

	/**
	 * The height is halved with integer division before the float comparison: height 801 gives
	 * 400, so y 400.5 already selects the top container.
	 */
	private boolean deveCriarPopupNoTopo(final float x, final float y,
			final DrawView drawView) {

		System.out.println("DrawTouchProcessor.isEventoPassouDoMeio() " + y + " > "
				+ drawView.getMeasuredHeight() + "/2=" + (y > drawView.getMeasuredHeight() / 2));

		return y > drawView.getMeasuredHeight() / 2;

	}

	/**
	 * The caller casts the frame layer to IFHueSaturation, so it must implement that interface.
	 */
	private void createMoldurePopup(final DrawView drawView, IFLayer item,
			IFHueSaturation hue, final float x, final float y) {
		updateItem(item, drawView);

		View popupContent = createPopup(drawView, x, y, R.layout.tools_frame_popup);

		actions = new DefaultActions();

		actions.configureMoldure(popupContent, drawView, hue);

	}

	/**
	 * item must also implement IFTextView, or the cast for TextActions fails.
	 */
	private void createTextPopup(final DrawView drawView, IFDragView item,
			final float x, final float y) {

		View popupContent = createPopup(drawView, x, y, R.layout.tools_text_popup);

		actions = new DefaultActions();

		actions.configureText(popupContent, drawView, item);

		TextActions text = new TextActions();

		text.configure(popupContent, drawView, (IFTextView) item);

	}

	private void createCartoonPopup(final DrawView drawView, IFDragView item,
			IFHueSaturation hue, final float x, final float y) {

		View popupContent = createPopup(drawView, x, y, R.layout.tools_popup);

		actions = new DefaultActions();

		actions.configureCartoon(popupContent, drawView, item, hue);
	}

	/**
	 * Used whenever a filter is active, whatever layer was touched; the filter parameters must be
	 * a PunchParam or the cast throws ClassCastException.
	 */
	private void createPunchPopup(final DrawView drawView,
			FilterParam parameters, final float x, final float y) {
		PunchParam params = (PunchParam) parameters;

		View popupContent = createPopup(drawView, x, y, R.layout.tools_punch_popup);

		PunchActions punch = new PunchActions();

		punch.configure(popupContent, drawView, params);

	}

	/**
	 * An active filter takes precedence over the layer type; a type matching no branch leaves both
	 * containers closed.
	 */
	public void createPopup(final DrawView drawView, IFLayer item, final float x,
			final float y) {
		// currentItem is compared with itself, so this only closes when no item is recorded, and
		// currentItem stays null.
		updateItem(currentItem, drawView);

		close(drawView);

		if (drawView.getCurrentFilter() != null) {
			createPunchPopup(drawView, drawView.getFilterParam(), x, y);
		} else if (item.getTipo() == IFLayer.TIPO_TEXT) {
			IFDragView dragView = (IFDragView) item;
			createTextPopup(drawView, dragView, x, y);
		} else if (item.getTipo() == IFLayer.TIPO_BITMAP) {
			IFDragView dragView = (IFDragView) item;
			createCartoonPopup(drawView, dragView, dragView.getHueSaturation(),
					x, y);
		} else if (item.getTipo() == IFLayer.TIPO_ROSTO) {
			 
			createRostoPopup(x, y, drawView, (IFDragView) item);
		} else if (item.getTipo() == IFLayer.TIPO_MOLDURA) {
			createMoldurePopup(drawView, item, (IFHueSaturation) item, x, y);
		} else if (item.getTipo() == IFLayer.TIPO_EFEITO) {
			// A y of 0 never exceeds half a non-negative measured height, so effect popups always
			// open in the bottom container.
			createEffectPopup(drawView, item, 0, 0);
		} else if (item.getTipo() == IFLayer.TIPO_FREE_DRAW) {
			createFreeDrawPopup(x, y, drawView, (IFHandDrawView) item);
		}

	}

	/**
	 * A repeated selection only logs; a different or null dragView closes the popups and replaces
	 * currentItem.
	 */
	private void updateItem(IFLayer dragView, DrawView draw) {

		if ((currentItem != null) && (currentItem.equals(dragView))) {
			Log.d(this.getClass().getName(), "nao fez nada, selecionou o mesmo item");
		} else {
			close(draw);
			this.currentItem = dragView;
		}
	}

	/**
	 * Only the most recent DefaultActions is cancelled; the other helpers are not kept here.
	 */
	public void cancelAsyncTasks() {
		if (actions != null) {
			actions.destroyOperation();
		}
	}

	private void createEffectPopup(final DrawView drawView, final IFLayer item,
			final float x, final float y) {
		updateItem(item, drawView);

		View popupContent = createPopup(drawView, x, y, R.layout.tools_effect_popup);

		actions = new DefaultActions();

		actions.configureEffect(popupContent, drawView, (Effect) item);
	}

	public void updateFreeDrawPopup(final float x,
			final float y, final DrawView drawView, 
			IFHandDrawView item
			 ) {
		createFreeDrawPopup(x, y, drawView, item);

	}

	/**
	 * Closes itself because updateFreeDrawPopup reaches it directly; currentItem is neither
	 * checked nor changed.
	 */
	private void createFreeDrawPopup(final float x, final float y,
			final DrawView drawView, final IFHandDrawView item
			) {
			close(drawView);

			View popupContent = createPopup(drawView, x, y, R.layout.freedraw_popup);

			FreeDrawActions freeDrawActions = new FreeDrawActions();

			freeDrawActions.configureFreeDraw(popupContent, drawView, item);
	}

	public boolean isPopupNoTopo() {
		return this.popupNoTopo;
	}

	/**
	 * True from the first popup creation until close.
	 */
	public boolean hasPopupOpen() {
		return hasPopup;
	}
}
