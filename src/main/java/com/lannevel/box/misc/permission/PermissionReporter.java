package com.lannevel.box.misc.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.lannevel.box.BaseApplication;
import com.lannevel.box.stats.EventTracker;

import java.util.HashMap;

/**
 * Reports a refused permission request as an event: which of the asked permissions are still not
 * granted, and whether the user chose "don't ask again".
 */
public class PermissionReporter {

    public static void report(boolean neverAskAgain, String[] permissions) {
        Context context = BaseApplication.getContext();
        StringBuilder denied = new StringBuilder();
        for (String permission : permissions) {
            if (context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            if (denied.length() > 0) {
                denied.append(',');
            }
            denied.append(permission);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("never_ask_again", neverAskAgain ? "1" : "0");
        params.put("permissions", denied.toString());
        EventTracker.track("b_permission_denied", params);
    }
}
