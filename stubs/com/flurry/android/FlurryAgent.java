// Stand-in for the Flurry analytics SDK: none of the versions Maven Central serves (12.1.0 to 13.1.0) has the static
// init(Context, String) the app calls (12.x lacks setLogEnabled(boolean) too). Sends nothing.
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
