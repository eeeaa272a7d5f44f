package com.lannevel.box.misc;

import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

public class RippleUtils {

    /** Lays the ripple drawable over the view so a touch shows on it. */
    public static void applyRipple(View view, int rippleRes) {
        if (view == null) {
            return;
        }
        view.setClickable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setForeground(ContextCompat.getDrawable(view.getContext(), rippleRes));
        } else {
            view.setBackgroundResource(rippleRes);
        }
    }
}
