package com.torraria.video.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannevel.box.R;
import com.torraria.video.home.answer.entity.QuestionEntity;
import com.torraria.video.home.video.AnswerVideoPlayer;

import cn.jzvd.JZVideoPlayer;

/**
 * Header of the draw-guess quiz: VideoHeaderView's video, counters and reward progress, whose
 * progress area is marked while the draw guide points at it.
 */
public class DrawHeaderView extends VideoHeaderView {

    public AnswerVideoPlayer videoPlayer;
    private final View progressMark;
    private QuestionEntity question;

    public DrawHeaderView(Context context) {
        this(context, null);
    }

    public DrawHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoPlayer = smallVideoPlayer;
        progressMark = findViewById(R.id.view_progress_answer);
    }

    @Override
    public void bindQuestion(Context context, QuestionEntity question) {
        this.question = question;
        super.bindQuestion(context, question);
    }

    /** Shows the progress toward the next draw again, unmarked once the guide has gone. */
    public void refreshProgress() {
        if (question == null || question.getData() == null) {
            return;
        }
        QuestionEntity.DataBean data = question.getData();
        int progress = data.getCan_luck() == 1 ? data.getCan_luck_level() : data.getGame_level();
        ProgressBar progressBar = findViewById(R.id.progress_bar_cg);
        progressBar.setMax(data.getNext_luck_level());
        progressBar.setProgress(progress);
        ((TextView) findViewById(R.id.tv_progress)).setText("" + progress);
        ((TextView) findViewById(R.id.tv_progress_all)).setText("/" + data.getNext_luck_level());
        setGuideShown(false);
    }

    /** Marks the progress area while the guide points at it. */
    public void setGuideShown(boolean shown) {
        progressMark.setVisibility(shown ? VISIBLE : GONE);
    }

    /** The quiz is over: the video stops and the reward views go. */
    public void showFinished() {
        JZVideoPlayer.releaseAllVideos();
        hideAllRewardViews();
    }

    /** Review mode: only the question, no reward views. */
    public void enterReviewMode() {
        hideRewardViews();
    }
}
