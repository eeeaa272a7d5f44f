package com.lannevel.box.misc;

import java.util.Locale;

public class TimeUtil {

    /** Seconds as hours, minutes and seconds, e.g. 3725 gives "01:02:05". */
    public static String formatSeconds(long seconds) {
        long s = Math.max(0, seconds);
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
