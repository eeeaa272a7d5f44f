/*
 * Carries one reward row of the personal page. The row is filled key by key from a JSONObject,
 * then read through getters by RewardAdapter and by the click handler it hands the row to.
 */
package com.torraria.video.home.me.entity;

import org.json.JSONObject;

/**
 * A reward row of the personal page. withdraw_type 1 opens the lottery of the given level, 2
 * withdraws cash_num, 3 withdraws it once progress questions are answered (secend_progress so
 * far).
 */
public class RewardInfoEntity {

    private int withdraw_type;
    private int level;
    private String cash_num;
    private String type;
    private String withdraw_tips;
    private String mutable_fields;
    private String need_fields;
    private String reject_desc;
    private int progress;
    private int secend_progress;

    /**
     * Each key is read with optInt or optString, so a missing key gives 0 or an empty string
     * rather than an exception. A missing withdraw_type therefore reads as 0, and RewardAdapter
     * shows that as a withdrawal row. The method fills this object and returns it, so the call can
     * be chained onto the constructor.
     */
    public RewardInfoEntity formJson(JSONObject json) {
        withdraw_type = json.optInt("withdraw_type");
        level = json.optInt("level");
        cash_num = json.optString("cash_num");
        type = json.optString("type");
        withdraw_tips = json.optString("withdraw_tips");
        mutable_fields = json.optString("mutable_fields");
        need_fields = json.optString("need_fields");
        reject_desc = json.optString("reject_desc");
        progress = json.optInt("progress");
        secend_progress = json.optInt("secend_progress");
        return this;
    }

    public int getWithdraw_type() {
        return withdraw_type;
    }

    public int getLevel() {
        return level;
    }

    public String getCash_num() {
        return cash_num;
    }

    public String getType() {
        return type;
    }

    public String getWithdraw_tips() {
        return withdraw_tips;
    }

    public String getMutable_fields() {
        return mutable_fields;
    }

    public String getNeed_fields() {
        return need_fields;
    }

    public String getReject_desc() {
        return reject_desc;
    }

    public int getProgress() {
        return progress;
    }

    public int getSecend_progress() {
        return secend_progress;
    }
}
