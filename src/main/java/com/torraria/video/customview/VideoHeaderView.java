/*
 * Builds the header of the answer screen by inflating answer_header_video into itself, sizing the
 * player, question image and surrounding blocks from the screen width, and then, on each
 * bindQuestion call, filling in one question as either an image or an auto-starting video with a
 * highlighted title, level counts and a reward progress bar. The child view fields are looked up
 * during construction, so bindQuestion and the hide methods depend on initViews having run. The
 * hide methods only change visibility; a later bindQuestion sets the red icon and animation again
 * but leaves the tips and title text hidden.
 */
package com.torraria.video.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.airbnb.lottie.LottieAnimationView;
import com.appbox.baseutils.ImageLoader;
import com.appbox.baseutils.Logger;
import com.appbox.baseutils.NetworkUtils;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.config.AppConfig;
import com.lannevel.box.misc.DensityUtil;
import com.lannevel.box.misc.SpanUtils;
import com.lannevel.box.stats.EventTracker;
import com.torraria.video.home.answer.entity.QuestionEntity;
import com.torraria.video.home.task.TaskClickHandler;
import com.torraria.video.home.video.AnswerVideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Several child views are public fields, so callers can change them directly besides going through
 * bindQuestion.
 */
public class VideoHeaderView extends LinearLayout {

    /**
     * Kept for the window service and resources that adjustLayoutSizes reads.
     */
    private Context context;
    public RelativeLayout answerHeadLayout, videoLayout, questionLayout;
    public TextView questionTitleText, levelText, totalCountText;
    public RelativeLayout progressLayout;
    public TextView tipsText;
    public TextView progressText;
    public TextView progressAllText;
    private ProgressBar progressBar;
    public AnswerVideoPlayer smallVideoPlayer;
    private ImageView questionImage;
    private ImageView redIcon;
    private LottieAnimationView redAnimation;
    private View hideBgView;
    private ImageView videoBgImage;

    public VideoHeaderView(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor passes null attributes here, so both paths inflate and size the
     * children at once.
     */
    public VideoHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {

        // With this view as the root, the layout's children are attached to this LinearLayout, so
        // every findViewById below searches this view itself.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.answer_header_video, this);

        totalCountText = rootView.findViewById(R.id.tv_music_level);
        answerHeadLayout = rootView.findViewById(R.id.layout_answer_head);
        videoBgImage = rootView.findViewById(R.id.video_img_bg);
        videoLayout = rootView.findViewById(R.id.layout_video);
        questionLayout = rootView.findViewById(R.id.question_view);
        questionTitleText = rootView.findViewById(R.id.tv_question_title);
        levelText = rootView.findViewById(R.id.tv_total_music);
        progressLayout = rootView.findViewById(R.id.layout_progress_answer);
        tipsText = rootView.findViewById(R.id.tv_guess_tips);
        progressBar = rootView.findViewById(R.id.progress_bar_cg);
        progressText = rootView.findViewById(R.id.tv_progress);
        progressAllText = rootView.findViewById(R.id.tv_progress_all);
        smallVideoPlayer = rootView.findViewById(R.id.small_video);
        questionImage = rootView.findViewById(R.id.question_img);
        hideBgView = rootView.findViewById(R.id.hide_bg);
        redIcon = rootView.findViewById(R.id.red_cg_icon);
        redAnimation = rootView.findViewById(R.id.red_cg_anim);

        adjustLayoutSizes();
    }

    /**
     * Sizes are derived from the full screen width. Example at density 3 on a 1080 px wide screen:
     * 27 dp is 81 px, so the video is (1080 - 162) * 9 / 16 + 7 = 516 + 7 = 523 px tall in integer
     * arithmetic. The head layout is then 381 + 523 = 904 px and the video block 171 + 904 = 1075
     * px.
     */
    private void adjustLayoutSizes() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        Resources r = context.getResources();
        float px27 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, r.getDisplayMetrics());
        int videoMargin = (int) px27;
        // 16:9 video height for the screen width minus the side margins
        int currentVideoHeight = (width - videoMargin * 2) * 9 / 16 + 7;
        // One params object is shared by the player, the cover view and the question image, so all
        // three stack at the same size; the 20 top margin is raw pixels, unlike the dp values.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, currentVideoHeight);
        lp.topMargin = 20;
        smallVideoPlayer.setLayoutParams(lp);
        hideBgView.setLayoutParams(lp);
        questionImage.setLayoutParams(lp);

        float px127 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 127, r.getDisplayMetrics());
        float px57 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57, r.getDisplayMetrics());
        // The head block is the video height plus 127 dp and is kept above question_view through
        // the ABOVE rule.
        RelativeLayout.LayoutParams lpr = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) px127 + currentVideoHeight);
        lpr.addRule(RelativeLayout.ABOVE, R.id.question_view);
        answerHeadLayout.setLayoutParams(lpr);

        // The outer video block adds another 57 dp on top of the head block's height; its 30 side
        // margins are raw pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) px57 + (currentVideoHeight + (int) px127));
        layoutParams.leftMargin = 30;
        layoutParams.rightMargin = 30;
        videoLayout.setLayoutParams(layoutParams);
    }

    /**
     * Expects a question whose data and subject_info are present; only the image check guards
     * against a null question.
     */
    public void bindQuestion(Context context, QuestionEntity question) {

        String mQuestionFrontStr = "";
        String questionText;

        // The style versions s1 and s2 share the second background; every other value gets the
        // default one.
        if (AppConfig.styleVersion.equals("s1") || AppConfig.styleVersion.equals("s2")) {
            questionLayout.setBackgroundResource(R.drawable.question_bg2);

        } else {
            questionLayout.setBackgroundResource(R.drawable.question_bg);
        }
        // An "image" content type shows the picture and the plain question text; any other type is
        // treated as video.
        if (question != null && question.getData().getSubject_info().getContent_type().equals("image")) {
            smallVideoPlayer.setVisibility(View.GONE);
            questionImage.setVisibility(View.VISIBLE);
            ImageLoader.load(questionImage, question.getData().getSubject_info().getPlay_url());
            questionText = question.getData().getSubject_info().getQuestion();
        } else {
            smallVideoPlayer.setVisibility(View.VISIBLE);
            questionImage.setVisibility(View.GONE);

            // The play URL is passed through the application's proxy, and the cover is set before
            // setUp so the player has it while the video loads.
            String url = BaseApplication.getProxy().getProxyUrl(question.getData().getSubject_info().getPlay_url());
            smallVideoPlayer.setImgUrl(question.getData().getSubject_info().getCover_url());
            smallVideoPlayer.setUp(url, JZVideoPlayer.SCREEN_WINDOW_NORMAL);
            Logger.log("devuser", "setUp playUrl:" + url);

            // The Wi-Fi prompt appears only off Wi-Fi and while the player's shared flag says it
            // hasn't been shown yet; startVideo is called either way.
            if (!NetworkUtils.isWifiConnected(getContext()) && !JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED) {
                smallVideoPlayer.showWifiDialog();
            }
            smallVideoPlayer.startVideo();

            // The raw question text is kept so the span below can find and colour it inside the
            // formatted title; in the image branch it stays empty.
            mQuestionFrontStr = question.getData().getSubject_info().getQuestion();
            if (!AppConfig.styleVersion.equals("s2")) {
                // Style s2 uses a different title template; both insert the same question text.
                questionText = String.format(context.getResources().getString(R.string.question_name), "" + question.getData().getSubject_info().getQuestion());
            } else {
                questionText = String.format(context.getResources().getString(R.string.question_name_two), "" + question.getData().getSubject_info().getQuestion());
            }
        }

        // The numbers are turned into strings so setText does not read an int as a string resource
        // id.
        totalCountText.setText("" + question.getData().getTotal_game_count());
        levelText.setText("" + question.getData().getGame_level());

        // The raw question is drawn at 20 dp in the highlight colour inside the formatted title;
        // if building the spans throws, the title falls back to plain unstyled text.
        try {
            List<SpanUtils.ColorSpanItem> colorSpanItems = new ArrayList<>();
            colorSpanItems.add(new SpanUtils.ColorSpanItem("" + mQuestionFrontStr, DensityUtil.dp2px(context, 20.f), Color.parseColor("#FFD11A"), true));
            questionTitleText.setText(SpanUtils.buildColorSpans(context, questionText, colorSpanItems));
        } catch (Exception e) {
            questionTitleText.setText(questionText);
        }

        // When can_luck is 1 the animated red icon replaces the static one, and the bar counts
        // can_luck_level towards next_luck_level; otherwise it counts game_level towards the same
        // target.
        if (question.getData().getCan_luck() == 1) {
            redAnimation.setVisibility(View.VISIBLE);
            redIcon.setVisibility(View.GONE);
            // Tapping the animation records a tracking event and posts the key of the "my" tab.
            redAnimation.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.track("u_click_home_chou_jiang", null);
                    TaskClickHandler.postKeyEvent("key_my_page");
                }
            });

            progressAllText.setText("/" + question.getData().getNext_luck_level());
            progressText.setText("" + question.getData().getCan_luck_level());
            tipsText.setText(getResources().getString(R.string.tips_song_2));

            // The maximum is set before the progress so the new value is not clipped by the old
            // maximum; for example, can_luck_level 3 and next_luck_level 5 show "3", "/5" and a
            // bar at 3 of 5.
            progressBar.setMax(question.getData().getNext_luck_level());
            progressBar.setProgress(question.getData().getCan_luck_level());

        } else {
            redAnimation.setVisibility(View.GONE);
            redIcon.setVisibility(View.VISIBLE);
            // The tips text is built before the try, so even if setting the progress values
            // throws, the catch can still show it.
            String tips = String.format(getResources().getString(R.string.tips_song), "" + question.getData().getNext_extract(), "提现");
            try {
                tipsText.setText(tips);
                progressAllText.setText("/" + question.getData().getNext_luck_level());
                progressText.setText("" + question.getData().getGame_level());

                progressBar.setMax(question.getData().getNext_luck_level());
                progressBar.setProgress(question.getData().getGame_level());
            } catch (Exception e) {
                tipsText.setText(tips);
            }
        }
    }

    /**
     * Hides the tips and both red views but keeps the question title visible.
     */
    public void hideRewardViews() {
        tipsText.setVisibility(View.GONE);
        redIcon.setVisibility(View.GONE);
        redAnimation.setVisibility(View.GONE);
    }

    /**
     * Same as hideRewardViews, but also hides the question title.
     */
    public void hideAllRewardViews() {
        tipsText.setVisibility(View.GONE);
        questionTitleText.setVisibility(View.GONE);
        redIcon.setVisibility(View.GONE);
        redAnimation.setVisibility(View.GONE);
    }
}
