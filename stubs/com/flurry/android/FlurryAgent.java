// Stand-in for the Flurry analytics SDK: the versions Maven Central serves (12.1.0 and newer) no longer have the
// static init(Context, String) and setLogEnabled(boolean) the app calls. Sends nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String apiKey) {
    }
}
