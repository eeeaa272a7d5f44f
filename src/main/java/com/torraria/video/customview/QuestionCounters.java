/*
 * Holds the text and progress views of one quiz header and fills them from a question's DataBean,
 * so PictureHeaderView and VideoFullView bind the same way. The constructor looks up seven ids in
 * the given root, so the layout it came from needs each of them before bind runs.
 */
package com.torraria.video.customview;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannevel.box.R;
import com.torraria.video.home.answer.entity.QuestionEntity;

/** The question title, level counters and reward progress that the quiz headers share. */
class QuestionCounters {

    /**
     * Package-private so the headers can hide single views, such as tipsText, without going
     * through bind.
     */
    final TextView questionTitleText, levelText, totalCountText;
    final TextView tipsText, progressText, progressAllText;
    final ProgressBar progressBar;

    QuestionCounters(View rootView) {
        questionTitleText = rootView.findViewById(R.id.tv_question_title);
        totalCountText = rootView.findViewById(R.id.tv_music_level);
        levelText = rootView.findViewById(R.id.tv_total_music);
        tipsText = rootView.findViewById(R.id.tv_guess_tips);
        progressBar = rootView.findViewById(R.id.progress_bar_cg);
        progressText = rootView.findViewById(R.id.tv_progress);
        progressAllText = rootView.findViewById(R.id.tv_progress_all);
    }

    /** With can_luck 1 the progress counts can_luck_level, else game_level. */
    void bind(Context context, QuestionEntity.DataBean data) {
        // question_name is a format string whose one placeholder takes the question text.
        questionTitleText.setText(String.format(context.getResources().getString(R.string.question_name),
                "" + data.getSubject_info().getQuestion()));
        totalCountText.setText("" + data.getTotal_game_count());
        levelText.setText("" + data.getGame_level());
        // Both branches set progress and the tips text. For example, can_luck 1 with
        // can_luck_level 3 and next_luck_level 5 gives text "3", "/5" and a bar at 3 of 5;
        // can_luck 0 with game_level 7 shows 7 instead.
        int progress;
        if (data.getCan_luck() == 1) {
            tipsText.setText(context.getResources().getString(R.string.tips_song_2));
            progress = data.getCan_luck_level();
        } else {
            // tips_song takes two arguments: next_extract and the word for withdrawal.
            tipsText.setText(String.format(context.getResources().getString(R.string.tips_song), "" + data.getNext_extract(), "提现"));
            progress = data.getGame_level();
        }
        progressAllText.setText("/" + data.getNext_luck_level());
        progressText.setText("" + progress);
        // The max is set before the progress because ProgressBar clamps progress to the current
        // max, so a value above the old max would be cut.
        progressBar.setMax(data.getNext_luck_level());
        progressBar.setProgress(progress);
    }
}
