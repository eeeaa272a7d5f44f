package com.torraria.video.home.joy.entry;

import java.util.List;

/** A scratch card's face (lottery/scratch_card_page): the nine elements and the side prize. */
public class LotteryScatchEntry {

    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /** Three of these among the elements win the card's reward. */
        private String win_element_name;
        /** Type of the side prize: "cash" or "gold". */
        private String reward_type;
        private double slave_prize;
        private List<String> master_element;

        public String getWin_element_name() {
            return win_element_name;
        }

        public String getReward_type() {
            return reward_type;
        }

        public double getSlave_prize() {
            return slave_prize;
        }

        public List<String> getMaster_element() {
            return master_element;
        }
    }
}
