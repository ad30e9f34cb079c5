/*
 * Application subclass that, at startup, stores itself in a static field, initializes both ad SDKs
 * and the screen-size utility, and offers a connectivity check and a time-based integer id.
 */
package com.sm.videopopup.application;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.sm.videopopup.utils.AppUtils;

import java.util.Date;
import java.util.Random;

public class BaseApplication extends MultiDexApplication {

    public static BaseApplication instance;

    /**
     * Returns false when the connectivity service is missing or there is no active network; a
     * network that is still connecting counts as connected.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
    public static boolean isAdsEnabled = true;


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the SDK and AppUtils calls, so the static instance is already set while
        // they run.
        instance = this;
        MultiDex.install(this);
        AudienceNetworkAds.initialize(this);
        MobileAds.initialize(this);
        AppUtils.updateScreenSize(this);
    }

    public int generateUniqueId() {
        int id;
        try {
            // Seconds since the epoch, reduced modulo Integer.MAX_VALUE; 1,700,000,000,000 ms
            // gives 1,700,000,000, so two calls within the same second return the same id.
            id = (int) (new Date().getTime() / 1000 % Integer.MAX_VALUE);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Fallback range is 10 to 9008.
            id = new Random().nextInt(8999) + 10;
        }
        return id;
    }

}
