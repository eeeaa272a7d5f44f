/*
 * Wraps android.util.Log so that each alias ends at debug, info, warning or error level, using the
 * fixed "AppBox" tag when no tag is given.
 */
package com.appbox.baseutils;

import android.util.Log;

public class Logger {

    private static final String TAG = "AppBox";

    /**
     * String.valueOf makes a null message print as "null".
     */
    public static void log(String msg) { Log.d(TAG, String.valueOf(msg)); }

    public static void log(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }

    /**
     * Logs at warning level, unlike e(Throwable), which logs at error level.
     */
    public static void log(Throwable e) { Log.w(TAG, e); }

    public static void d(String msg) { log(msg); }

    public static void d(String tag, String msg) { log(tag, msg); }

    public static void debug(String tag, String msg) { log(tag, msg); }

    public static void info(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }

    public static void error(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }

    public static void w(String msg) { Log.w(TAG, String.valueOf(msg)); }

    public static void print(String msg) { log(msg); }

    /**
     * An empty message is passed so that the entry carries only the throwable and its stack trace.
     */
    public static void e(Throwable e) { Log.e(TAG, "", e); }

    public static void e(String tag, Throwable e) { Log.e(tag, "", e); }

    public static void logException(Throwable e) { e(e); }

    public static void logException(String tag, Throwable e) { e(tag, e); }

    public static void printException(Throwable e) { e(e); }

    public static void printStackTrace(Throwable e) { e(e); }
}
