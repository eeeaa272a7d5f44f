package com.torraria.video.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lannevel.box.R;
import com.torraria.video.home.answer.entity.QuestionEntity;
import com.torraria.video.home.video.VideoFullPlayer;

/**
 * Header of the food-guess quiz (modelled on VideoHeaderView): the question's video across the
 * screen width, a back button, a guide mark, the level counters, the reward progress and the
 * question title. The fragment starts the video itself.
 */
public class VideoFullView extends LinearLayout {

    public VideoFullPlayer videoPlayer;
    private final QuestionCounters counters;
    private final View backButton, guideView;

    public VideoFullView(Context context) {
        this(context, null);
    }

    public VideoFullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        View rootView = LayoutInflater.from(context).inflate(R.layout.video_full_view, this);
        videoPlayer = rootView.findViewById(R.id.video_player);
        backButton = rootView.findViewById(R.id.tv_back);
        guideView = rootView.findViewById(R.id.iv_guide);
        counters = new QuestionCounters(rootView);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof android.app.Activity) {
                    ((android.app.Activity) getContext()).onBackPressed();
                }
            }
        });
        // 16:9 video across the screen width
        int width = context.getResources().getDisplayMetrics().widthPixels;
        videoPlayer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * 9 / 16));
    }

    /** Binds one question: its cover, title, counters and the progress toward the next reward. */
    public void bindQuestion(Context context, QuestionEntity question) {
        QuestionEntity.DataBean data = question.getData();
        videoPlayer.setImgUrl(data.getSubject_info().getCover_url());
        counters.bind(context, data);
    }

    public void hideBackButton() {
        backButton.setVisibility(GONE);
    }

    public void hideGuide() {
        guideView.setVisibility(GONE);
    }
}
