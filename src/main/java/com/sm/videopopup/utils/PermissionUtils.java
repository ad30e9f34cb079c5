package com.sm.videopopup.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sm.videopopup.R;

public class PermissionUtils {

    /**
     * Set while a request made here awaits its result, so a second tap does not ask twice.
     */
    private static boolean requestInFlight;

    /**
     * True when every permission is granted; an empty array counts as granted.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static void clearPermissionRequest() {
        requestInFlight = false;
    }

    public static void showRationaleDialog(Activity activity, String title, String message,
                                           View.OnClickListener ok, View.OnClickListener cancel) {
        DialogHelper.showConfirmationDialog(activity, ok, cancel, title, message, activity.getString(R.string.ok));
    }

    /**
     * Asks for the permissions unless a request is already in flight (see clearPermissionRequest).
     */
    public static void requestPermissions(Activity activity, String[] permissions, int code) {
        if (requestInFlight)
            return;
        requestInFlight = true;
        ActivityCompat.requestPermissions(activity, permissions, code);
    }
}
