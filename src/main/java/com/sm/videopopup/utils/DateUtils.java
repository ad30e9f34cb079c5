package com.sm.videopopup.utils;

import java.util.Locale;

public class DateUtils {

    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from one hour on; 65000 gives "1:05" and a negative
     * value gives "0:00".
     */
    public static String formatDuration(long ms) {
        long totalSeconds = Math.max(ms, 0) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
