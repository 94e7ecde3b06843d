// Stand-in for the Facebook SDK (com.facebook.android:facebook-core): the registry's POMs name its AndroidX and
// Kotlin dependencies as jars that are served only as AARs, so Maven cannot resolve it. Initialises nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
