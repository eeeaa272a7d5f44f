/*
 * Holds the reply of the lucky-guess draw page: a code and a message, and under data the drawn
 * numbers, the user's groups, the status and the two timers, and the flags for video and next
 * betting. The fields carry the wire names and have only getters.
 */
package com.torraria.video.home.joy.entry;

import java.util.List;

/** The lucky-guess draw page (lottery/guess_number_page). */
public class LotteryGuessNumberPageEnter {

    /**
     * The submit page in this package treats a code of 1 as success for its own reply.
     */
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
        /**
         * Numbers of the draw; YourNumberAdapter.setLuckyNumbers takes a list of this shape to
         * mark matches.
         */
        private List<Integer> lucky_number;
        /** The user's groups of five numbers in this round. */
        private List<List<Integer>> guess_numbers;
        private int lucky_guess_status;
        /** Seconds until another group may be picked. */
        private int delay_time;
        private int lucky_guess_countdown;
        /** Whether the next group needs a watched video. */
        private boolean lucky_guess_is_video;
        private boolean is_next_betting;

        public List<Integer> getLucky_number() {
            return lucky_number;
        }

        public List<List<Integer>> getGuess_numbers() {
            return guess_numbers;
        }

        public int getLucky_guess_status() {
            return lucky_guess_status;
        }

        public int getDelay_time() {
            return delay_time;
        }

        public int getLucky_guess_countdown() {
            return lucky_guess_countdown;
        }

        public boolean isLucky_guess_is_video() {
            return lucky_guess_is_video;
        }

        public boolean isIs_next_betting() {
            return is_next_betting;
        }
    }
}
