package com.lannevel.box;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.appbox.baseutils.AppContext;
import com.lannevel.box.misc.ActivityTracker;
import com.liulishuo.filedownloader.FileDownloader;
import com.torraria.video.cheat.CheatingCheckUtils;
import com.torraria.video.ads.AdManager;

import org.litepal.LitePalApplication;

public class BaseApplication extends Application {

    private static BaseApplication instance;
    private static VideoProxy proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContext.init(this);
        LitePalApplication.initialize(this);
        FileDownloader.setup(this);
        CheatingCheckUtils.startVirtualApkCheck();
        AdManager.getInstance().initSdk();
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

    /** The context of the program that hosts the app: here the app runs on its own, so its own. */
    public static Context getHostContext() {
        return instance;
    }

    /** The video cache proxy that the players' URLs go through. */
    public static VideoProxy getProxy() {
        if (proxy == null) {
            proxy = new VideoProxy();
        }
        return proxy;
    }

    /**
     * Hands the players the URL of a video. No caching library is served here, so a video is
     * played from its own URL.
     */
    public static class VideoProxy {
        public String getProxyUrl(String url) {
            return url;
        }
    }
}
