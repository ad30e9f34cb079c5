package com.sm.videopopup.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.sm.videopopup.R;
import com.sm.videopopup.datalayers.storage.AppPref;
import com.sm.videopopup.utils.analytics.Logger;

/**
 * Loads and shows the Audience Network ads. Ads only run once consent is set and while ads are
 * not removed; otherwise their containers stay GONE and nothing loads.
 */
public class AdHelper {

    private static final String TAG = "AdHelper";
    private static final String NATIVE_PLACEMENT_ID = "video_popup_native";
    private static final String NATIVE_BANNER_PLACEMENT_ID = "video_popup_native_banner";
    private static final String BANNER_PLACEMENT_ID = "video_popup_banner";
    private static final String INTERSTITIAL_PLACEMENT_ID = "video_popup_interstitial";

    /**
     * The interstitial loaded last, replaced by the next one once it is shown and dismissed.
     */
    private static InterstitialAd interstitialAd;

    /**
     * Reads an ad's headline once it has loaded.
     */
    private interface Headline {
        String get();
    }

    /**
     * Loads a native ad (large) or a native banner ad into the container, which shows the ad's
     * headline once loaded and is GONE on error.
     */
    public static void loadNativeAd(FrameLayout container, boolean large, Activity activity) {
        if (!adsAllowed(activity)) {
            container.setVisibility(View.GONE);
            return;
        }
        if (large) {
            NativeAd nativeAd = new NativeAd(activity, NATIVE_PLACEMENT_ID);
            nativeAd.setAdListener(headlineListener(container, () -> nativeAd.getAdHeadline()));
            nativeAd.loadAd();
        } else {
            NativeBannerAd bannerAd = new NativeBannerAd(activity, NATIVE_BANNER_PLACEMENT_ID);
            bannerAd.setAdListener(headlineListener(container, () -> bannerAd.getAdHeadline()));
            bannerAd.loadAd();
        }
    }

    public static void showNativeAd(NativeAdLayout container, Activity activity) {
        loadNativeAd(container, true, activity);
    }

    public static void loadInterstitialAd(Activity activity) {
        if (!adsAllowed(activity))
            return;
        if (interstitialAd != null)
            interstitialAd.destroy();
        final InterstitialAd ad = new InterstitialAd(activity, INTERSTITIAL_PLACEMENT_ID);
        ad.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad loaded, AdError adError) {
                Logger.logError(TAG, "interstitial: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad loaded) {
            }

            @Override
            public void onInterstitialDismissed(Ad shown) {
                // Shown once only; the next one loads at once, ready for the next screen to show.
                if (interstitialAd == ad) {
                    interstitialAd = null;
                    loadInterstitialAd(activity);
                }
                ad.destroy();
            }
        });
        interstitialAd = ad;
        ad.loadAd();
    }

    /**
     * Shows the interstitial if one has loaded (and ads are still allowed); otherwise does
     * nothing.
     */
    public static void showInterstitialAd(Activity activity) {
        if (interstitialAd != null && interstitialAd.isAdLoaded() && adsAllowed(activity))
            interstitialAd.show();
    }

    /**
     * Puts a banner into the activity's R.id.llBannerAd.
     */
    public static void loadBanner(Activity activity) {
        final ViewGroup container = activity.findViewById(R.id.llBannerAd);
        if (!adsAllowed(activity)) {
            container.setVisibility(View.GONE);
            return;
        }
        AdView adView = new AdView(activity, BANNER_PLACEMENT_ID, AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                hide(container, adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                container.setVisibility(View.VISIBLE);
            }
        });
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd();
    }

    /**
     * Ads run only after consent is set and until they are removed by purchase.
     */
    private static boolean adsAllowed(Context context) {
        AppPref pref = AppPref.getInstance(context);
        return pref.getValue("ADS_CONSENT_SET_KEY", false) && !pref.getValue("REMOVE_ADS_KEY", false);
    }

    /**
     * Replaces the container's content with a TextView holding the headline and shows it.
     */
    private static void showHeadline(FrameLayout container, String headline) {
        TextView tvHeadline = new TextView(container.getContext());
        tvHeadline.setText(headline);
        container.removeAllViews();
        container.addView(tvHeadline);
        container.setVisibility(View.VISIBLE);
    }

    private static NativeAdListener headlineListener(final FrameLayout container, final Headline headline) {
        return new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                hide(container, adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                showHeadline(container, headline.get());
            }
        };
    }

    private static void hide(View container, AdError adError) {
        Logger.logError(TAG, adError.getErrorMessage());
        container.setVisibility(View.GONE);
    }
}
