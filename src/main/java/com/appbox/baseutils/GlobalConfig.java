/*
 * Answers app-wide questions from the package manager, the system settings and the manifest
 * meta-data, reaching the platform through AppContext on each call, so AppContext.init must have
 * run before any getter is used. Nothing is cached, so each getter queries the platform again. A
 * missing meta-data bundle, a missing key or an unknown package all turn into an empty string
 * rather than an exception.
 */
package com.appbox.baseutils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

/** App-wide facts: package, version, device and the channel and keys from the manifest's meta-data. */
public class GlobalConfig {

    private static final GlobalConfig instance = new GlobalConfig();

    public static GlobalConfig getInstance() {
        return instance;
    }

    private Context context() {
        return AppContext.get();
    }

    private String metaData(String key) {
        try {
            ApplicationInfo info = context().getPackageManager()
                    .getApplicationInfo(context().getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            // String.valueOf lets non-string meta-data, such as an integer value in the manifest,
            // come back as its text form.
            return data == null || data.get(key) == null ? "" : String.valueOf(data.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private PackageInfo packageInfo() {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An empty PackageInfo leaves versionName null and versionCode 0, so the getters below
            // return null and "0" instead of throwing.
            return new PackageInfo();
        }
    }

    public String getPackageName() {
        return context().getPackageName();
    }

    public String getVersionName() {
        return packageInfo().versionName;
    }

    public String getClientVersion() {
        return String.valueOf(packageInfo().versionCode);
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getChannel() {
        return metaData("CHANNEL");
    }

    public String getChannelName() {
        return getChannel();
    }

    /** The update server is asked per channel. */
    public String getUpdateConfig() {
        return getChannel();
    }

    public String getMeiqiaId() {
        return metaData("MEIQIA_APPKEY");
    }
}
