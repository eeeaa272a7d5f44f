/*
 * Holds one process-wide tracker that keeps the current activity through a weak reference, plus
 * three status flags that callers change with reset and enable.
 */
package com.lannevel.box.misc;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityTracker {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ActivityTracker instance = new ActivityTracker();

    /**
     * Weak so the tracker never keeps a finished activity alive; getActivity gives null before any
     * setActivity call or after the activity is collected.
     */
    private WeakReference<Activity> activityRef;
    public boolean ready = false;
    public boolean active = false;
    public boolean stopped = false;

    private ActivityTracker() {
    }

    public void reset() {
        ready = false;
        active = false;
        stopped = false;
    }

    /**
     * Leaves stopped as it was.
     */
    public void enable() {
        active = true;
        ready = true;
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    public Activity getActivity(){
        return activityRef != null ? activityRef.get() : null;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

}
