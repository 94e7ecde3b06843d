package br.com.jalsavex.util.share;

import android.app.Activity;
import android.content.Intent;

import br.com.jalsavex.util.R;

/**
 * Compartilha um texto (o link do app) por um intent de texto: direto no app pedido quando ele esta
 * instalado, senao pela lista de apps do sistema.
 */
public class ShareContent {

	private static final String FACEBOOK = "com.facebook.katana";
	private static final String GOOGLE_PLUS = "com.google.android.apps.plus";
	private static final String TWITTER = "com.twitter.android";

	public static void evtShareLink(String text, Activity activity) {
		share(text, activity, null);
	}

	public static void evtPostarFacebook(String text, Activity activity) {
		share(text, activity, FACEBOOK);
	}

	public static void evtGooglePlus(String text, Activity activity) {
		share(text, activity, GOOGLE_PLUS);
	}

	public static void evtTweet(String text, Activity activity) {
		share(text, activity, TWITTER);
	}

	private static void share(String text, Activity activity, String packageName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (packageName != null) {
			intent.setPackage(packageName);
			// resolveActivity returns null when no activity in that package handles the intent.
			if (intent.resolveActivity(activity.getPackageManager()) != null) {
				activity.startActivity(intent);
				return;
			}
			// The package is cleared so the chooser lists every app that accepts plain text.
			intent.setPackage(null);
		}
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
	}
}
