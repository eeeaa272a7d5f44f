package com.torraria.video.home.joy.entry;

import java.util.List;

/** The lottery home (lottery/first_page_info): the lucky-guess state and the scratch cards. */
public class LotteryHomeEntry {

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
        /** 0: no picks in this round, 1: waiting for the draw, 2: drawn, reward not yet claimed. */
        private int lucky_guess_status;
        /** Seconds until the draw. */
        private long lucky_guess_countdown;
        /** Seconds until the cards are refilled. */
        private long scratch_card_countdown;
        private String scratch_card_desc;
        private boolean scratch_card_is_video;
        private List<ScratchCardInfoBean> scratch_card_info;

        public int getLucky_guess_status() {
            return lucky_guess_status;
        }

        public long getLucky_guess_countdown() {
            return lucky_guess_countdown;
        }

        public long getScratch_card_countdown() {
            return scratch_card_countdown;
        }

        public String getScratch_card_desc() {
            return scratch_card_desc;
        }

        public boolean isScratch_card_is_video() {
            return scratch_card_is_video;
        }

        public List<ScratchCardInfoBean> getScratch_card_info() {
            return scratch_card_info;
        }

        /** A scratch card; the list also holds a "title" and a "bottom" row made by the app. */
        public static class ScratchCardInfoBean {
            private String _id;
            private String card_num;
            private int reward;
            private String reward_type;
            /** When the card may be scratched again, in seconds since the epoch. */
            private long next_scratch_card_time;
            private long countDown;
            private String desc;

            public String get_id() {
                return _id;
            }

            public void set_id(String _id) {
                this._id = _id;
            }

            public String getCard_num() {
                return card_num;
            }

            public int getReward() {
                return reward;
            }

            public String getReward_type() {
                return reward_type;
            }

            public long getNext_scratch_card_time() {
                return next_scratch_card_time;
            }

            public void setCountDown(long countDown) {
                this.countDown = countDown;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }
        }
    }
}
