// Stand-in for the AppBrain SDK: AdService; there is no offer wall and no interstitial, so nothing is ever shown.
package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class AdService {

    /** The view gets a click listener, as with the real SDK, but a click shows nothing. */
    public void setOfferWallClickListener(final Context context, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
    }

    public boolean showOfferWall(Activity activity) {
        return false;
    }

    public boolean showInterstitial(Context context) {
        return false;
    }
}
