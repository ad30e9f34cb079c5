package com.sm.videopopup.utils;

import android.app.Activity;

import com.facebook.ads.NativeAdLayout;

/**
 * The native banner ad, shown where a screen already has rows (the full native ad needs more
 * room); the same rules as AdHelper's ads apply.
 */
public class AdLoader {

    public static void showNativeBannerAd(NativeAdLayout container, Activity activity) {
        AdHelper.loadNativeAd(container, false, activity);
    }
}
