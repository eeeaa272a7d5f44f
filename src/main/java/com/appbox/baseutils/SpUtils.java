/*
 * Reads and writes booleans and strings in private SharedPreferences files named by the caller,
 * opened through AppContext, which must be initialised first.
 */
package com.appbox.baseutils;

import android.content.Context;
import android.content.SharedPreferences;

/** SharedPreferences by file name and key. */
public class SpUtils {

    private static SharedPreferences prefs(String file) {
        return AppContext.get().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String file, String key, boolean defValue) {
        return prefs(file).getBoolean(key, defValue);
    }

    public static void putBoolean(String file, String key, boolean value) {
        // apply writes to disk in the background, while a read right after it already sees the new
        // value in memory.
        prefs(file).edit().putBoolean(key, value).apply();
    }

    public static String getString(String file, String key, String defValue) {
        return prefs(file).getString(key, defValue);
    }

    public static void putString(String file, String key, String value) {
        prefs(file).edit().putString(key, value).apply();
    }
}
