// Stand-in for the adx ad SDK's com.lannevel.adx.sdk.base.AdConfig: the parsed ad configuration
// (model.AdSetting) and its per-slot lookups. A slot without an entry is disabled, at position 0,
// with a 1000 ms timeout and one ad per fetch; its first waterfall source is the one chosen.
package com.lannevel.adx.sdk.base;

import com.google.gson.Gson;
import com.lannevel.adx.sdk.model.AdSetting;
import com.lannevel.adx.sdk.model.AdTypeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdConfig {
    private final AdSetting.Data data;

    private AdConfig(AdSetting.Data data) {
        this.data = data;
    }

    /** Text that does not parse gives an empty configuration. */
    public static AdConfig instance(String json) {
        AdSetting setting = null;
        try {
            setting = new Gson().fromJson(json, AdSetting.class);
        } catch (RuntimeException e) {
            // an empty configuration below
        }
        return new AdConfig(setting == null || setting.data == null ? new AdSetting.Data() : setting.data);
    }

    private AdSetting.Data.As slot(long slotId) {
        if (data.as != null) {
            for (AdSetting.Data.As as : data.as) {
                if (as != null && as.slot_id == slotId) {
                    return as;
                }
            }
        }
        return null;
    }

    public List<AdSetting.Data.As.Wf.So> getWfSoList(long slotId) {
        AdSetting.Data.As as = slot(slotId);
        if (as == null || as.wf == null || as.wf.so == null) {
            return new ArrayList<>();
        }
        return as.wf.so;
    }

    private AdSetting.Data.As.Wf.So firstSource(long slotId) {
        List<AdSetting.Data.As.Wf.So> list = getWfSoList(slotId);
        return list.isEmpty() ? null : list.get(0);
    }

    public String chooseAdSource(long slotId) {
        AdSetting.Data.As.Wf.So so = firstSource(slotId);
        return so == null ? null : so.source;
    }

    public AdTypeInfo chooseAdTypeInfo(long slotId) {
        AdSetting.Data.As.Wf.So so = firstSource(slotId);
        AdTypeInfo info = new AdTypeInfo();
        if (so != null) {
            info.setSource(so.source);
            info.setVideoAdType(so.video_ad_type);
        }
        return info;
    }

    public String getComplainUrl() {
        return data.complain_url;
    }

    public String getAdUnitId(long slotId, String source) {
        return getAdUnitId(slotId, source, null);
    }

    /** A null videoAdType matches any type; "" when no source matches. */
    public String getAdUnitId(long slotId, String source, String videoAdType) {
        for (AdSetting.Data.As.Wf.So so : getWfSoList(slotId)) {
            if (source != null && source.equals(so.source)
                    && (videoAdType == null || videoAdType.equals(so.video_ad_type))) {
                return so.unit_id;
            }
        }
        return "";
    }

    public List<String> getBackupSdkList(String source) {
        if (data.backup_sdk == null || data.backup_sdk.get(source) == null) {
            return Collections.emptyList();
        }
        return data.backup_sdk.get(source);
    }

    public List<Long> getFeedSlots() {
        return data.feed_slots;
    }

    public int getAdFetchCount(long slotId) {
        AdSetting.Data.As as = slot(slotId);
        return as == null || as.fetch_count <= 0 ? 1 : as.fetch_count;
    }

    public List<String> getNotSupportSdkList() {
        return data.not_support_sdk;
    }

    public long getRewardClosableTime() {
        return data.reward_closable_time;
    }

    public List<Long> getSlotIdBuff() {
        return data.slot_id_buff;
    }

    public int getSlotPosition(long slotId) {
        AdSetting.Data.As as = slot(slotId);
        return as == null ? 0 : as.position;
    }

    public long getSlotTimeout(long slotId) {
        AdSetting.Data.As as = slot(slotId);
        return as == null || as.timeout <= 0 ? 1000 : as.timeout;
    }

    public long getSlotWaitTime(long slotId) {
        AdSetting.Data.As as = slot(slotId);
        return as == null ? 0 : as.wait_time;
    }

    public boolean isLogoEnable() {
        return data.logo_enable;
    }

    public boolean isSlotEnable(long slotId) {
        AdSetting.Data.As as = slot(slotId);
        return as != null && as.enable;
    }

    public boolean isWaterfullEnable() {
        return data.waterfall_enable;
    }
}
