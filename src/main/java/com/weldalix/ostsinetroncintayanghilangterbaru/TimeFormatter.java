/*
 * Formats durations for display with ASCII digits, whatever the device locale.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import java.util.Locale;

/**
 * Formats a time in milliseconds as "m:ss", or "h:mm:ss" from one hour on.
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    public static String format(int millis) {
        // Negative input counts as 0. For example, 3725000 ms is 3725 s, which gives "1:02:05".
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
