package com.sm.videopopup.utils;

import android.app.Activity;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;

/**
 * Fills one row of the app-center list: the app's logo and name.
 */
public class AdViewBinder {

    public static void bind(AppCompatImageView icon, String logoUrl, String name, AppCompatTextView tvName, Activity activity) {
        Glide.with(activity).load(logoUrl).into(icon);
        tvName.setText(name);
    }
}
