/*
 * Carries the answer-result JSON as Gson fills it: the top level holds the verdict and reward
 * figures, DialogInfo with its PBtnsInfo describes the result dialog, and AdRewardInfo holds the
 * ids a follow-up reward request names. Field names are the JSON keys and there are only getters,
 * so values arrive by reflection and callers only read them.
 */
package com.torraria.video.home.answer.entity;

/**
 * The server's verdict on a submitted answer or a granted reward (Gson target): whether it was
 * right, the reward, and how the result dialog looks (dialog_info) and which reward video it
 * offers (ad_reward_info).
 */
public class AnswerEntity {

    /**
     * A key missing from the JSON leaves an int at 0 and a String or object field at null, so
     * dialog_info and ad_reward_info can be null.
     */
    private int is_right;
    private String music_id;
    /**
     * reward and continuous_reward are floats, so fractional amounts survive parsing.
     */
    private float reward;
    private String reward_type;
    private int next_extract;
    private String continuous_win;
    private float continuous_reward;
    private String continuous_reward_type;
    private String desc;
    private DialogInfo dialog_info;
    private AdRewardInfo ad_reward_info;

    public int getIs_right() {
        return is_right;
    }

    public String getMusic_id() {
        return music_id;
    }

    public float getReward() {
        return reward;
    }

    public String getReward_type() {
        return reward_type;
    }

    public int getNext_extract() {
        return next_extract;
    }

    public String getContinuous_win() {
        return continuous_win;
    }

    public float getContinuous_reward() {
        return continuous_reward;
    }

    public String getContinuous_reward_type() {
        return continuous_reward_type;
    }

    public String getDesc() {
        return desc;
    }

    public DialogInfo getDialog_info() {
        return dialog_info;
    }

    public AdRewardInfo getAd_reward_info() {
        return ad_reward_info;
    }

    /**
     * The names mix camelCase and snake_case; each must match its JSON key exactly, since Gson
     * maps by field name.
     */
    public static class DialogInfo {
        private int dialogType;
        private int force_video;
        private String strTitleInfo;
        private String strMessageInfo;
        private String reward_type;
        /**
         * The key read is pBtnsInfo with a lower-case p, while its getter is getPBtnsInfo.
         */
        private PBtnsInfo pBtnsInfo;

        public int getDialogType() {
            return dialogType;
        }

        public int getForce_video() {
            return force_video;
        }

        public String getStrTitleInfo() {
            return strTitleInfo;
        }

        public String getStrMessageInfo() {
            return strMessageInfo;
        }

        public String getReward_type() {
            return reward_type;
        }

        public PBtnsInfo getPBtnsInfo() {
            return pBtnsInfo;
        }
    }

    /** The dialog's main button: its text after the countdown and what it does. */
    public static class PBtnsInfo {
        private String descs;
        private String strBtnType;

        public String getDescs() {
            return descs;
        }

        public String getStrBtnType() {
            return strBtnType;
        }
    }

    /** What the reward request after a reward video names. */
    public static class AdRewardInfo {
        /**
         * All four are kept as Strings, whatever their content.
         */
        private String ad_type;
        private String task_order_num;
        private String task_level;
        private String question_id;

        public String getAd_type() {
            return ad_type;
        }

        public String getTask_order_num() {
            return task_order_num;
        }

        public String getTask_level() {
            return task_level;
        }

        public String getQuestion_id() {
            return question_id;
        }
    }
}
