package com.torraria.video.lottery;

/**
 * One prize cell of the lucky-draw grid, as reward/lucky_draw_info lists it.
 */
public class LotteryInfoEntity {
    private int position;
    private String type;
    private String msg1;
    private String msg2;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg1() {
        return msg1;
    }

    public void setMsg1(String msg1) {
        this.msg1 = msg1;
    }

    public String getMsg2() {
        return msg2;
    }

    public void setMsg2(String msg2) {
        this.msg2 = msg2;
    }
}
