/*
 * Looks up the Resources of an installed package by its name through PackageManager, for either
 * this app's own package or a separate extra package, and returns null when that package is not
 * installed.
 */
package br.com.jalsavex.mylook.plugins;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public class PluginLoader {

    private static Resources getResource(String pkg, Context ctx) {
        try {
            return ctx.getPackageManager().getResourcesForApplication(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Resources getLocalAsset(Context ctx) {
        return getResource("br.com.jalsavex.mylook", ctx);
    }

    public static Resources getExternalAsset(Context ctx) {
        return getResource("br.com.jalsavex.mylookextra", ctx);
    }
}
