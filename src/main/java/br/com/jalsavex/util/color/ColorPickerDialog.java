/*
 * Dialog that shows a ColorPickView next to swatches of the starting colour and the picked colour.
 * The internal listener handed to the view stores each picked colour and repaints the new-colour
 * swatch. Only the confirm button forwards the stored colour to the caller's listener; cancel
 * dismisses without calling it.
 */
package br.com.jalsavex.util.color;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;

import br.com.jalsavex.util.R;

public class ColorPickerDialog extends Dialog {
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private int currentColor,initialColor;
	private OnColorChangedListener externalListener;
	/**
	 * Needs the layout set in onCreate: on each call it looks the swatch up again and casts its
	 * background to GradientDrawable.
	 */
	private OnColorChangedListener listener = new OnColorChangedListener() {
		@Override
		public void colorChanged(int color) {
			currentColor = color;
			View view = findViewById(R.id.viewNewColor);
			GradientDrawable background = (GradientDrawable) view
					.getBackground();
			background.setColor(color);
			view.invalidate();
		}
	};

	public ColorPickerDialog(Context context,
			OnColorChangedListener externalListener, int initialColor) {
		super(context);
		this.externalListener = externalListener;
		this.initialColor = initialColor;
		// Starts equal to initialColor, so confirming without touching the picker returns the
		// initial colour.
		currentColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_color_dialog);
		setTitle("Pick a Color");
		ColorPickView colorPick = findViewById(R.id.colorPick);
		colorPick.setColorChangeListener(listener);

		View oldColorView = findViewById(R.id.viewOldColor);
		GradientDrawable oldBackground = (GradientDrawable) oldColorView.getBackground();
		oldBackground.setColor(initialColor);

		View newColorView = findViewById(R.id.viewNewColor);
		GradientDrawable newBackground = (GradientDrawable) newColorView.getBackground();
		newBackground.setColor(initialColor);

		findViewById(R.id.btnCancelColor).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ColorPickerDialog.this.dismiss();
					}
				});
		findViewById(R.id.btnConfirmColor).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						externalListener.colorChanged(currentColor);
						ColorPickerDialog.this.dismiss();
					}
				});
	}
}
