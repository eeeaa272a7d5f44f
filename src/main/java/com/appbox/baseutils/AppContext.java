package com.appbox.baseutils;

import android.content.Context;

/** The application context, set once by the application. */
public class AppContext {

    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static Context get() {
        return context;
    }
}
