/*
 * Keeps two app-wide flags in the activity's default SharedPreferences: whether the ad-removal
 * purchase was made, and whether the app was opened before. With a null activity, a write does
 * nothing and a read returns a fixed value: no purchase, or first open.
 * InterstitialReference.canShow reads the purchase flag.
 */
package br.com.jalsavex.mylook.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Persistence {
    private static final String AD_PURCHASE = "AdPurchase";

    private static final String FIRST_OPEN = "FirstOpen";

    public static void storeAdPurchase(Activity ac, boolean adPurchase) {

        if (ac != null) {
            System.out.println("Persistence.storeAdPurchase " + adPurchase);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ac);
            SharedPreferences.Editor spEditor = sp.edit();
            spEditor.putBoolean(AD_PURCHASE, adPurchase);
            // commit writes synchronously, so a following isAdPurchase sees the new value.
            spEditor.commit();
        }

    }

    public static boolean isAdPurchase(Activity ac) {
        boolean out = false;
        if (ac != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ac);
            // A key that was never stored reads as false, so ads stay allowed until a purchase is
            // recorded.
            out = sp.getBoolean(AD_PURCHASE, false);
            System.out.println("Persistence.isAdPurchase " + out);
        } else {
            System.out.println("Persistence.isAdPurchase FALSE (ac == null)");
        }
        return out;
    }

    /* persistencia para saber se e o first open; marca como aberto na primeira consulta */
    public static boolean isFirstOpen(Activity ac) {
        boolean out = false;
        if (ac != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ac);
            // A missing key reads as true, and that call stores false. Successive calls therefore
            // return true, false, false.
            out = sp.getBoolean(FIRST_OPEN, Boolean.TRUE);
            System.out.println("Persistence.isFirstOpen " + out);
            if (out) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(FIRST_OPEN, Boolean.FALSE);
                // apply writes in the background, but the preferences object already holds false,
                // so a second call in the same process returns false.
                editor.apply();

            }
        } else {
            System.out.println("Persistence.isFirstOpen TRUE (ac == null)");
            // A null activity returns true without storing anything, so a later call with an
            // activity can still return true.
            out = true;
        }
        return out;

    }

}
