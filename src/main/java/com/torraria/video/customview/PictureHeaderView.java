package com.torraria.video.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appbox.baseutils.ImageLoader;
import com.lannevel.box.R;
import com.torraria.video.home.answer.entity.QuestionEntity;

/**
 * Header of the picture quiz (modelled on VideoHeaderView, without the player): the question's
 * picture and title, the level counters and the progress toward the next draw or withdrawal.
 */
public class PictureHeaderView extends LinearLayout {

    private final ImageView questionImage;
    private final QuestionCounters counters;

    public PictureHeaderView(Context context) {
        this(context, null);
    }

    public PictureHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        View rootView = LayoutInflater.from(context).inflate(R.layout.picture_header_view, this);
        questionImage = rootView.findViewById(R.id.question_img);
        counters = new QuestionCounters(rootView);
    }

    /** Binds one question: with can_luck 1 the progress counts can_luck_level, else game_level. */
    public void setQuestion(Context context, QuestionEntity question) {
        QuestionEntity.DataBean data = question.getData();
        ImageLoader.load(questionImage, data.getSubject_info().getPlay_url());
        counters.bind(context, data);
    }

    /** The quiz is over: only the picture stays. */
    public void showEnd() {
        counters.tipsText.setVisibility(View.GONE);
        counters.questionTitleText.setVisibility(View.GONE);
    }

    /** Coin mode has no withdrawal progress. */
    public void applyCoinMode() {
        counters.tipsText.setVisibility(View.GONE);
    }
}
