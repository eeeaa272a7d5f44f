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
}
