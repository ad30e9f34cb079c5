// Stand-in for the Audience Network SDK, which can't be had here: a placeholder native banner ad
// whose headline is made from its placement id.
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends PlaceholderAd {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }
}
