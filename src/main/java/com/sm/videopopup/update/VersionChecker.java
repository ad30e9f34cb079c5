/*
 * Fetches this app's store listing page on a background thread and pulls out the version and
 * publish date with regexes. It compares that version with the installed versionName and posts the
 * result to the main thread. Network or parsing failures are only logged and produce no callback.
 */
package com.sm.videopopup.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.sm.videopopup.utils.analytics.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads this app's store listing for its current version and date, and tells whether it is newer
 * than the installed one.
 */
public class VersionChecker {
    /**
     * The package name is appended to this address, and hl=en asks for the English page.
     */
    private static final String STORE_PAGE = "http://play.google.com/store/apps/details?hl=en&id=";

    public interface OnVersionChecked {
        void onChecked(PackageInfo packageInfo, String storeVersion, String date, boolean isNewer);
    }

    private final Context context;

    public VersionChecker(Context context) {
        this.context = context;
    }

    /**
     * Reads the listing off the main thread and calls back on it; a null package info or a failed
     * read calls back nothing.
     */
    public void check(PackageInfo packageInfo, OnVersionChecked listener) {
        if (packageInfo == null)
            return;
        // Built on the main looper, so the callback runs on the UI thread whichever thread calls
        // check.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String page = read(STORE_PAGE + context.getPackageName());
                String storeVersion = find(page, "softwareVersion");
                String date = find(page, "datePublished");
                // Without a version there is nothing to compare, so no callback is made. A missing
                // date alone still calls back, with date as null.
                if (storeVersion == null)
                    return;
                // A null versionName would throw inside the try, and that exception is logged
                // below.
                boolean isNewer = isNewer(storeVersion, packageInfo.versionName);
                mainHandler.post(() -> listener.onChecked(packageInfo, storeVersion, date, isNewer));
            } catch (Exception e) {
                Logger.logError("VersionChecker", "store listing not read: " + e.getMessage());
            }
        }).start();
    }

    private static String read(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // The connect and read steps get up to 15 seconds each.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            // Decodes the whole body at once after all bytes are read, so a multi-byte character
            // split across two buffer reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static String find(String page, String itemProp) {
        // Matches the first tag carrying that itemprop, skips the rest of the tag up to ">", and
        // captures the text before the next "<" with the surrounding whitespace trimmed. For
        // example, <div itemprop="softwareVersion"> 1.2.3 </div> gives "1.2.3", and no match gives
        // null.
        Matcher matcher = Pattern.compile("itemprop=\"" + itemProp + "\"[^>]*>\\s*([^<]*?)\\s*<").matcher(page);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Compares dotted versions part by part as numbers, so 1.10 is newer than 1.9.
     */
    private static boolean isNewer(String storeVersion, String installedVersion) {
        String[] store = storeVersion.split("\\."), installed = installedVersion.split("\\.");
        // A part missing on one side counts as 0, so 1.2 against 1.2.0 is equal and not newer.
        for (int i = 0; i < Math.max(store.length, installed.length); i++) {
            int s = i < store.length ? parse(store[i]) : 0, v = i < installed.length ? parse(installed[i]) : 0;
            // The first part that differs decides. For 1.10 against 1.9, index 1 compares 10 with
            // 9 and returns true.
            if (s != v)
                return s > v;
        }
        return false;
    }

    private static int parse(String part) {
        // Drops every non-digit, so "3-beta" gives 3 and "rc" gives 0. A run of digits beyond int
        // range throws NumberFormatException, which check catches and logs.
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
