// Stand-in for the Audience Network SDK, which can't be had here: the load logic shared by the
// placeholder ads. A load answers on the main looper, with onError while AudienceNetworkAds says
// loads fail and with onAdLoaded otherwise; the ad's headline is made from its placement id.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

abstract class PlaceholderAd implements Ad {
    final Context context;
    final String placementId;
    AdListener listener;
    boolean loaded;
    private boolean destroyed;

    PlaceholderAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void loadAd() {
        final boolean fail = AudienceNetworkAds.failLoads;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed)
                return;
            if (fail) {
                if (listener != null)
                    listener.onError(this, noFill());
                return;
            }
            loaded = true;
            if (listener != null)
                listener.onAdLoaded(this);
        });
    }

    public String getAdHeadline() {
        return headline(placementId);
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }

    static String headline(String placementId) {
        return "Sponsored: " + placementId;
    }

    static AdError noFill() {
        return new AdError("No fill");
    }
}
