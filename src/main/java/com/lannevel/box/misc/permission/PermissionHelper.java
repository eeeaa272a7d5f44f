/*
 * with, setRequestCode and permissions configure a request; request either reports success at once
 * or hands the missing permissions to the system dialog. The system's answer reaches the activity,
 * which must pass it to the static onRequestPermissionsResult. That method needs no builder,
 * because the code and results come with the call, and it picks one outcome. invoke then finds, by
 * reflection, the activity method annotated for that outcome and code, and calls it with no
 * arguments.
 */
package com.lannevel.box.misc.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.appbox.baseutils.Logger;
import com.lannevel.box.misc.permission.annotation.OnPermissionDenied;
import com.lannevel.box.misc.permission.annotation.OnPermissionGranted;
import com.lannevel.box.misc.permission.annotation.OnPermissionNeverAskAgain;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports the outcome to the activity's method annotated with
 * OnPermissionGranted, OnPermissionDenied or OnPermissionNeverAskAgain for the request code. The
 * activity hands its onRequestPermissionsResult to onRequestPermissionsResult here.
 */
public class PermissionHelper {

    private final Activity activity;
    /**
     * Stays 0 unless setRequestCode is called, and then only annotations with requestCode 0 match.
     */
    private int requestCode;
    private String[] permissions = new String[0];

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    public PermissionHelper setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionHelper permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** Asks for the permissions not yet granted; when all are granted already, reports that at once. */
    public void request() {
        if (activity == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty permissions list lands here too, so the granted method runs straight away.
        if (missing.isEmpty()) {
            invoke(activity, OnPermissionGranted.class, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Empty results, as when the request was interrupted, count as denied without
        // never-ask-again.
        boolean denied = grantResults.length == 0;
        boolean neverAskAgain = false;
        for (int i = 0; i < grantResults.length && i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                // After a refusal the system returns false here when the user chose not to be
                // asked again, so one such refusal makes the whole outcome never-ask-again, e.g.
                // camera granted and storage refused that way.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    neverAskAgain = true;
                }
            }
        }
        Class<? extends Annotation> outcome = !denied ? OnPermissionGranted.class
                : neverAskAgain ? OnPermissionNeverAskAgain.class : OnPermissionDenied.class;
        invoke(activity, outcome, requestCode);
    }

    private static void invoke(Object target, Class<? extends Annotation> outcome, int requestCode) {
        // Searches the activity's own class before its superclasses, stopping short of Object, so
        // a subclass method wins; only the first match found is called.
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                Annotation annotation = method.getAnnotation(outcome);
                if (annotation != null && requestCode(annotation) == requestCode) {
                    try {
                        // setAccessible lets private methods be called; a method that takes
                        // parameters, or one that throws, ends in the log.
                        method.setAccessible(true);
                        method.invoke(target);
                    } catch (Exception e) {
                        Logger.e("PermissionHelper", e);
                    }
                    return;
                }
            }
        }
    }

    private static int requestCode(Annotation annotation) {
        if (annotation instanceof OnPermissionGranted) {
            return ((OnPermissionGranted) annotation).requestCode();
        }
        if (annotation instanceof OnPermissionDenied) {
            return ((OnPermissionDenied) annotation).requestCode();
        }
        // The blind cast holds because outcome is always one of the three annotations.
        return ((OnPermissionNeverAskAgain) annotation).requestCode();
    }
}
