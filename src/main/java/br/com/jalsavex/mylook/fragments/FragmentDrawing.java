/*
 * Binds the drawing options menu (brush and eraser toggles, line and shadow colour pickers, stroke
 * thickness) to the hand-drawn item selected in the shared drawing view. onCreateView only
 * inflates the layout, and onActivityCreated fetches the drawing view, switches it to DRAWING mode
 * and wires each control. Controls are found through the activity, so the layout must already be
 * attached. Every change writes to the hand-draw item, and changes to colour or thickness also
 * invalidate the drawing view.
 */
package br.com.jalsavex.mylook.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.com.jalsavex.mylook.ActivityEdition;
import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.controls.ColorViewPreview;
import br.com.jalsavex.mylook.controls.GenericPopup;
import br.com.jalsavex.mylook.controls.NumberView;
import br.com.jalsavex.mylook.controls.PopupNumberChooser;
import br.com.jalsavex.mylook.drag.IFDrawView;
import br.com.jalsavex.mylook.drag.MENU_ACTION;
import br.com.jalsavex.mylook.drag.interfaces.IFHandDrawView;
import br.com.jalsavex.util.color.ColorDialog;
import br.com.jalsavex.util.color.OnColorChangedListener;

public class FragmentDrawing extends Fragment {

	/**
	 * Shared drawing view, set by init; stays null if the fragment has no activity.
	 */
	private IFDrawView draw;
	/**
	 * Thickness choices offered by the number popup, filled by createSpinnerItems.
	 */
	private String[] items;

	private void init() {
		System.out.println("FragmentDrawing.init");
		ActivityEdition activity = (ActivityEdition) getActivity();
		if (activity != null) {
			draw = activity.getDrawView();
		} else {
			System.out.println("FragmentDrawing.init activity = null " + getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_menu_drawing, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			init();
			// Without a drawing view no control is wired, and the menu stays inert.
			if (draw == null) {
				System.out.println("FragmentDrawing.onActivityCreated evitando crash");
				return;
			}
			draw.setMenuAction(MENU_ACTION.DRAWING);
			// The current item must be a hand-draw item; otherwise the cast throws, the exception
			// is printed below, and no control is wired.
			IFHandDrawView currentItem = (IFHandDrawView) draw.getCurrentItem();

			createSpinnerItems();
			configureBrush(currentItem);
			configureEraser(currentItem);
			configureLineColor(currentItem);
			configureShadowColor(currentItem);
			configureThickness(currentItem);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the choices with "1" to "8", matching the stroke widths the popup can set.
	 */
	private void createSpinnerItems() {
		items = new String[8];
		Integer s = 1;
		for (int x = 0; x < items.length; x++) {
			items[x] = s.toString();
			s++;
		}
	}

	/**
	 * Shows the current stroke width and opens a number chooser on tap. The chosen text is parsed
	 * back to an int (for example "3" gives 3), and the view is redrawn.
	 */
	private void configureThickness(final IFHandDrawView handDraw) {
		final NumberView number = getActivity().findViewById(R.id.numberView);
		number.setNumber(handDraw.getStrokeWidth());
		number.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupNumberChooser.show(PopupNumberChooser.createPopup(FragmentDrawing.this, number, items, new GenericPopup.ItemSelected() {
					@Override
					public void itemSelected(String selected) {
						handDraw.setStrokeWidth(Integer.parseInt(selected));
						draw.invalidate();
					}
				}));
			}
		});
	}

	/**
	 * Sets the initial icons from the item's mode; for any mode other than DRAW or ERASE the icons
	 * keep their layout defaults. Only the brush click is wired here, and configureEraser wires
	 * the eraser button.
	 */
	private void configureBrush(final IFHandDrawView handDraw) {
		final TextView buttonPincel = getActivity().findViewById(R.id.buttonPincel);
		final TextView buttonBorracha = getActivity().findViewById(R.id.buttonBorracha);
		final Drawable pincel = getResources().getDrawable(R.drawable.v2_pincel);
		final Drawable pincelSelected = getResources().getDrawable(R.drawable.v2_pincel_selected);
		final Drawable borracha = getResources().getDrawable(R.drawable.v2_borracha);
		final Drawable borrachaSelected = getResources().getDrawable(R.drawable.v2_borracha_selected);

		if (handDraw.getMode() == IFHandDrawView.DrawMode.DRAW) {
			buttonPincel.setCompoundDrawablesWithIntrinsicBounds(null, pincelSelected, null, null);
			buttonBorracha.setCompoundDrawablesWithIntrinsicBounds(null, borracha, null, null);
		} else if (handDraw.getMode() == IFHandDrawView.DrawMode.ERASE) {
			buttonBorracha.setCompoundDrawablesWithIntrinsicBounds(null, borrachaSelected, null, null);
			buttonPincel.setCompoundDrawablesWithIntrinsicBounds(null, pincel, null, null);
		}

		buttonPincel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("FragmentDrawing.configureBrush(...).onClick()");
				buttonPincel.setCompoundDrawablesWithIntrinsicBounds(null, pincelSelected, null, null);
				buttonBorracha.setCompoundDrawablesWithIntrinsicBounds(null, borracha, null, null);
				handDraw.setMode(IFHandDrawView.DrawMode.DRAW);
			}
		});
	}

	/**
	 * Eraser click: shows the eraser as selected and the brush as plain, then switches the item to
	 * ERASE.
	 */
	private void configureEraser(final IFHandDrawView handDraw) {
		final TextView buttonPincel = getActivity().findViewById(R.id.buttonPincel);
		final TextView buttonBorracha = getActivity().findViewById(R.id.buttonBorracha);
		final Drawable pincel = getResources().getDrawable(R.drawable.v2_pincel);
		final Drawable pincelSelected = getResources().getDrawable(R.drawable.v2_pincel_selected);
		final Drawable borracha = getResources().getDrawable(R.drawable.v2_borracha);
		final Drawable borrachaSelected = getResources().getDrawable(R.drawable.v2_borracha_selected);


		buttonBorracha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("FragmentText.toogleActions() borracha ");
				buttonPincel.setCompoundDrawablesWithIntrinsicBounds(null, pincel, null, null);
				buttonBorracha.setCompoundDrawablesWithIntrinsicBounds(null, borrachaSelected, null, null);
				handDraw.setMode(IFHandDrawView.DrawMode.ERASE);
			}
		});

	}

	/**
	 * The preview starts with the item's line colour, and the dialog opens with it. A picked
	 * colour updates the item and the preview, then redraws the canvas. The activity is read at
	 * click time, so a detached fragment opens no dialog.
	 */
	private void configureLineColor(final IFHandDrawView handDraw) {
		final ColorViewPreview lineColor = getActivity().findViewById(R.id.buttonLineColor);
		lineColor.setColor(handDraw.getLineColor());
		lineColor.invalidate();

		lineColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					ColorDialog.create(activity, new OnColorChangedListener() {
						@Override
						public void colorChanged(int rgb) {
							System.out.println("FragmentDrawing.configureLineColor(...). rgb : " + rgb);
							handDraw.setLineColor(rgb);
							lineColor.setColor(rgb);
							lineColor.invalidate();
							draw.invalidate();
						}
					}, handDraw.getLineColor()).show();
				}
			}
		});
	}

	/**
	 * Same flow as the line colour, but for the item's magic colour; here the activity is captured
	 * once at setup rather than read at click time.
	 */
	private void configureShadowColor(final IFHandDrawView handDraw) {
		final ColorViewPreview shadowColor = getActivity().findViewById(R.id.buttonShadowColor);
		shadowColor.setColor(handDraw.getMagicColor());
		shadowColor.invalidate();

		final Activity ac = getActivity();
		shadowColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ac != null) {
					ColorDialog.create(ac, new OnColorChangedListener() {
						@Override
						public void colorChanged(int rgb) {
							System.out.println("FragmentDrawing.configureShadowColor(...).rgb " + rgb);
							handDraw.setMagicColor(rgb);
							shadowColor.setColor(rgb);
							shadowColor.invalidate();
							draw.invalidate();
						}
					}, handDraw.getMagicColor()).show();
				}
			}
		});
	}

}
