package com.example.mcsrranked.sim.gui.util;

public final class TimeFormatUtils {
    private TimeFormatUtils() {
    }

    /** Formats a duration in ms as {@code m:ss.SSS}, or {@code h:mm:ss.SSS} from one hour on. */
    public static String timeToStringFormat(long millis) {
        long ms = Math.max(0L, millis);
        long hours = ms / 3_600_000L;
        long minutes = ms / 60_000L % 60;
        long seconds = ms / 1000L % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d.%03d", hours, minutes, seconds, ms % 1000);
        }
        return String.format("%d:%02d.%03d", minutes, seconds, ms % 1000);
    }
}
