/*
 * Decides whether an activity can no longer be used for UI work.
 */
package com.lannevel.box.misc;

import android.app.Activity;
import android.os.Build;

public class ActivityUtils {

    public static boolean isActivityGone(Activity activity) {
        // isDestroyed exists only from API 17, so older devices rely on the null and isFinishing
        // checks alone.
        return activity == null || activity.isFinishing() ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

}
