/*
 * Stand-in for LitePal's LitePalApplication (the LitePal library is not served): it only holds
 * the application context that the app hands it at start, for callers that need one.
 */
package org.litepal;

import android.content.Context;

public class LitePalApplication {

    private static Context context;

    public static void initialize(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
