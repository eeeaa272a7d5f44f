package com.torraria.video.home.task.entity;

import java.util.List;

/**
 * The task list (tasks/task_list) and its parts.
 */
public class TaskEntity {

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

    /** A level task (challenge): its type ("go_extract", "guafen", "win") and level. */
    public static class CgTaskListBean {
        private String type;
        private int level;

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
        private int total_num;
        private int fishing_num;
        private int status;
        private int task_order_num;

        public String getType() {
            return type;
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

    /** A sign-in slot: status (1 open, -1 claimed) and order number. */
    public static class SignInListBean {
        private int status;
        private int task_order_num;

        public int getStatus() {
            return status;
        }

        public int getTask_order_num() {
            return task_order_num;
        }
    }
}
