package com.torraria.video.home.me.withdraw;

/** A granted withdrawal as the server tells it: title and text, the amount and the next level. */
public class WithdrawSuccessEntity {

    private String title;
    private String content;
    private double cash_num;
    private int next_level;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public double getCash_num() {
        return cash_num;
    }

    public int getNext_level() {
        return next_level;
    }
}
