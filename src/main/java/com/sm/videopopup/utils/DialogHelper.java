/*
 * Every dialog goes through showDialog, which shows an AlertDialog and then puts its own click
 * handler on each button. A tap on a button first dismisses the dialog, then runs the given
 * listener, if any. The public methods differ only in their strings and listeners; those that pass
 * no negative text show a single button. checkForUpdate shows no dialog and opens the store page
 * through AppUtils.
 */
package com.sm.videopopup.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.sm.videopopup.R;

/**
 * The app's dialogs. Each button dismisses the dialog, then calls its listener (if any).
 */
public class DialogHelper {

    public static void showRateDialog(Activity activity, View.OnClickListener onRate) {
        // Cancel passes a null listener, so it only dismisses the dialog.
        showDialog(activity, activity.getString(R.string.rate_title), activity.getString(R.string.rate_message),
                activity.getString(R.string.rate_now), onRate, activity.getString(R.string.cancel), null);
    }

    public static void showInAppDialog(Activity activity, View.OnClickListener onBuy) {
        showDialog(activity, activity.getString(R.string.in_app_title), activity.getString(R.string.in_app_message),
                activity.getString(R.string.buy), onBuy, activity.getString(R.string.cancel), null);
    }

    public static void showNoInternetDialog(Activity activity) {
        showDialog(activity, activity.getString(R.string.no_internet_title), activity.getString(R.string.no_internet_message),
                activity.getString(R.string.ok), null, null, null);
    }

    public static void showUpdateDialog(Activity activity, String version, View.OnClickListener onUpdate) {
        // update_message is a format string; version fills its argument.
        showDialog(activity, activity.getString(R.string.update_title), activity.getString(R.string.update_message, version),
                activity.getString(R.string.update), onUpdate, activity.getString(R.string.cancel), null);
    }

    /**
     * The update check of the menu just opens the app's store page.
     */
    public static void checkForUpdate(Activity activity) {
        AppUtils.rateApp(activity);
    }

    public static void showConfirmationDialog(Activity activity, View.OnClickListener ok, View.OnClickListener cancel,
                                              String title, String message, String buttonText) {
        // cancel runs only when the Cancel button is tapped; closing the dialog by any other means
        // does not call it.
        showDialog(activity, title, message, buttonText, ok, activity.getString(R.string.cancel), cancel);
    }

    public static void showOverlayPermissionDialog(Activity activity, View.OnClickListener ok, View.OnClickListener cancel,
                                                   String title, String message, String buttonText) {
        // Same dialog as showConfirmationDialog; only the name differs.
        showConfirmationDialog(activity, ok, cancel, title, message, buttonText);
    }

    public static void showLowMemoryDialog(Activity activity) {
        showDialog(activity, activity.getString(R.string.low_memory_title), activity.getString(R.string.low_memory_message),
                activity.getString(R.string.ok), null, null, null);
    }

    public static void showErrorDialog(Activity activity) {
        showDialog(activity, activity.getString(R.string.error_title), activity.getString(R.string.error_message),
                activity.getString(R.string.ok), null, null, null);
    }

    /**
     * Builds and shows one dialog; negativeText null means no negative button.
     */
    private static void showDialog(Activity activity, String title, String message,
                                   String positiveText, View.OnClickListener onPositive,
                                   String negativeText, View.OnClickListener onNegative) {
        // A null listener here gives the builder's default behaviour, which is replaced once the
        // dialog is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, null);
        // The same check guards attaching the listener below, because getButton returns null for a
        // button that was never set.
        if (negativeText != null)
            builder.setNegativeButton(negativeText, null);
        AlertDialog dialog = builder.create();
        dialog.show();
        // The buttons exist only after show(); these listeners replace the default dismiss.
        setButtonListener(dialog, DialogInterface.BUTTON_POSITIVE, onPositive);
        if (negativeText != null)
            setButtonListener(dialog, DialogInterface.BUTTON_NEGATIVE, onNegative);
    }

    private static void setButtonListener(AlertDialog dialog, int which, View.OnClickListener listener) {
        dialog.getButton(which).setOnClickListener(view -> {
            // Dismissing before the listener runs means a listener that opens another dialog or
            // screen does so with this one already closed.
            dialog.dismiss();
            if (listener != null)
                listener.onClick(view);
        });
    }
}
