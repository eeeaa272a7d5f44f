package com.lannevel.box.misc;

import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;

public class AppInfo {

    /** The line that goes under a shared title. */
    public static String getSlogan() {
        return BaseApplication.getContext().getString(R.string.app_slogan);
    }
}
