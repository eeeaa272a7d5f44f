package com.torraria.video.home.answer.entity;

/**
 * One answer button of a quiz question: its id and text, wrong_status 1 for a wrong answer, and
 * wrong_mask 1 for an answer already shown as wrong that no longer takes clicks.
 */
public class AnswerModule {
    private int answer_id;
    private String answer_name;
    private int wrong_status;
    private int wrong_mask;

    public int getAnswer_id() {
        return answer_id;
    }

    public void setAnswer_id(int answer_id) {
        this.answer_id = answer_id;
    }

    public String getAnswer_name() {
        return answer_name;
    }

    public void setAnswer_name(String answer_name) {
        this.answer_name = answer_name;
    }

    public int getWrong_status() {
        return wrong_status;
    }

    public void setWrong_status(int wrong_status) {
        this.wrong_status = wrong_status;
    }

    public int getWrong_mask() {
        return wrong_mask;
    }

    public void setWrong_mask(int wrong_mask) {
        this.wrong_mask = wrong_mask;
    }
}
