// Stand-in for the Audience Network SDK, which can't be had here: listener of the placeholder interstitial.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDismissed(Ad ad);
}
