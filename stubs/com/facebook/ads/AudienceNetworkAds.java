// Stand-in for the Audience Network SDK, which can't be had here: the served audience-network
// 5.6.0 needs parts and servers that are not available. Its ads are local placeholders.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    static volatile boolean failLoads;

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        // Nothing to set up: the placeholder ads need no network.
    }

    /** Test use only: while true, every load ends in onError. */
    public static void setFailLoads(boolean fail) {
        failLoads = fail;
    }
}
