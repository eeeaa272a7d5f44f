/*
 * Mirrors the get_question response for Gson: the wrapper holds one DataBean with the level and
 * draw counters and two SubjectInfo objects of the same shape, each listing its wrong answers as
 * ErrorAnswer items. Only SubjectInfo.question has a setter, so it is the one value callers can
 * replace after parsing.
 */
package com.torraria.video.home.answer.entity;

import java.util.List;

/**
 * A quiz question from game/get_question (Gson target), as the quiz screens read it: the question's
 * id, level and win-streak counts, lucky-draw progress, and the subject (a video or an image with
 * its right answer in subject_name/_id and the wrong ones in error_answer), plus the next subject
 * to preload.
 */
public class QuestionEntity {

    /**
     * Everything sits under the data key; getData() returns null when that key is absent.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int question_id;
        private String music_id;
        private int game_level;
        private int total_game_count;
        /**
         * The only boolean: Gson needs a JSON true or false for it, and a 0 or 1 makes parsing
         * fail.
         */
        private boolean if_hard;
        private String continuous_win;
        /**
         * QuestionCounters reads these three: can_luck 1 makes can_luck_level the progress, and
         * next_luck_level is always the bar's max, e.g. can_luck 0, game_level 4 and
         * next_luck_level 10 show 4 of 10.
         */
        private int can_luck;
        private int can_luck_level;
        private int next_luck_level;
        private int next_extract;
        private int novice_extract;
        private int show_novice_extract;
        /**
         * The headers read only subject_info.
         */
        private SubjectInfo subject_info;
        private SubjectInfo next_subject_info;

        public int getQuestion_id() {
            return question_id;
        }

        public String getMusic_id() {
            return music_id;
        }

        public int getGame_level() {
            return game_level;
        }

        public int getTotal_game_count() {
            return total_game_count;
        }

        public boolean getIf_hard() {
            return if_hard;
        }

        public String getContinuous_win() {
            return continuous_win;
        }

        public int getCan_luck() {
            return can_luck;
        }

        public int getCan_luck_level() {
            return can_luck_level;
        }

        public int getNext_luck_level() {
            return next_luck_level;
        }

        public int getNext_extract() {
            return next_extract;
        }

        public int getNovice_extract() {
            return novice_extract;
        }

        public int getShow_novice_extract() {
            return show_novice_extract;
        }

        public SubjectInfo getSubject_info() {
            return subject_info;
        }

        public SubjectInfo getNext_subject_info() {
            return next_subject_info;
        }
    }

    public static class SubjectInfo {
        private int _id;
        private String subject_name;
        private String question;
        private String content_type;
        /**
         * PictureHeaderView loads play_url as an image and VideoFullView uses cover_url as the
         * player's cover, so one type serves both quizzes.
         */
        private String play_url;
        private String cover_url;
        private int score;
        private List<ErrorAnswer> error_answer;

        public int get_id() {
            return _id;
        }

        public String getSubject_name() {
            return subject_name;
        }

        public String getQuestion() {
            return question;
        }

        /**
         * The only mutator in the file, so the question text can be set after parsing.
         */
        public void setQuestion(String question) {
            this.question = question;
        }

        public String getContent_type() {
            return content_type;
        }

        public String getPlay_url() {
            return play_url;
        }

        public String getCover_url() {
            return cover_url;
        }

        public int getScore() {
            return score;
        }

        public List<ErrorAnswer> getError_answer() {
            return error_answer;
        }
    }

    public static class ErrorAnswer {
        /**
         * Unlike AnswerModule it has no wrong_status, only the mask.
         */
        private int answer_id;
        private String answer_name;
        private int wrong_mask;

        public int getAnswer_id() {
            return answer_id;
        }

        public String getAnswer_name() {
            return answer_name;
        }

        public int getWrong_mask() {
            return wrong_mask;
        }
    }
}
