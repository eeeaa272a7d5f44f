package com.torraria.video.home.answer.entity;

import java.util.List;

/**
 * One questionnaire question (is_many 0: one answer, else several) with its options, or, in the
 * list the adapters fill, with the options chosen; sent as JSON to behaviors/answer_summit.
 */
public class QuestionnaireEntity {
    private int id;
    private int is_many;
    private String question;
    private List<String> answer_list;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIs_many() {
        return is_many;
    }

    public void setIs_many(int is_many) {
        this.is_many = is_many;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public List<String> getAnswer_list() {
        return answer_list;
    }

    public void setAnswer_list(List<String> answer_list) {
        this.answer_list = answer_list;
    }
}
