// Stand-in for the union ad SDK's ad loader (what AdUnionTool.getAdTool().getAdManager() returns).
// Ads are a service that is not rebuilt: every load fills at once with placeholder ads (a plain
// coloured view with a label), answered on the main looper; before AdUnionTool.initialize a load
// fails with ERROR_NOT_INITIALIZED. A video load takes the reward or the full-screen path as the
// adx slot config chooses (video ad type "fs" is full screen, anything else reward).
package com.lannevel.union.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.model.AdTypeInfo;

import java.util.ArrayList;
import java.util.List;

public class UnionAdManager {
    public static final int ERROR_NOT_INITIALIZED = 40001;
    private static final String NOT_INITIALIZED = "union ad sdk not initialized";

    private final Handler handler = new Handler(Looper.getMainLooper());

    private static Context context() {
        return AdUnionTool.getAdTool().isInitialized() ? AdTool.getAdTool().getContext() : null;
    }

    static TextView placeholder(Context context, String label, int color) {
        TextView view = new TextView(context);
        view.setText(label);
        view.setTextColor(Color.WHITE);
        view.setTextSize(18);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        view.setMinimumHeight(200);
        return view;
    }

    /** Returns an ad at once, or null before the SDK is initialized. */
    public UnionFeedAd loadFeedAd(UnionAdSlot slot) {
        Context context = context();
        return context == null ? null : new UnionFeedAd(context, slot);
    }

    public void loadFeedAdAsync(final UnionAdSlot slot, final UnionFeedAd.UnionFeedAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Context context = context();
                if (context == null) {
                    listener.onError(ERROR_NOT_INITIALIZED, NOT_INITIALIZED);
                    return;
                }
                List<UnionFeedAd> ads = new ArrayList<>();
                for (int i = 0; i < slot.getAdCount(); i++) {
                    ads.add(new UnionFeedAd(context, slot));
                }
                listener.onLoad(ads);
            }
        });
    }

    public void loadDrawVideoAdAsync(final UnionAdSlot slot, final UnionDrawVideoAd.UnionDrawVideoAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Context context = context();
                if (context == null) {
                    listener.onError(ERROR_NOT_INITIALIZED, NOT_INITIALIZED);
                    return;
                }
                List<UnionDrawVideoAd> ads = new ArrayList<>();
                for (int i = 0; i < slot.getAdCount(); i++) {
                    ads.add(new UnionDrawVideoAd(context));
                }
                listener.onLoad(ads);
            }
        });
    }

    public void loadUnionVideoAd(final UnionAdSlot slot, final UnionRewardVideoAd.UnionRewardVideoAdListener rewardListener,
                                 final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullScreenListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdTypeInfo typeInfo = context() == null ? null
                        : AdTool.getAdTool().getAdxManager().chooseAdTypeInfo(slot.getSlotId());
                boolean fullScreen = typeInfo != null && "fs".equals(typeInfo.getVideoAdType());
                if (context() == null) {
                    rewardListener.onError(ERROR_NOT_INITIALIZED, NOT_INITIALIZED);
                } else if (fullScreen) {
                    fullScreenListener.onLoad(new UnionFullScreenVideoAd());
                } else {
                    rewardListener.onLoad(new UnionRewardVideoAd());
                }
            }
        });
    }

    public void loadSplashAd(UnionAdSlot slot, final UnionSplashAd.UnionSplashAdListener listener, long timeout) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (context() == null) {
                    listener.onError(ERROR_NOT_INITIALIZED, NOT_INITIALIZED);
                } else {
                    listener.onLoad(new UnionSplashAd());
                }
            }
        });
    }
}
