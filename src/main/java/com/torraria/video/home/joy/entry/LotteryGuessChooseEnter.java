package com.torraria.video.home.joy.entry;

import java.io.Serializable;

/** A number of the choosing grid and whether the user picked it. */
public class LotteryGuessChooseEnter implements Serializable {

    private final int number;
    private boolean selected;

    public LotteryGuessChooseEnter(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
