package com.lannevel.box;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.appbox.baseutils.AppContext;
import com.lannevel.box.misc.ActivityTracker;
import com.torraria.video.cheat.CheatingCheckUtils;
import com.torraria.video.ads.AdManager;
import com.liulishuo.filedownloader.FileDownloader;

import org.litepal.LitePalApplication;

public class BaseApplication extends Application {

    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContext.init(this);
        LitePalApplication.initialize(this);
        CheatingCheckUtils.startVirtualApkCheck();
        AdManager.getInstance().initSdk();
        FileDownloader.setup(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityTracker.getInstance().setActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivityTracker.getInstance().setActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static Context getContext() {
        return instance;
    }

    /** The context of the program that hosts the app: here the application itself. */
    public static Context getHostContext() {
        return instance;
    }
}
