/*
 * Static utilities for activities: dp and pixel conversions from the display metrics, opening an
 * app's store page, and switching to title-less fullscreen with a fixed orientation.
 */
package br.com.jalsavex.util.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

public class ActivityHelper
{
    
    /**
     * Same conversion as getDp, truncated to int: 1.5 dp at density 3.0 is 4.5 px and yields 4.
     */
    public static int getDpInt(Resources rs, float dp)
    {
        
        int ret = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, rs.getDisplayMetrics());
        
        return ret;
    }
    
    public static float getDp(Resources rs, float dp)
    {
        DisplayMetrics dm = rs.getDisplayMetrics();
        
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);
    }
    
    /**
     * Tries the market: scheme first; if no activity handles it, the web store page for the same
     * id is opened instead.
     */
    public static void openMarket(Activity activity, String appId) {
        try {
            Uri uri = Uri.parse("market://details?id=" + appId);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + appId)));
        }
    }
    
    /**
     * Inverse of getDp, dividing by densityDpi over the 160 dpi baseline: at 320 dpi, 100 px gives
     * 50 dp.
     */
    public static float getDpFromPixel(Resources resources, float value) {
        float density = resources.getDisplayMetrics().densityDpi;
        return value/(density/160);
    }
    
    /**
     * requestWindowFeature must run before the activity sets its content view, so this belongs
     * early in onCreate; orientation is then fixed to landscape.
     */
    public static void fullScreen(Activity activity)
    {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    
    /**
     * Portrait counterpart of fullScreen, with the same requirement to run before the content view
     * is set.
     */
    public static void fullScreenVertical(Activity activity)
    {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
