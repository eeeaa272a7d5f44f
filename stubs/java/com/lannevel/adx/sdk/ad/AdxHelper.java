// Stand-in for the adx ad SDK's com.lannevel.adx.sdk.ad.AdxHelper: direct adx loads. Ads are a
// service that is not rebuilt and the app's ads come through the union SDK stand-in, so a direct
// load reports NO_FILL through its listener; loadAdConfig keeps the config the helper works from.
package com.lannevel.adx.sdk.ad;

import com.lannevel.adx.sdk.LiquidAdSlot;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.LiquidFeedAd;
import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.lannevel.adx.sdk.LiquidSplashAd;
import com.lannevel.adx.sdk.base.AdConfig;

public class AdxHelper {
    public static final int NO_FILL = 20001;
    private static final String NO_FILL_MESSAGE = "no direct adx ad";
    public static boolean isDev;
    private static AdConfig config;

    public static void loadAdConfig(String json) {
        config = json == null ? null : AdConfig.instance(json);
    }

    public static void loadDrawVideoAd(LiquidAdSlot adSlot, AdConfig adConfig, LiquidDrawVideoAd.DrawVideoAdListener listener) {
        listener.onError(NO_FILL, NO_FILL_MESSAGE);
    }

    public static void loadFeedAd(LiquidAdSlot adSlot, AdConfig adConfig, LiquidFeedAd.FeedAdListener listener) {
        listener.onError(NO_FILL, NO_FILL_MESSAGE);
    }

    public static void loadRewardVideoAd(LiquidAdSlot adSlot, AdConfig adConfig, LiquidRewardVideoAd.RewardVideoAdListener listener, boolean isFullScreen) {
        listener.onError(NO_FILL, NO_FILL_MESSAGE);
    }

    public static void loadSplashAd(LiquidAdSlot adSlot, AdConfig adConfig, LiquidSplashAd.SplashAdListener listener, long timeout) {
        listener.onError(NO_FILL, NO_FILL_MESSAGE);
    }
}
