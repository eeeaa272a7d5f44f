package com.torraria.video.home.me.entity;

import org.json.JSONObject;

/**
 * A withdraw denomination of the personal page. status "-2" means already withdrawn; an empty
 * status or a reject_desc means it cannot be withdrawn now. Amounts above 1 yuan go through the
 * withdraw form, which asks for need_fields.
 */
public class WithdrawItemData {

    private double denomination;
    private String status;
    private String desc;
    private String type;
    private String withdraw_tips;
    private String mutable_fields;
    private String need_fields;
    private String reject_desc;

    /** Null for an entry without a denomination. */
    public WithdrawItemData fromJson(JSONObject json) {
        if (json == null || !json.has("denomination")) {
            return null;
        }
        denomination = json.optDouble("denomination");
        status = json.optString("status");
        desc = json.optString("desc");
        type = json.optString("type");
        withdraw_tips = json.optString("withdraw_tips");
        mutable_fields = json.optString("mutable_fields");
        need_fields = json.optString("need_fields");
        reject_desc = json.optString("reject_desc");
        return this;
    }

    public double getDenomination() {
        return denomination;
    }

    public String getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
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
}
