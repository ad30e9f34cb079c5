// Stand-in for the Audience Network SDK, which can't be had here: a placeholder interstitial that
// shows its headline in a plain full-screen dialog. The context given must be an Activity.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class InterstitialAd extends PlaceholderAd {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Shows the loaded ad once; does nothing when none is loaded. */
    public void show() {
        if (!loaded)
            return;
        loaded = false;
        TextView headline = new TextView(context);
        headline.setText(getAdHeadline());
        headline.setGravity(Gravity.CENTER);
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(headline);
        dialog.setOnDismissListener(d -> {
            if (listener instanceof InterstitialAdListener)
                ((InterstitialAdListener) listener).onInterstitialDismissed(this);
        });
        dialog.show();
    }
}
