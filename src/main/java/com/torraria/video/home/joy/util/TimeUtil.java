package com.torraria.video.home.joy.util;

import java.util.Locale;

/** Countdown texts of the lottery screens. */
public class TimeUtil {

    /** Seconds as hh:mm:ss; below zero counts as zero. */
    public static String formatCountdown(long seconds) {
        long s = Math.max(0, seconds);
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
    }

    /** Seconds as whole minutes, a started minute counting as one. */
    public static String formatMinutes(long seconds) {
        return String.valueOf((Math.max(0, seconds) + 59) / 60);
    }
}
