package com.torraria.video.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
    private final TextView questionTitleText, levelText, totalCountText;
    private final TextView tipsText, progressText, progressAllText;
    private final ProgressBar progressBar;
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
        questionTitleText = rootView.findViewById(R.id.tv_question_title);
        totalCountText = rootView.findViewById(R.id.tv_music_level);
        levelText = rootView.findViewById(R.id.tv_total_music);
        tipsText = rootView.findViewById(R.id.tv_guess_tips);
        progressBar = rootView.findViewById(R.id.progress_bar_cg);
        progressText = rootView.findViewById(R.id.tv_progress);
        progressAllText = rootView.findViewById(R.id.tv_progress_all);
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
        questionTitleText.setText(String.format(context.getResources().getString(R.string.question_name),
                "" + data.getSubject_info().getQuestion()));
        totalCountText.setText("" + data.getTotal_game_count());
        levelText.setText("" + data.getGame_level());
        int progress;
        if (data.getCan_luck() == 1) {
            tipsText.setText(context.getResources().getString(R.string.tips_song_2));
            progress = data.getCan_luck_level();
        } else {
            tipsText.setText(String.format(context.getResources().getString(R.string.tips_song), "" + data.getNext_extract(), "提现"));
            progress = data.getGame_level();
        }
        progressAllText.setText("/" + data.getNext_luck_level());
        progressText.setText("" + progress);
        progressBar.setMax(data.getNext_luck_level());
        progressBar.setProgress(progress);
    }

    public void hideBackButton() {
        backButton.setVisibility(GONE);
    }

    public void hideGuide() {
        guideView.setVisibility(GONE);
    }
}
