package com.sm.videopopup.datalayers.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean flags of the app (REMOVE_ADS_KEY, ADS_CONSENT_SET_KEY, EEA_USER, ...) in the
 * "app_pref" preferences.
 */
public class AppPref {

    private static AppPref instance;

    private final Context context;
    private final SharedPreferences preferences;

    private AppPref(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
    }

    public static synchronized AppPref getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A new application object (each Robolectric test makes one) gets a fresh instance, so
        // no preferences of an earlier application are kept.
        if (instance == null || instance.context != app)
            instance = new AppPref(app);
        return instance;
    }

    public boolean getValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
