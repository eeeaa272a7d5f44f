/*
 * Serves ad settings to the SDK as a singleton. Each LiquidAdManager query is delegated to an
 * AdConfig parsed lazily from the SharedPreferences key liquid_ad_config, and falls back to fixed
 * defaults while no config can be built. The parsed config and user info are cached in fields;
 * setLocalConfig and updateConfig replace the config, and setUserInfo replaces the user.
 * loadSplashAd also records a timeout that then overrides every later getSlotTimeout result.
 */
package com.lannevel.adx.sdk;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lannevel.adx.sdk.ad.AdxHelper;
import com.lannevel.adx.sdk.ad.web.X5WebViewActivity;
import com.lannevel.adx.sdk.base.AdConfig;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.model.AdSetting;
import com.lannevel.adx.sdk.model.AdTypeInfo;
import com.lannevel.adx.sdk.model.UserInfo;
import com.lannevel.adx.sdk.tracker.LiquidAdTracker;
import com.lannevel.adx.sdk.tracker.report.core.BoxTracker;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AdxManager implements LiquidAdManager {

    /**
     * Timeout passed to the last loadSplashAd; 0 means none, which lets getSlotTimeout use the
     * config.
     */
    private long splashAdRequestTimeout;

    /**
     * The JVM initializes Holder only when get() first reads it, so the single instance is created
     * lazily without locking.
     */
    private static class Holder{
        private static AdxManager instance = new AdxManager();
    }

    /**
     * Parsed config cache; null until getConfig succeeds, or after setLocalConfig clears it.
     */
    private AdConfig adConfig = null;

    private UserInfo userInfo = null;

    public static AdxManager get(){
        return Holder.instance;
    }

    /**
     * Returns the cached config or parses the stored JSON, defaulting to {} when nothing is
     * stored. While no context is available the config stays null, and every query uses its
     * fallback until a later call finds a context.
     */
    private final AdConfig getConfig(){
        if(adConfig == null){
            String config = null;
            if(AdTool.getAdTool().getContext() != null) {
                Log.d("dAdxManager","获取配置: 读取缓存配置");
                config = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getString("liquid_ad_config","{}");
            }
            if(!TextUtils.isEmpty(config)){
                Log.d("AdxManager","获取配置: 线上配置不为null,开始解析");
                adConfig = AdConfig.instance(config);
            }else {
                Log.e("AdxManager","获取配置: 线上配置为null");
            }

        }

        return adConfig;
    }

    @Override
    public String chooseAdSource(long slotId) {
        if(getConfig()!=null){
            return getConfig().chooseAdSource(slotId);
        }else {
            return "tt";
        }

    }

    @Override
    public AdTypeInfo chooseAdTypeInfo(long slotId) {
        if(getConfig()!=null){
            return getConfig().chooseAdTypeInfo(slotId);
        }else {
            // The fallback pairs a fixed source with a fixed video ad type, so this method never
            // returns null.
            AdTypeInfo adTypeInfo = new AdTypeInfo();
            adTypeInfo.setSource("tt");
            adTypeInfo.setVideoAdType("rw");
            return adTypeInfo;
        }

    }

    @Override
    public final void complaint() {
        if(getConfig() != null) {
            Intent intent = new Intent(AdTool.getAdTool().getContext(), X5WebViewActivity.class);
            intent.putExtra("url", getConfig().getComplainUrl());
            intent.putExtra("from", "complaint");
            if (getConfig() != null) {
                intent.putExtra("complainUrl", getConfig().getComplainUrl());
            }
            intent.putExtra("schemeSupport", true);
            intent.putExtra("downloadTag", -1);
            intent.putExtra("packageName", GlobalConfig.getPackName(AdTool.getAdTool().getContext()));
            // Required when starting an activity from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AdTool.getAdTool().getContext().startActivity(intent);
        }else {
            Log.e("AdxManager","服务端下发配置错误");
        }
    }

    @Override
    public String getAdUnitId(long slot,String source) {
        if(getConfig()!=null){
            return getConfig().getAdUnitId(slot,source);
        }else {
            // Without config the failure is reported to LiquidAdTracker and an empty unit id is
            // returned.
            LiquidAdTracker.error(slot,60004,source+"广告配置数据为空");
            return "";
        }

    }

    @Override
    public String getAdUnitId(long slot,String source,String videoAdType) {
        if(getConfig()!=null){
            return getConfig().getAdUnitId(slot,source,videoAdType);
        }else {
            LiquidAdTracker.error(slot,60004,source+"广告配置数据为空");
            return "";
        }

    }

    @Override
    public List<String> getBackupSdkList(String source) {
        // A fresh list is returned each time, so callers can change it without touching the
        // config.
        List<String> backupList = new ArrayList<>();
        if(getConfig()!=null){
            backupList.addAll(getConfig().getBackupSdkList(source));
        }else {
            backupList.add("__sdk__tt");
            backupList.add("__sdk__gdt");
        }
        return backupList;
    }

    @Override
    public List<Long> getFeedSlots() {
        if(getConfig()!=null){
            return getConfig().getFeedSlots();
        }else {
            // Unlike the backup list getters, this returns null without config, so callers must
            // check for it.
            return null;
        }

    }

    @Override
    public int getFetchCount(long slotId) {
        if(getConfig()!=null){
            return getConfig().getAdFetchCount(slotId);
        }else {
            return 1;
        }

    }

    @Override
    public List<String> getFullScreenBackupSdkList(String source) {
        List<String> backupList = new ArrayList<>();
        if(getConfig()!=null){
            // Same lookup as getBackupSdkList; the config call takes no full-screen flag.
            backupList.addAll(getConfig().getBackupSdkList(source));
        }else {
            backupList.add("__sdk__tt");
            backupList.add("__sdk__gdt");
        }
        return backupList;
    }

    @Override
    public List<String> getNotSupportSdkList() {
        if(getConfig()!=null){
            return getConfig().getNotSupportSdkList();
        }else {
            return null;
        }

    }

    @Override
    public long getRewardClosableTime() {
        if(getConfig()!=null){
            return getConfig().getRewardClosableTime();
        }else {
            return 0;
        }

    }

    @Override
    public List<Long> getSlotIdBuff() {
        if(getConfig()!=null){
            return getConfig().getSlotIdBuff();
        }else {
            return null;
        }

    }

    @Override
    public int getSlotPosition(long slotId) {
        if(getConfig()!=null) {
            return getConfig().getSlotPosition(slotId);
        }else {
            return 0;
        }

    }

    @Override
    public long getSlotTimeout(long slotId) {
        // A nonzero splash timeout wins for every slot: after loadSplashAd(slot, listener, 3000),
        // getSlotTimeout of any slot returns 3000 until a later loadSplashAd passes 0.
        if(splashAdRequestTimeout!=0){
            return splashAdRequestTimeout;
        }
        if(getConfig()!=null) {
            return getConfig().getSlotTimeout(slotId);
        }else {
            return 1000;
        }

    }

    @Override
    public UserInfo getUserInfo() {
        // Loaded once from the liquid_ad_user preference, default {}, and then cached; setUserInfo
        // replaces both the cache and the stored value.
        if(userInfo == null){
            String storedUserInfo = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getString("liquid_ad_user","{}");
            userInfo = UserInfo.fromJson(storedUserInfo);
        }
        return userInfo;

    }

    @Override
    public String getVersionName() {
        return "1.8.0";
    }

    @Override
    public List<AdSetting.Data.As.Wf.So> getWfSoList(long slotId) {
        if(getConfig()!=null) {
            return getConfig().getWfSoList(slotId);
        }else {
            return null;
        }

    }

    @Override
    public boolean isLogoEnable() {
        if(getConfig()!=null) {
            return getConfig().isLogoEnable();
        }else {
            return false;
        }

    }

    @Override
    public boolean isSlotEnable(long slot) {
        if(getConfig()!=null) {
            return getConfig().isSlotEnable(slot);
        }else {
            return false;
        }

    }

    @Override
    public boolean isWaterfullEnable() {
        if(getConfig()!=null) {
            return getConfig().isWaterfullEnable();
        }else {
            return false;
        }

    }

    @Override
    public void loadDrawVideoAd(LiquidAdSlot adSlot, LiquidDrawVideoAd.DrawVideoAdListener adListener) {
        // Passes the current config, which may be null, straight to AdxHelper.
        AdxHelper.loadDrawVideoAd(adSlot,getConfig(),adListener);
    }

    @Override
    public void loadFeedAd(LiquidAdSlot adSlot,LiquidFeedAd.FeedAdListener listener) {
        AdxHelper.loadFeedAd(adSlot,getConfig(),listener);
    }

    @Override
    public void loadRewardVideoAd(LiquidAdSlot adSlot,LiquidRewardVideoAd.RewardVideoAdListener listener,boolean isFullScreen) {
        AdxHelper.loadRewardVideoAd(adSlot,getConfig(), listener,isFullScreen);
    }

    @Override
    public void loadSplashAd(LiquidAdSlot adSlot,LiquidSplashAd.SplashAdListener listener,long timeout) {
        // Stored before the config check so getSlotTimeout sees it. getConfig loads the config
        // when no other call has loaded it yet.
        splashAdRequestTimeout = timeout;
        if(getConfig()!=null) {
            // The splash load waits for the slot's configured wait time, not the timeout argument.
            // With no config nothing is loaded and the listener is not called here.
            long slotTimeOut = getConfig().getSlotWaitTime(adSlot.getSlotId());
            AdxHelper.loadSplashAd(adSlot, getConfig(), listener, slotTimeOut);
        }
    }

    @Override
    public void setDevMode(boolean isDev) {
        // The flag is static, so it applies to all AdxHelper use in the process.
        AdxHelper.isDev = isDev;
    }

    @Override
    public final void setLocalConfig(String path) {
        // Local configs are honored only when AdTool reports debug mode.
        if(!AdTool.getAdTool().isDebug()) return;
        if(!TextUtils.isEmpty(path)){
            // Passing reset, in any case, clears the AdxHelper config and the cache. The stored
            // preference is left as is, so the next getConfig parses it again.
            if("reset".equalsIgnoreCase(path)){
                AdxHelper.loadAdConfig(null);
                adConfig = null;
                return;
            }
            File file = new File(path);
            if(file.exists()){
                Log.d("AdxManager","载入本地广告配置文件: "+path);
                StringBuilder jsonStringBuilder = new StringBuilder();
                try {
                    FileInputStream fis = new FileInputStream(file);
                    InputStreamReader inputStreamReader = new InputStreamReader(fis, "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String line = "";

                    // Lines are joined without separators, which keeps the JSON intact because
                    // line breaks are only whitespace in it.
                    while ((line = bufferedReader.readLine()) != null)
                        jsonStringBuilder.append(line);

                    bufferedReader.close();
                    Log.d("AdxManager","本地广告配置json: "+jsonStringBuilder.toString());
                    // Overwrites the stored config, then clears the cache so the next getConfig
                    // parses the local file's content.
                    SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).putString("liquid_ad_config",jsonStringBuilder.toString());
                    adConfig = null;
                }catch (IOException e){
                    e.printStackTrace();
                }

            }
        }


    }

    @Override
    public final void setUserInfo(String userInfo) {
        this.userInfo = UserInfo.fromJson(userInfo);
        // User id, gender and create time are copied into BoxTracker's global params only when
        // those params exist and fromJson returned a user.
        if(BoxTracker.getGlobalParams()!=null && this.userInfo!=null) {
            BoxTracker.getGlobalParams().put("user_id",this.userInfo.getUserId());
            BoxTracker.getGlobalParams().put("gender",this.userInfo.getGender());
            BoxTracker.getGlobalParams().put("create_time",this.userInfo.getCreateTime());
        }
        Log.d("AdxManager","最终上报的json:"+this.userInfo);
        // The tracker gets the raw JSON string, not the parsed object.
        LiquidAdTracker.onUserAccountEvent(userInfo);
        // Persisting the raw string lets getUserInfo restore the user whenever the cache is empty,
        // such as in a new process.
        SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).putString("liquid_ad_user",userInfo);
    }

    /**
     * Re-parses the stored config unconditionally and replaces the cache. Without a context, or
     * with an empty stored value, the old config is kept.
     */
    public void updateConfig(){
        if(AdTool.getAdTool().getContext() != null) {
            Log.d("AdxManager","更新线上配置");
            String config = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getString("liquid_ad_config","{}");
            if(!TextUtils.isEmpty(config)){
                Log.d("AdxManager","获取配置: 线上配置不为null,开始解析");
                adConfig = AdConfig.instance(config);
            }
        }
    }
}
