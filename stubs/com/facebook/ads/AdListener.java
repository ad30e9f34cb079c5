// Stand-in for the Audience Network SDK, which can't be had here: the outcome of a placeholder ad load.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);
}
