/*
 * Shows a modal dialog with the given title and message and a single positive button, labeled from
 * the rate_yes string resource, that closes it.
 */
package br.com.jalsavex.mylook.popup;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import br.com.jalsavex.mylook.R;

public class Alert {

	/**
	 * The dialog is final so the anonymous click listener can capture it and dismiss it.
	 */
	public static void show(final String title, final String message, Context context) {
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting OK Button
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.rate_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

}
