package com.ixlerel.dev532338.app719647;

import java.util.Locale;

/**
 * Playback times as the player shows them.
 */
public final class TimeFormat {

    private TimeFormat() {
    }

    /**
     * A time in milliseconds as "m:ss", or "h:mm:ss" from one hour on: 61000 gives "1:01" and
     * 3723000 gives "1:02:03". Negative times show as "0:00".
     */
    public static String format(int millis) {
        int seconds = Math.max(0, millis) / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }
}
