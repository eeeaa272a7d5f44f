package com.torraria.video.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appbox.baseutils.ImageLoader;
import com.lannevel.box.R;
import com.torraria.video.home.answer.entity.QuestionEntity;

/**
 * Header of the picture quiz (modelled on VideoHeaderView, without the player): the question's
 * picture and title, the level counters and the progress toward the next draw or withdrawal.
 */
public class PictureHeaderView extends LinearLayout {

    private final ImageView questionImage;
    private final TextView questionTitleText, levelText, totalCountText;
    private final TextView tipsText, progressText, progressAllText;
    private final ProgressBar progressBar;

    public PictureHeaderView(Context context) {
        this(context, null);
    }

    public PictureHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        View rootView = LayoutInflater.from(context).inflate(R.layout.picture_header_view, this);
        questionImage = rootView.findViewById(R.id.question_img);
        questionTitleText = rootView.findViewById(R.id.tv_question_title);
        totalCountText = rootView.findViewById(R.id.tv_music_level);
        levelText = rootView.findViewById(R.id.tv_total_music);
        tipsText = rootView.findViewById(R.id.tv_guess_tips);
        progressBar = rootView.findViewById(R.id.progress_bar_cg);
        progressText = rootView.findViewById(R.id.tv_progress);
        progressAllText = rootView.findViewById(R.id.tv_progress_all);
    }

    /** Binds one question: with can_luck 1 the progress counts can_luck_level, else game_level. */
    public void setQuestion(Context context, QuestionEntity question) {
        QuestionEntity.DataBean data = question.getData();
        ImageLoader.load(questionImage, data.getSubject_info().getPlay_url());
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

    /** The quiz is over: only the picture stays. */
    public void showEnd() {
        tipsText.setVisibility(View.GONE);
        questionTitleText.setVisibility(View.GONE);
    }

    /** Coin mode has no withdrawal progress. */
    public void applyCoinMode() {
        tipsText.setVisibility(View.GONE);
    }
}
