/*
 * Reports whether an activity is non-null and neither finishing nor destroyed.
 */
package com.appbox.baseutils;

import android.app.Activity;

public class ActivityHelper {

    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
