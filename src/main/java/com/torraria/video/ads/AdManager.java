/*
 * Wraps the AdUnionTool ad SDK: initSdk registers one app key per network name, static getters
 * supply fixed slot ids, and the instance methods load and show feed, draw video, reward or
 * full-screen video and splash ads. A single lazily created instance keeps the feed slot, its
 * express view size and a list of cached feed ads. setupFeed has to run before loadFeedAd, which
 * reads that slot and size. The video and splash methods start an asynchronous SDK load and report
 * only through the listener or callback passed in, logging and tracking events along the way. Each
 * showRewardVideo call keeps its own verify flag, shared by the reward and full-screen listeners
 * it registers.
 */
package com.torraria.video.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.appbox.baseutils.GlobalConfig;
import com.appbox.baseutils.Logger;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.stats.EventTracker;
import com.lannevel.box.stats.StatsParams;
import com.lannevel.box.misc.ActivityTracker;
import com.lannevel.box.misc.AppConfig;
import com.lannevel.box.misc.DensityUtil;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Meant to be used through getInstance; the feed fields below belong to each instance, so feed
 * setup and loading only line up when both run on the shared one.
 */
public class AdManager {
    private static float ratioLarge = 0.790f;
    private static float ratioSmall = 0.35f;
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static AdManager instance;
    /**
     * Set by setupFeed and passed to the synchronous load in loadFeedAd, so it is null until
     * setupFeed has run.
     */
    private UnionAdSlot feedAdSlot;
    /**
     * Last feed ad from the synchronous load or from the asynchronous callback; loadFeedAd returns
     * it when no cached ad has a view.
     */
    private UnionFeedAd feedAd;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Registers an app key per network name taken from AppConfig, plus the channel from
     * GlobalConfig and the application context, with debug output off.
     */
    public void initSdk() {
        // Emptied before the SDK is re-initialized, so loadFeedAd never hands back a feed ad
        // cached before this call.
        cacheAdFeed.clear();

        AdUnionTool.initialize(new AdUnionTool.Builder()
                .setDebug(false)
                .setAppKey("tt", AppConfig.getTtAppKey())
                .setAppKey("gdt", AppConfig.getGdtAppKey())
                .setAppKey("ymb", AppConfig.getYmbAppKey())
                .setAppKey("ks", AppConfig.getKsAppKey())
                .setAppKey("wn", AppConfig.getWnAppKey())
                .setAppKey("smb", AppConfig.getSmbAppKey())
                .setChannel(GlobalConfig.getInstance().getChannel())
                .setContext(BaseApplication.getContext())
                .build());
    }

    // Slot ids are chosen by the app package name
    public static int getSplashSlotId() {
        // Both sides of every comparison here are string literals, so only the third test is true
        // and the method returns 294000; the other branches and the 274000 fallback are not
        // reached.
        if ("com.guess.video".equals("com.suppose.gourmet")) {
            return 274000;
        } else if ("com.draw.guess".equals("com.suppose.gourmet")) {
            return 284000;
        } else if ("com.suppose.gourmet".equals("com.suppose.gourmet")) {
            return 294000;
        } else if ("com.funny.emoji".equals("com.suppose.gourmet")) {
            return 314000;
        }else if ("com.picture.contrast".equals("com.suppose.gourmet")) {
            return 324000;
        }
        return 274000;
    }

    /**
     * The same literal comparisons as getSplashSlotId make this return 293100; loadSplashAd uses
     * it for both the splash slot and the timeout lookup.
     */
    public static int getBannerSlotId() {
            if ("com.guess.video".equals("com.suppose.gourmet")) {
                return 273100;
            } else if ("com.draw.guess".equals("com.suppose.gourmet")) {
                return 283100;
            } else if ("com.suppose.gourmet".equals("com.suppose.gourmet")) {
                return 293100;
            } else if ("com.funny.emoji".equals("com.suppose.gourmet")) {
                return 313100;
            }else if ("com.picture.contrast".equals("com.suppose.gourmet")) {
                return 323100;
            }
        return 273100;
    }

    /**
     * Returns 292100 by the same literal comparisons; the feed slots built in this class take
     * their id from getSplashSlotId instead.
     */
    public static int getFeedSlotId() {
        if ("com.guess.video".equals("com.suppose.gourmet")) {
            return 272100;
        } else if ("com.draw.guess".equals("com.suppose.gourmet")) {
            return 282100;
        } else if ("com.suppose.gourmet".equals("com.suppose.gourmet")) {
            return 292100;
        } else if ("com.funny.emoji".equals("com.suppose.gourmet")) {
            return 312100;
        }else if ("com.picture.contrast".equals("com.suppose.gourmet")) {
            return 322100;
        }
        return 272100;
    }

    /**
     * Returns 292102 by the same literal comparisons; showRewardVideo does not call this itself
     * but uses whatever slotId it is given.
     */
    public static int getRewardSlotId() {
        if ("com.guess.video".equals("com.suppose.gourmet")) {
            return 272102;
        } else if ("com.draw.guess".equals("com.suppose.gourmet")) {
            return 282102;
        } else if ("com.suppose.gourmet".equals("com.suppose.gourmet")) {
            return 292102;
        } else if ("com.funny.emoji".equals("com.suppose.gourmet")) {
            return 312102;
        }else if ("com.picture.contrast".equals("com.suppose.gourmet")) {
            return 322102;
        }
        return 272102;
    }

    /**
     * Returns 295100 on every call; loadDrawVideoAds builds its slot from this id.
     */
    public static int getFullScreenSlotId() {
            "com.suppose.gourmet".equals("com.suppose.gourmet");
            return 295100;
    }

    /**
     * Fixed id, not chosen by any comparison.
     */
    public static int getNativeSlotId() {
        return 272103;
    }

    /**
     * Asks the adx manager for the slot's position and falls back to 3 when the lookup throws or
     * returns more than 10: 7 stays 7, 12 becomes 3. Values of 10 or less, zero and negatives
     * included, pass through unchanged.
     */
    public static int getAdPosition(int slotId) {
        int position = 3;
        // Any exception from the call chain is swallowed, leaving the default 3 in place.
        try {
            position = AdTool.getAdTool().getAdxManager().getSlotPosition(slotId);
        } catch (Exception e) {
        }
        if (position > 10) {
            position = 3;
        }
        return position;
    }

    /**
     * Express view size for feed slots, set by setupFeed and reused by the asynchronous request in
     * loadFeedAd; both are zero until setupFeed runs.
     */
    private int mSelfTotalWidth, mSelfTotalHeight;

    public void setupFeed(Context context) {
        // Width is the first element of getScreenSize minus 40, so a value of 1080 gives 1040.
        mSelfTotalWidth = DensityUtil.getScreenSize(context)[0] - 40;
        mSelfTotalHeight = DensityUtil.getScreenSize(context)[1];
        // The height just read is overwritten: it becomes 25/33 of the width with integer
        // division, so a width of 1040 gives 26000 / 33 = 787.
        mSelfTotalHeight = mSelfTotalWidth * 25 / 33;
        Logger.log("cyh", "mSelfTotalWidth"+" "+mSelfTotalWidth+" mSelfTotalHeight "+mSelfTotalHeight);
        // Slot asking for three template-100 express ads at that size, with the id from
        // getSplashSlotId.
        feedAdSlot = new UnionAdSlot.Builder()
                .setSlotId(getSplashSlotId())
                .setAdCount(3)
                .setExpressViewSize(mSelfTotalWidth, mSelfTotalHeight)
                .setTemplate(100)
                .build();
        // Loads through the shared instance, which reads its own feedAdSlot; the slot built above
        // is used only when setupFeed was called on that same instance.
        AdManager.getInstance().loadFeedAd();
    }

    /**
     * Entries are only ever added by loadFeedAd and removed by the clear in initSdk, so the same
     * cached ad can be returned by many calls.
     */
    private List<UnionFeedAd> cacheAdFeed =new ArrayList<>();
    /**
     * Tries a synchronous load first; on success the ad is cached and returned. Otherwise it
     * starts an asynchronous one-ad request and returns the oldest cached ad that has a view, or
     * feedAd when none has.
     */
    public UnionFeedAd loadFeedAd() {
        // Overwrites feedAd on each call, so a null result also drops the ad a previous
        // asynchronous load stored there.
        feedAd = AdUnionTool.getAdTool().getAdManager().loadFeedAd(feedAdSlot);
        if(feedAd != null) {
            Log.e("AdLiquid", "图文广告预加载成功：");
            // Added with no check for an entry already in the list, so each successful synchronous
            // call grows the cache by one.
            cacheAdFeed.add(feedAd);
            return this.feedAd;
        } else {
        //同步拿不到缓存，就异步加载存起来
        UnionAdSlot feedAdSlot = new UnionAdSlot.Builder()
                .setSlotId(getSplashSlotId())
                .setAdCount(1)
                .setExpressViewSize(mSelfTotalWidth, mSelfTotalHeight)
                .setTemplate(100)
                .build();
        AdUnionTool.getAdTool().getAdManager().loadFeedAdAsync(feedAdSlot, new UnionFeedAd.UnionFeedAdListener() {
            @Override
            public void onLoad(List<UnionFeedAd> list) {
                // Only the first ad of the list is used, and only if it has a view, so the scan
                // below can pick it up.
                if (list != null && list.size() > 0) {
                    Log.e("AdLiquid", "图文广告异步加载成功：" + "list.size() "+list.size());
                    if (list.get(0).getView() != null) {
                        cacheAdFeed.add(list.get(0));
                        feedAd = list.get(0);
                    }
                    Log.e("AdLiquid", "图文广告异步加载成功：" + "cacheAdFeed.size() "+cacheAdFeed.size());
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
        //这波不行，看下一波
        if(cacheAdFeed.size() > 0) {
            // Scans in insertion order, so the oldest cached ad with a view wins; ads from the
            // synchronous path were cached without a view check.
            for (int i=0;i<cacheAdFeed.size();i++) {
                Log.e("AdLiquid", "图文广告异步加载成功：" + "cacheAdFeed.get(i).getView() "+cacheAdFeed.get(i).getView());
                if (cacheAdFeed.get(i).getView() != null) {
                    return cacheAdFeed.get(i);
                }
            }
        }
            // No cached ad had a view, so this is the null from the synchronous attempt unless the
            // callback has already set it.
            return feedAd;
        }
    }

    /**
     * Requests three draw video ads for the getFullScreenSlotId slot and forwards both outcomes to
     * listener, which may be null; each error is also tracked as ad_error_info with the message
     * and the code as text.
     */
    public static void loadDrawVideoAds(final UnionDrawVideoAd.UnionDrawVideoAdListener listener) {
        Log.e("AdLiquid", "fetchDrawFeedAd：");
        UnionAdSlot drawFeedAdSlot = new UnionAdSlot.Builder()
                .setSlotId(getFullScreenSlotId())
                .setAdCount(3)
                .build();

        AdUnionTool.getAdTool().getAdManager().loadDrawVideoAdAsync(drawFeedAdSlot, new UnionDrawVideoAd.UnionDrawVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("DrawVideoActivity", code + " : " + message);
                HashMap<String, String> loadExtra = new HashMap<>();
                loadExtra.put("error_msg", message);
                loadExtra.put("error_code", code + "");
                EventTracker.track("ad_error_info", loadExtra);
                if(listener != null) {
                    listener.onError(code,message);
                }
            }

            @Override
            public void onLoad(List<UnionDrawVideoAd> list) {
                if(listener != null) {
                    listener.onLoad(list);
                }
            }
        });
    }

    /**
     * Starts one load for slotId with two listeners, one for a reward video and one for a
     * full-screen video. Whichever type arrives, the same events are tracked and callback hears
     * onShow, onVideoComplete, onClose or onError, each tagged with ty. A loaded ad is shown at
     * once.
     */
    public void showRewardVideo(final RewardAdCallback callback, int slotId, final String ty) {
        // One-element array so the anonymous listeners can change a value captured from this
        // method; both listener sets share it, and onClose reports whatever it holds at that
        // moment, false if onRewardVerify never ran.
        final boolean[] isRewardVerify = {false};
        // Tracked on every call, before the load starts.
        EventTracker.track("b_show_reward_ad", null);
        UnionAdSlot mVideoSlot = new UnionAdSlot.Builder().setSlotId(slotId).build();
        //拉取广告的方法
        Logger.log("AdManager", "gotoRewardVideo_2");
        AdUnionTool.getAdTool().getAdManager().loadUnionVideoAd(mVideoSlot, new UnionRewardVideoAd.UnionRewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("AdLiquid", "错误吗：" + code + " | " + message);
                HashMap<String,String> hashMap=new HashMap<>();
                hashMap.put("msg", message);
                hashMap.put("code", code +"");
                // This event is tracked even with a null callback; b_look_video_onaderror below is
                // tracked only when callback is set.
                EventTracker.track("b_reward_ad_error", hashMap);
                if (callback != null) {
                    HashMap<String,String> loadExtra =StatsParams.buildParams(null, null, null, null, null);
                    loadExtra.put("ad_status","onError");
                    loadExtra.put("ad_status_error_code", message);
                    EventTracker.track("b_look_video_onaderror", loadExtra);
                    callback.onError(ty);
                }
                Log.e("AdLiquid", "onVideoError ==" + "onError" + " ");
            }

            @Override
            public void onLoad(UnionRewardVideoAd rewardVideoAd) {
                // Tracked before the null check, so a null ad is still counted as a load.
                EventTracker.track("b_look_video_onload", null);
                if (rewardVideoAd != null) {
                    Log.i("AdLiquid", "激励视频广告请求成功");
                    // The listener is attached before showRewardVideoAd is called below, so the
                    // show, completion and close events of that playback reach callback.
                    rewardVideoAd.setUnionRewardAdInteractionListener(new UnionRewardVideoAd.UnionRewardAdInteractionListener() {

                        @Override
                        public void onAdShow() {
                            if (callback != null) {
                                HashMap<String,String> loadExtra =StatsParams.buildParams(null, null, null, null, null);
                                loadExtra.put("scence_ad_click","app");
                                EventTracker.track("b_look_video_onadshow", loadExtra);
                                callback.onShow(ty);
                            }
                            Log.e("AdLiquid", "onAdShow == " + " ");
                        }

                        @Override
                        public void onAdVideoBarClick() {
                        }

                        @Override
                        public void onAdClose() {
                            if (callback != null) {
                                HashMap<String,String> loadExtra =StatsParams.buildParams(null, null, null, null, null);
                                loadExtra.put("ad_status","onAdClose");
                                EventTracker.track("b_look_video_onadclose", loadExtra);
                                callback.onClose(ty, isRewardVerify[0]);
                            }
                            Log.e("AdLiquid", "onClose == " + " ");
                        }

                        @Override
                        public void onVideoComplete() {
                            if (callback != null) {
                                callback.onVideoComplete(ty);
                            }
                            Log.e("AdLiquid", "onComplete == " + " ");
                        }

                        @Override
                        public void onVideoError() {
                            if (callback != null) {
                                HashMap<String,String> loadExtra =StatsParams.buildParams(null, null, null, null, null);
                                loadExtra.put("ad_status","onVideoError");
                                EventTracker.track("b_look_video_onadvideoerror", loadExtra);
                                // Load errors, playback errors and a null ad all end in onError,
                                // so callers cannot tell them apart.
                                callback.onError(ty);
                            }
                            Log.e("AdLiquid", "onVideoError == " + " ");
                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                            Log.e("AdLiquid", "onRewardVerify == " + " ");
                            // The last call wins: a later false replaces an earlier true.
                            isRewardVerify[0] = rewardVerify;
                        }

                        @Override
                        public void onSkippedVideo() {

                        }
                    });
                    // Shown on whichever activity ActivityTracker reports when the load finishes,
                    // not on one passed in by the caller.
                    rewardVideoAd.showRewardVideoAd(ActivityTracker.getInstance().getActivity());
                } else {
                    if (callback != null) {
                        HashMap<String,String> loadExtra =StatsParams.buildParams(null, null, null, null, null);
                        loadExtra.put("ad_status","noAd");
                        EventTracker.track("b_look_video_onaderror", loadExtra);
                        callback.onError(ty);
                    }
                    Log.e("AdLiquid", "onVideoError else ==" + "onError" + " ");
                }
            }
        }, new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.e("AdLiquid", "错误吗：" + code + " | " + message);
                HashMap<String,String> hashMap=new HashMap<>();
                hashMap.put("msg", message);
                hashMap.put("code", code +"");
                EventTracker.track("b_reward_ad_error", hashMap);
                if (callback != null) {
                    HashMap<String,String> loadExtra =StatsParams.buildParams(null, null, null, null, null);
                    loadExtra.put("ad_status","onError");
                    loadExtra.put("ad_status_error_code", message);
                    EventTracker.track("b_look_video_onaderror", loadExtra);
                    callback.onError(ty);
                }
                Log.e("AdLiquid", "onVideoError ==" + "onError" + " ");
            }

            @Override
            public void onLoad(UnionFullScreenVideoAd fullScreenVideoAd) {
                EventTracker.track("b_look_video_onload", null);
                if (fullScreenVideoAd != null) {
                    Log.i("AdLiquid", "激励视频广告请求成功");
                    fullScreenVideoAd.setUnionFullScreenAdInteractionListener(new UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            if (callback != null) {
                                HashMap<String,String> loadExtra =StatsParams.buildParams(null, null, null, null, null);
                                loadExtra.put("scence_ad_click","app");
                                EventTracker.track("b_look_video_onadshow", loadExtra);
                                callback.onShow(ty);
                            }
                            Log.e("AdLiquid", "onAdShow == " + " ");
                        }

                        @Override
                        public void onAdVideoBarClick() {
                        }

                        @Override
                        public void onAdClose() {
                            if (callback != null) {
                                HashMap<String,String> loadExtra =StatsParams.buildParams(null, null, null, null, null);
                                loadExtra.put("ad_status","onAdClose");
                                EventTracker.track("b_look_video_onadclose", loadExtra);
                                callback.onClose(ty, isRewardVerify[0]);
                            }
                            Log.e("AdLiquid", "onClose == " + " ");
                        }

                        @Override
                        public void onVideoComplete() {
                            if (callback != null) {
                                callback.onVideoComplete(ty);
                            }
                            Log.e("AdLiquid", "onComplete == " + " ");
                        }

                        @Override
                        public void onVideoError() {
                            if (callback != null) {
                                HashMap<String,String> loadExtra =StatsParams.buildParams(null, null, null, null, null);
                                loadExtra.put("ad_status","onVideoError");
                                EventTracker.track("b_look_video_onadvideoerror", loadExtra);
                                callback.onError(ty);
                            }
                            Log.e("AdLiquid", "onVideoError == " + " ");
                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                            Log.e("AdLiquid", "onRewardVerify == " + " ");
                            isRewardVerify[0] = rewardVerify;
                        }

                        @Override
                        public void onSkippedVideo() {
                        }
                    });
                    // Same activity lookup as the reward path.
                    fullScreenVideoAd.showFullScreenVideoAd(ActivityTracker.getInstance().getActivity());
                } else {
                    if (callback != null) {
                        HashMap<String,String> loadExtra =StatsParams.buildParams(null, null, null, null, null);
                        loadExtra.put("ad_status","noAd");
                        EventTracker.track("b_look_video_onaderror", loadExtra);
                        callback.onError(ty);
                    }
                    Log.e("AdLiquid", "onVideoError else ==" + "onError" + " ");
                }
            }
        });

    }


    /**
     * Loads the splash ad into container and reports its life cycle to callback, which may
     * be null.
     */
    public void loadSplashAd(final ViewGroup container, final SplashAdCallback callback) {
        Logger.log("AdLiquid", "loadSplashAd 加载开屏广告");
        // The splash slot takes its id from getBannerSlotId.
        final UnionAdSlot splashSlot = new UnionAdSlot.Builder().setSlotId(AdManager.getBannerSlotId()).build();
        // The timeout is looked up through AdTool rather than AdUnionTool, for the same id, and
        // passed as the last argument of the load below.
        long timeout = AdTool.getAdTool().getAdxManager().getSlotTimeout(getBannerSlotId());
        AdUnionTool.getAdTool().getAdManager().loadSplashAd(splashSlot, new UnionSplashAd.UnionSplashAdListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                Logger.log("AdLiquid", errorCode + ":" + errorMsg);
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onTimeout() {
                Logger.log("AdLiquid", "splash ad request timeout");
                if (callback != null) {
                    callback.onTimeout();
                }
            }

            @Override
            public void onLoad(UnionSplashAd splashAd) {
                // The interaction listener is attached before render is called, so events from the
                // rendered ad go to callback.
                splashAd.setInteractionListener(new UnionSplashAd.InteractionListener() {
                    @Override
                    public void onAdShow(View view) {
                        Logger.log("AdLiquid", "开屏广告展示");
                        if (callback != null) {
                            callback.onShow();
                        }
                    }

                    @Override
                    public void onAdClick(View view) {
                        // Clicks are only logged; SplashAdCallback has no click method.
                        Logger.log("AdLiquid", "开屏广告点击");
                    }

                    @Override
                    public void onAdSkip() {
                        Logger.log("AdLiquid", "开屏广告跳过");
                        if (callback != null) {
                            callback.onSkip();
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        Logger.log("AdLiquid", "开屏广告倒计时结束");
                        if (callback != null) {
                            callback.onTimeOver();
                        }
                    }
                });
                // A failed render is reported as onTimeout, so callers treat it like a request
                // timeout.
                if (!splashAd.render(container)) {
                    if (callback != null) {
                        callback.onTimeout();
                    }
                }
            }
        }, timeout);
    }

    /**
     * Splash outcomes. A failed render arrives through onTimeout, not onError.
     */
    public interface SplashAdCallback {
        /**
         * Called from the ad's onAdSkip event.
         */
        void onSkip();

        /**
         * Called both for a request timeout and for a render that returns false.
         */
        void onTimeout();

        /**
         * Called from onAdTimeOver, when the ad's countdown ends.
         */
        void onTimeOver();

        /**
         * Request errors only; the code and message are logged but not passed on.
         */
        void onError();

        /**
         * Called from the ad's onAdShow event.
         */
        void onShow();
    }

    /**
     * Reward video outcomes, each tagged with the ty passed to showRewardVideo.
     */
    public interface RewardAdCallback {
        /**
         * Called for a load error, a null loaded ad and a playback error, from either ad type.
         */
        void onError(String ty);

        /**
         * isRewardVerify is the last value onRewardVerify gave before the close, false if it never
         * fired.
         */
        void onClose(String ty, boolean isRewardVerify);

        /**
         * Called from onVideoComplete of either ad type, with no tracking event of its own.
         */
        void onVideoComplete(String ty);

        /**
         * Called from onAdShow after b_look_video_onadshow has been tracked.
         */
        void onShow(String ty);
    }
}
