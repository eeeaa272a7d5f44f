/*
 * Holds the reply that claims a draw's result: a code and a message, and under data the drawn
 * numbers, the win field and the cash and gold bonuses as integers. The fields carry the wire
 * names and are only read through getters.
 */
package com.torraria.video.home.joy.entry;

import java.util.List;

/** The claimed result of a draw (lottery/init_receive_reward). */
public class LotteryGuessRewardEnter {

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
        private List<Integer> lucky_number;
        private int is_win;
        private int bonus_cash;
        private int bonus_gold;

        public List<Integer> getLucky_number() {
            return lucky_number;
        }

        public int getIs_win() {
            return is_win;
        }

        public int getBonus_cash() {
            return bonus_cash;
        }

        public int getBonus_gold() {
            return bonus_gold;
        }
    }
}
