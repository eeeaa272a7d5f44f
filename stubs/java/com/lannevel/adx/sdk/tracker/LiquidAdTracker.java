// Stand-in for the adx ad SDK's com.lannevel.adx.sdk.tracker.LiquidAdTracker: the SDK's own event
// reporting (a service, not rebuilt), written to the log.
package com.lannevel.adx.sdk.tracker;

import android.util.Log;

public class LiquidAdTracker {
    private static final String TAG = "LiquidAdTracker";

    public static void error(long slotId, int code, String message) {
        Log.e(TAG, "slot " + slotId + " error " + code + ": " + message);
    }

    public static void onUserAccountEvent(String userInfo) {
        Log.d(TAG, "user account " + userInfo);
    }
}
