// Stand-in for the Audience Network SDK, which can't be had here: a placeholder banner that shows
// its headline (made from the placement id) once loaded, or reports onError while loads fail.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setMinimumHeight(Math.round(adSize.heightDp * context.getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean fail = AudienceNetworkAds.failLoads;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                if (listener != null)
                    listener.onError(this, PlaceholderAd.noFill());
                return;
            }
            TextView headline = new TextView(getContext());
            headline.setText(PlaceholderAd.headline(placementId));
            removeAllViews();
            addView(headline);
            if (listener != null)
                listener.onAdLoaded(this);
        });
    }
}
