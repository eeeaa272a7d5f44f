// Stand-in for the adx ad SDK's com.lannevel.adx.sdk.LiquidAdManager: the interface AdxManager
// implements (its slot configuration and loads).
package com.lannevel.adx.sdk;

import com.lannevel.adx.sdk.model.AdSetting;
import com.lannevel.adx.sdk.model.AdTypeInfo;
import com.lannevel.adx.sdk.model.UserInfo;

import java.util.List;

public interface LiquidAdManager {
    String chooseAdSource(long slotId);

    AdTypeInfo chooseAdTypeInfo(long slotId);

    void complaint();

    String getAdUnitId(long slot, String source);

    String getAdUnitId(long slot, String source, String videoAdType);

    List<String> getBackupSdkList(String source);

    List<Long> getFeedSlots();

    int getFetchCount(long slotId);

    List<String> getFullScreenBackupSdkList(String source);

    List<String> getNotSupportSdkList();

    long getRewardClosableTime();

    List<Long> getSlotIdBuff();

    int getSlotPosition(long slotId);

    long getSlotTimeout(long slotId);

    UserInfo getUserInfo();

    String getVersionName();

    List<AdSetting.Data.As.Wf.So> getWfSoList(long slotId);

    boolean isLogoEnable();

    boolean isSlotEnable(long slot);

    boolean isWaterfullEnable();

    void loadDrawVideoAd(LiquidAdSlot adSlot, LiquidDrawVideoAd.DrawVideoAdListener adListener);

    void loadFeedAd(LiquidAdSlot adSlot, LiquidFeedAd.FeedAdListener listener);

    void loadRewardVideoAd(LiquidAdSlot adSlot, LiquidRewardVideoAd.RewardVideoAdListener listener, boolean isFullScreen);

    void loadSplashAd(LiquidAdSlot adSlot, LiquidSplashAd.SplashAdListener listener, long timeout);

    void setDevMode(boolean isDev);

    void setLocalConfig(String path);

    void setUserInfo(String userInfo);
}
