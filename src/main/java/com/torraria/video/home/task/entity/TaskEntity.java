package com.torraria.video.home.task.entity;

import java.util.List;

/**
 * The task list (tasks/task_list) and its parts.
 */
public class TaskEntity {

    private int next_level;
    private String sign_in_title;
    private String sign_in_btn;
    private List<CgTaskListBean> cg_task_list;
    private List<CgGfTaskListBean> cg_gf_task_list;
    private List<DailyTaskListBean> daily_task_list;
    private List<SignInListBean> sign_in_list;

    public int getNext_level() {
        return next_level;
    }

    public String getSign_in_title() {
        return sign_in_title;
    }

    /** The image of the sign-in button. */
    public String getSign_in_btn() {
        return sign_in_btn;
    }

    public List<CgTaskListBean> getCg_task_list() {
        return cg_task_list;
    }

    public List<CgGfTaskListBean> getCg_gf_task_list() {
        return cg_gf_task_list;
    }

    public List<DailyTaskListBean> getDaily_task_list() {
        return daily_task_list;
    }

    public List<SignInListBean> getSign_in_list() {
        return sign_in_list;
    }

    /** A question of a task questionnaire (is_many 0: one answer, else several). */
    public static class AnswerListBean {
        private int id;
        private int is_many;
        private String question;
        private List<String> answer_list;

        public int getId() {
            return id;
        }

        public int getIs_many() {
            return is_many;
        }

        public String getQuestion() {
            return question;
        }

        public List<String> getAnswer_list() {
            return answer_list;
        }
    }

    /** A share (guafen) task of the next level; the list keeps them for the page. */
    public static class CgGfTaskListBean {
    }

    /**
     * A level task (challenge): its type ("go_extract", "guafen", "win", "answer") and level, the
     * progress (now_level of need_level), its reward and, for "answer", its questions.
     */
    public static class CgTaskListBean {
        private String type;
        private int level;
        private String title;
        private String desc;
        private String icon;
        private String reward;
        private int status;
        private int extract;
        private int now_level;
        private int need_level;
        private List<AnswerListBean> answer_list;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getIcon() {
            return icon;
        }

        public String getReward() {
            return reward;
        }

        public int getStatus() {
            return status;
        }

        public int getExtract() {
            return extract;
        }

        public int getNow_level() {
            return now_level;
        }

        public int getNeed_level() {
            return need_level;
        }

        public List<AnswerListBean> getAnswer_list() {
            return answer_list;
        }

        public String getType() {
            return type;
        }

        public int getLevel() {
            return level;
        }
    }

    /** A daily task: progress (fishing_num of total_num), status (-1 claimed) and order number. */
    public static class DailyTaskListBean {
        private String type;
        private String desc;
        private String icon;
        private String reward;
        private int total_num;
        private int fishing_num;
        private int status;
        private int task_order_num;

        public String getType() {
            return type;
        }

        public String getDesc() {
            return desc;
        }

        public String getIcon() {
            return icon;
        }

        public String getReward() {
            return reward;
        }

        public int getTotal_num() {
            return total_num;
        }

        public int getFishing_num() {
            return fishing_num;
        }

        public int getStatus() {
            return status;
        }

        public int getTask_order_num() {
            return task_order_num;
        }
    }

    /**
     * A sign-in slot: status (0 not yet, 1 open, -1 claimed, -2 expired), order number, its time,
     * icon and reward.
     */
    public static class SignInListBean {
        private int status;
        private int task_order_num;
        private String time;
        private String icon;
        private String reward;

        public String getTime() {
            return time;
        }

        public String getIcon() {
            return icon;
        }

        public String getReward() {
            return reward;
        }

        public int getStatus() {
            return status;
        }

        public int getTask_order_num() {
            return task_order_num;
        }
    }
}
