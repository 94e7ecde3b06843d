/*
 * Reads the "referrer" extra from the received broadcast and passes it to
 * AnalyticsUtil.registerEvent, tagged "InstallReferrer" and "install".
 */
package br.com.jalsavex.mylook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.jalsavex.mylook.analytics.AnalyticsUtil;

public class InstallReferrer extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("InstallReferrer.onReceive()");
		// Any failure, including one inside the analytics call, is printed and swallowed, so the
		// receiver never throws; a missing extra simply gives a null referrer.
		try {
			String referrer = intent.getStringExtra("referrer");
			System.out.println("InstallReferrer.onReceive() referrer : " + referrer);
			AnalyticsUtil.registerEvent(context, "InstallReferrer", "install", referrer, "", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
