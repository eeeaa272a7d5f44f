package com.lannevel.box.safemode;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/** One installed app of the safe-mode list: its icon, label and version as the system knows them. */
public class ApkItem {
    public Drawable icon;
    public CharSequence label;
    public String versionName;
    public int versionCode;
    public PackageInfo packageInfo;
    public boolean installing = false;

    /** apkPath is where the package's apk lies; an installed package is read from the package manager. */
    public ApkItem(PackageManager pm, PackageInfo info, String apkPath) {
        packageInfo = info;
        icon = pm.getApplicationIcon(info.applicationInfo);
        label = pm.getApplicationLabel(info.applicationInfo);
        versionName = info.versionName;
        versionCode = info.versionCode;
    }
}
