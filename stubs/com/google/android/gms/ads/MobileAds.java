// Stand-in for the Google Mobile Ads SDK, which can't be had here: the app only initializes it.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
        // Nothing to set up: no ads are fetched through this SDK here.
    }
}
