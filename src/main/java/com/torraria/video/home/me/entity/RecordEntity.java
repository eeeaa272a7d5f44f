/*
 * Holds one withdraw record as CashingRecordActivity parses it with Gson, which fills the private
 * fields by matching their names to the JSON keys. With no setters, the values come only from that
 * parsing.
 */
package com.torraria.video.home.me.entity;

/**
 * One withdraw record: status 0 pending, 1 failed, other values paid.
 */
public class RecordEntity {
    private String title;
    private String desc;
    private String withdraw_num;
    private String withdraw_time;
    private int status;
    private String tip;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getWithdraw_num() {
        return withdraw_num;
    }

    public String getWithdraw_time() {
        return withdraw_time;
    }

    public int getStatus() {
        return status;
    }

    public String getTip() {
        return tip;
    }
}
