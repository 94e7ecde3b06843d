package br.com.jalsavex.mylook.analytics;

import android.content.Context;

import br.com.jalsavex.mylook.MyLookApp;

import com.google.android.gms.analytics.HitBuilders;

/**
 * Registra eventos no analytics pelo tracker do MyLookApp; sem tracker (analytics nao iniciado) o
 * evento fica apenas no log.
 */
public class AnalyticsUtil {

	/**
	 * context is not used. The event always goes to the log, and is sent only when
	 * MyLookApp.tracker exists.
	 */
	public static void registerEvent(Context context, String category, String action, String label, Long value) {
		System.out.println("AnalyticsUtil.registerEvent() " + category + " | " + action + " | " + label + " | " + value);
		if (MyLookApp.tracker != null) {
			HitBuilders.EventBuilder event = new HitBuilders.EventBuilder()
					.setCategory(category)
					.setAction(action)
					.setLabel(label);
			// A null value leaves the event without a value rather than sending 0.
			if (value != null) {
				event.setValue(value);
			}
			MyLookApp.tracker.send(event.build());
		}
	}

	/**
	 * Forma usada pelo InstallReferrer; o texto extra so vai para o log.
	 */
	public static void registerEvent(Context context, String category, String action, String label, String extra, Long value) {
		System.out.println("AnalyticsUtil.registerEvent() extra : " + extra);
		registerEvent(context, category, action, label, value);
	}
}
