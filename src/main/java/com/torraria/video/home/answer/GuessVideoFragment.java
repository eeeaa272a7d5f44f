/*
 * Shows one guessing question at a time: it fetches a question from the server, plays its clip in
 * the header player (or loops background music for non-video questions), builds answer options for
 * a grid, and posts the tapped answer back. The view is built by onCreateView and initViews, and
 * loadData then fills questionEntity and answerModules and binds them to the header and the
 * adapter. updateQuestionView wires taps to submitAnswer, whose result dialog calls back into
 * RewardListener, which calls loadData again for the next question. Visibility and lifecycle
 * callbacks pause, resume or restart the clip by comparing the stored play URLs, and toggle the
 * music and the polling strip.
 */
package com.torraria.video.home.answer;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZMediaManager;

import com.airbnb.lottie.LottieAnimationView;
import com.appbox.baseutils.Logger;
import com.appbox.baseutils.NetworkUtils;
import com.appbox.baseutils.SpUtils;
import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.stats.EventTracker;
import com.lannevel.box.base.BaseFragment;
import com.lannevel.box.config.AppConfig;
import com.lannevel.box.dialog.DialogHelper;
import com.lannevel.box.misc.DensityUtil;
import com.lannevel.box.misc.RepeatGuard;
import com.lannevel.box.misc.VideoPreloader;
import com.torraria.video.ads.AdManager;
import com.torraria.video.cheat.FastClickGuard;
import com.torraria.video.customview.AutoPollRecyclerView;
import com.torraria.video.customview.TitleView;
import com.torraria.video.customview.VideoHeaderView;
import com.torraria.video.home.answer.adapter.AnswerListAdapter;
import com.torraria.video.home.answer.adapter.AutoListAdapter;
import com.torraria.video.home.answer.entity.AnswerEntity;
import com.torraria.video.home.answer.entity.AnswerModule;
import com.torraria.video.home.answer.entity.QuestionEntity;
import com.torraria.video.home.video.AnswerVideoPlayer;
import com.torraria.video.audio.BackgroundMusicPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Registered as an account listener so that a login change refetches the question and an account
 * update redraws the title.
 */
public class GuessVideoFragment extends BaseFragment implements AccountManager.AccountStateListener {
    private View rootView;
    private TitleView titleView;
    private VideoHeaderView videoHeaderView;
    private RecyclerView questionRecycler;
    private AutoPollRecyclerView autoPollRecycler;
    private LinearLayout networkEmptyLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout pairdLayout;
    private TextView pairdCountText;

    private View answerHeadView;

    private TextView endText;
    private LottieAnimationView monkeyAnimation;

    private AnswerListAdapter questionAdapter;
    private List<AnswerModule> answerModules;
    private int retryCount = 0;
    /**
     * True only while the new-user guide dialog posted by showFirstEnterDialog is open; playVideo
     * does nothing while it is set.
     */
    private boolean isDialogShowing = false;

    /**
     * Last successfully parsed question response; null until the first code-1 reply, and most
     * methods return early while it is null.
     */
    private QuestionEntity questionEntity;
    /**
     * Wall-clock time at which the current question was parsed; it is handed to the answer result
     * dialog.
     */
    private long questionStartTime;

    /**
     * Callback passed to every result or exception dialog; the constructor creates it,
     * onCreateView makes a new one and onDestroyView sets it to null.
     */
    private RewardListener rewardCallback;

    /**
     * lastPlayedUrl is written only by playVideo, and currentPlayUrl by playVideo and by loadData
     * for video questions; both hold the raw URL, not the proxied one, and equality between them
     * means the header already holds this clip.
     */
    private String lastPlayedUrl;
    private String savedPlayUrl;
    private String currentPlayUrl;

    private TextView coinText;
    private RelativeLayout containerLayout;
    private ImageView leftQuestionBg, rightQuestionBg;

    /**
     * Set just before the answer request is sent and cleared in both of its callbacks, so a second
     * tap while a submission is in flight is ignored.
     */
    protected AtomicBoolean submitting = new AtomicBoolean(false);
    /**
     * Raw play URL of the most recent video question; while it is still empty, loadData also
     * preloads the current clip.
     */
    private String firstPlayUrl;
    /**
     * 音乐模式：true-音乐模式，false-视频模式
     */
    private boolean isBgMusicMode = false;
    /**
     * 0 or 1, redrawn per question only when no error answer carries wrong_mask 1, so a masked
     * question keeps the previous question's value; 1 reverses the answer order.
     */
    private int randomNum = 0;
    /**
     * Set by the scan in loadData when an error answer has wrong_mask 1, then cleared once that
     * mask has been copied onto the first answer module.
     */
    private boolean hasWrongAnswer = false;

    @Override
    protected String getPageName() {
        return "p_answer";
    }

    /**
     * Creates the callback before any view exists, so dialogs opened before onCreateView still get
     * a non-null listener.
     */
    public GuessVideoFragment() {
        rewardCallback = new RewardListener(this);
    }

    /**
     * Pager visibility hook: it publishes the state in the static
     * AnswerVideoPlayer.isVideoVisible, redraws the status bar and title, toggles the polling
     * strip, music and video. It can run before onCreateView, which is why every view access is
     * null-checked.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.d("GuessVideoFragment", "setUserVisibleHint isVisible " + isVisibleToUser);
        AnswerVideoPlayer.isVideoVisible = isVisibleToUser;
        if (isVisibleToUser && !isPageHidden) {
            updateStatusBar();
            refreshTitle();
        }

        if (autoPollRecycler != null) {
            if (isVisibleToUser) {
                autoPollRecycler.startPolling();
            } else {
                autoPollRecycler.stopPolling();
            }
        }

        // Music runs only when the page is visible and in music mode; every other combination
        // stops it, including a visible page in video mode.
        if (isVisibleToUser && isBgMusicMode) {
            BackgroundMusicPlayer.getInstance().playLooping(getContext(), R.raw.home_bg);
        } else {
            BackgroundMusicPlayer.getInstance().stop();
        }
        // With no root view yet, the video work is left to onCreateView and loadData.
        if (rootView != null) {
            if (isVisibleToUser && !isPageHidden) {
                // Same raw URL as the last played clip means the player is simply resumed; with no
                // question loaded a fresh fetch starts; otherwise the current question's clip is
                // set up from scratch, for example right after loadData has moved currentPlayUrl
                // to a new clip while lastPlayedUrl still holds the old one.
                if (!TextUtils.isEmpty(currentPlayUrl) && currentPlayUrl.equals(lastPlayedUrl)) {
                    resumeVideo();
                } else {
                    if (questionEntity == null) {
                        loadData("", "");
                    } else {
                        playVideo();
                    }
                }
            } else {
                pauseVideo();
            }
        }
    }

    /**
     * Switches between the content layout and the no-network layout; while the latter shows,
     * tapping it retries a plain first-load fetch with empty arguments.
     */
    private void showNetworkEmpty(boolean isShowEmpty) {
        if (isShowEmpty) {
            contentLayout.setVisibility(View.GONE);
            networkEmptyLayout.setVisibility(View.VISIBLE);
            // Setting the listener on every call replaces the previous one, so repeated failures
            // never stack retries.
            networkEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData("", "");
                }
            });
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            networkEmptyLayout.setVisibility(View.GONE);
        }
    }

    private void refreshTitle() {
        if (titleView != null) {
            titleView.refreshTitle();
        }
    }

    /**
     * Loads the current question's clip into the header player, hands the player a proxied URL and
     * starts it unless the shared media manager is already playing. It stops quietly when the page
     * is hidden, the guide dialog is open, or any link from the header to the subject info is
     * null.
     */
    private void playVideo() {
        if (!getUserVisibleHint() || isDialogShowing) {
            return;
        }
        if (videoHeaderView == null || videoHeaderView.smallVideoPlayer == null || questionEntity == null
                || questionEntity.getData() == null || questionEntity.getData().getSubject_info() == null) {
            return;
        }

        // A null play URL leaves the player and both URL fields untouched.
        if (questionEntity.getData().getSubject_info().getPlay_url() != null) {
            videoHeaderView.smallVideoPlayer.setUp(BaseApplication.getProxy().getProxyUrl(questionEntity.getData().getSubject_info().getPlay_url()), JZVideoPlayer.SCREEN_WINDOW_NORMAL);
            // The Wi-Fi warning is offered only on a non-Wi-Fi connection and only until the
            // player library's static flag records that it has been shown.
            if (!NetworkUtils.isWifi(getContext()) && !JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED) {
                videoHeaderView.smallVideoPlayer.showWifiDialog();
            }
            // A failure to start playback is swallowed; the URL fields below are still updated, so
            // later visibility changes will try to resume rather than restart.
            try {
                if (!JZMediaManager.isPlaying()) {
                    videoHeaderView.smallVideoPlayer.startVideo();
                }
            } catch (Exception e) {
            }
            // The raw URL is stored, while the player got the proxied one; the comparisons in
            // setUserVisibleHint and onResume work on raw URLs.
            lastPlayedUrl = questionEntity.getData().getSubject_info().getPlay_url();
            currentPlayUrl = questionEntity.getData().getSubject_info().getPlay_url();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Made again with the view: onDestroyView drops it.
        rewardCallback = new RewardListener(this);
        rootView = inflater.inflate(R.layout.fragment_guess_video, container, false);
        initViews();

        loadData("", "");
        AccountManager.getInstance().addListener(this);
        showFirstEnterDialog();
        Logger.d("setUserVisibleHint",">>onCreateView ");
        return rootView;
    }

    /**
     * The stored flag defaults to true, so the guide appears on the first entry with no saved
     * value. The flag is written false before the dialog opens, so leaving early never shows it
     * twice; when reviewMode is 1 nothing is written and the guide stays pending.
     */
    private void showFirstEnterDialog() {
        if (SpUtils.getBoolean("file_user_data", "is_first_enter_home", true)) {
            if (AppConfig.reviewMode != 1) {
                SpUtils.putBoolean("file_user_data", "is_first_enter_home", false);
                // Posting to the decor view runs the dialog after the current layout pass, once
                // the activity window can host it.
                getActivity().getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        isDialogShowing = true;
                        DialogHelper.showNewUserGuideDialog(getActivity(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Dismissing only clears the flag; the clip is started again by a
                                // later playVideo call, not here.
                                isDialogShowing = false;
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Looks up every view, gives the polling strip a horizontal list and the answers a vertical
     * grid, sets top margins and backgrounds by app variant, and hides reward views when
     * reviewMode is 1.
     */
    private void initViews() {
        videoHeaderView = rootView.findViewById(R.id.video_header_view);

        leftQuestionBg = rootView.findViewById(R.id.left_question_bg);
        rightQuestionBg = rootView.findViewById(R.id.right_question_bg);

        autoPollRecycler = rootView.findViewById(R.id.recyclerview);
        autoPollRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        autoPollRecycler.setAdapter(new AutoListAdapter(getContext()));

        answerHeadView = rootView.findViewById(R.id.layout_answer_head);
        networkEmptyLayout = rootView.findViewById(R.id.layout_net_empty);
        contentLayout = rootView.findViewById(R.id.layout_content);
        endText = rootView.findViewById(R.id.tv_end_text);
        monkeyAnimation = rootView.findViewById(R.id.lottie_monkey);
        questionRecycler = rootView.findViewById(R.id.recycler_question);
        coinText = rootView.findViewById(R.id.coin_tv_et);
        containerLayout = rootView.findViewById(R.id.layout_container);
        titleView = rootView.findViewById(R.id.title_view);
        pairdLayout = rootView.findViewById(R.id.layout_paird_bg);
        pairdCountText = rootView.findViewById(R.id.tv_paird_count);
        answerModules = new ArrayList<>();
        questionAdapter = new AnswerListAdapter(getActivity());
        // Column count of the answer grid is chosen by the variant check.
        GridLayoutManager gridLayoutManager;
        if (Objects.equals(AppConfig.variant, "") && "com.guess.video".equals("com.suppose.gourmet")) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        } else {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        }
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        questionRecycler.setLayoutManager(gridLayoutManager);
        questionRecycler.setAdapter(questionAdapter);

        // Margins are converted from dp to pixels; each cast is applied only when the view sits in
        // a RelativeLayout, otherwise the layout file's margin stays.
        if (Objects.equals(AppConfig.variant, "") && "com.guess.video".equals("com.suppose.gourmet")) {
            ViewGroup.LayoutParams params = questionRecycler.getLayoutParams();
            if (params instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) params).topMargin = DensityUtil.dp2px(getContext(), 35);
            }

            ViewGroup.LayoutParams leftParams = leftQuestionBg.getLayoutParams();
            ViewGroup.LayoutParams rightParams = rightQuestionBg.getLayoutParams();
            if (leftParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) leftParams).topMargin = DensityUtil.dp2px(getContext(), 32);
            }
            if (rightParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) rightParams).topMargin = DensityUtil.dp2px(getContext(), 32);
            }
        } else {
            ViewGroup.LayoutParams params = questionRecycler.getLayoutParams();
            if (params instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) params).topMargin = DensityUtil.dp2px(getContext(), 0);
            }
            if (Objects.equals(AppConfig.variant, "") && "com.guess.video".equals("com.suppose.gourmet")) {
                ViewGroup.LayoutParams leftParams = leftQuestionBg.getLayoutParams();
                ViewGroup.LayoutParams rightParams = rightQuestionBg.getLayoutParams();
                if (leftParams instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) leftParams).topMargin = DensityUtil.dp2px(getContext(), 25);
                }
                if (rightParams instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) rightParams).topMargin = DensityUtil.dp2px(getContext(), 25);
                }
            } else {
                ViewGroup.LayoutParams leftParams = leftQuestionBg.getLayoutParams();
                ViewGroup.LayoutParams rightParams = rightQuestionBg.getLayoutParams();
                if (leftParams instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) leftParams).topMargin = DensityUtil.dp2px(getContext(), 1);
                }
                if (rightParams instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) rightParams).topMargin = DensityUtil.dp2px(getContext(), 1);
                }
            }

        }

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        applyAnswerPageMode();

        // Picks the background drawables of the two question images according to
        // AppConfig.layoutVariant.
        if (!AppConfig.layoutVariant.equals("" ) && !AppConfig.layoutVariant.equals("")) {
            leftQuestionBg.setBackgroundResource(R.drawable.left_question_bg);
            rightQuestionBg.setBackgroundResource(R.drawable.right_question_bg);
        } else {
            leftQuestionBg.setBackgroundResource(R.drawable.left_question_bg2);
            rightQuestionBg.setBackgroundResource(R.drawable.right_question_bg2);
        }
    }

    /**
     * Loads the slide-in-from-right layout animation, forces a full rebind with
     * notifyDataSetChanged so fresh children exist, then schedules the animation for the next
     * layout. requireNonNull throws if the recycler has no adapter; initViews sets one before this
     * can run.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.layout_animation_from_right);
        recyclerView.setLayoutAnimation(controller);
        Objects.requireNonNull(recyclerView.getAdapter()).notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * isRelive and questionId go straight into the request: empty strings on first load and on
     * account changes, "0" and "0" after retry, reward or dismiss, and "1" with the current id
     * from onNext. Without a network only the empty view is shown and the old player is left as it
     * is.
     */
    private void loadData(String isRelive, String questionId) {
        Logger.d("setUserVisibleHint",">>loadData ");
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showNetworkEmpty(true);
            return;
        }
        // The old clip is released before the request, so it stops even when the request then
        // fails.
        releaseVideoPlayer();
        RetrofitHttpManager.post("http://api.example/game/get_question")
                .params("is_relive", isRelive)
                .params("question_id", questionId)
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object json) {
                        final String response = (String) json;
                        Logger.d("GuessVideoFragment", "question=" + response);
                        try {
                            JSONObject result = new JSONObject(response);
                            // Code 1 rebuilds the question, -404 hides the header and asks for the
                            // end text, and any other code only shows the server message; an
                            // exception anywhere in the rebuild, such as a null data block or an
                            // empty error answer list, ends in the no-network view.
                            if (result.optInt("code") == 1) {
                                showNetworkEmpty(false);
                                questionEntity = GsonUtils.getGson().fromJson(response, QuestionEntity.class);
                                questionStartTime = System.currentTimeMillis();
                                HashMap<String, String> map = new HashMap<>();
                                map.put("musicId", questionEntity.getData().getMusic_id());
                                EventTracker.track("b_answer_show", map);

                                // The subject's content type decides between video mode, with
                                // preloading and URL tracking, and music mode with the looping
                                // track.
                                if (questionEntity.getData().getSubject_info().getContent_type().equals("")) {
                                    isBgMusicMode = false;
                                    String firstPlayUrl = "";
                                    String secondPlayUrl = "";

                                    if (questionEntity.getData() != null && questionEntity.getData().getSubject_info() != null) {
                                        firstPlayUrl = questionEntity.getData().getSubject_info().getPlay_url();
                                    }

                                    if (questionEntity.getData() != null && questionEntity.getData().getNext_subject_info() != null) {
                                        // The next question's clip is preloaded so it is cached
                                        // before that question is fetched.
                                        secondPlayUrl = BaseApplication.getProxy().getProxyUrl(questionEntity.getData().getNext_subject_info().getPlay_url());
                                    }

                                    VideoPreloader.getInstance().preload(BaseApplication.getProxy().getProxyUrl(secondPlayUrl));

                                    // The current clip is preloaded only while the field is still
                                    // empty, that is for the first video question this fragment
                                    // instance loads.
                                    if (TextUtils.isEmpty(GuessVideoFragment.this.firstPlayUrl)) {
                                        VideoPreloader.getInstance().preload(BaseApplication.getProxy().getProxyUrl(firstPlayUrl));
                                    }
                                    GuessVideoFragment.this.firstPlayUrl = firstPlayUrl;
                                    // Only currentPlayUrl moves here; lastPlayedUrl still holds
                                    // the old clip, so the next visibility check sees a mismatch
                                    // and calls playVideo instead of resuming.
                                    currentPlayUrl = firstPlayUrl;
                                } else {
                                    isBgMusicMode = true;
                                    // Checking isPlaying first keeps a track that is already
                                    // looping from restarting on every new question.
                                    if (!BackgroundMusicPlayer.getInstance().loopPlayer.isPlaying()) {
                                        BackgroundMusicPlayer.getInstance().playLooping(getContext(), R.raw.home_bg);
                                    }
                                }

                                // The list is reused across questions, so it is emptied before the
                                // options are rebuilt.
                                if (answerModules.size() > 0) {
                                    answerModules.clear();
                                }

                                // Under this layout variant the scan stops at the first error
                                // answer whose wrong_mask is 1.
                                if (AppConfig.layoutVariant.equals("")){
                                    for (int i = 0; i < questionEntity.getData().getSubject_info().getError_answer().size(); i++) {
                                        if (questionEntity.getData().getSubject_info().getError_answer().get(i).getWrong_mask() == 1) {
                                            hasWrongAnswer = true;
                                            break;
                                        }
                                    }
                                }

                                // Example: the previous question drew 1 and this one has a masked
                                // error answer, so no new draw happens and the options are
                                // reversed again.
                                if (!hasWrongAnswer){
                                    randomNum = new Random().nextInt(2);
                                }
                                Logger.d("bobge","randomNum:"+randomNum);


                                // Under the first variant only index 0 is turned into a module,
                                // and a pending mask is moved onto it and cleared, so at most one
                                // module ends with wrong_mask 1; the final branch copies every
                                // error answer unchanged.
                                for (int i = 0; i < questionEntity.getData().getSubject_info().getError_answer().size(); i++) {
                                    if (AppConfig.layoutVariant.equals("")){
                                        if (i > 0){
                                            break;
                                        }
                                        AnswerModule module = new AnswerModule();
                                        module.setAnswer_id(questionEntity.getData().getSubject_info().getError_answer().get(i).getAnswer_id());
                                        module.setWrong_mask(questionEntity.getData().getSubject_info().getError_answer().get(i).getWrong_mask());
                                        if (randomNum == 0){
                                            module.setAnswer_name("");
                                            if (hasWrongAnswer) {
                                                module.setWrong_mask(1);
                                                hasWrongAnswer = false;
                                            }else{
                                                module.setWrong_mask(0);
                                            }
                                        }else{
                                            module.setAnswer_name("");
                                            if (hasWrongAnswer) {
                                                module.setWrong_mask(1);
                                                hasWrongAnswer = false;
                                            }else{
                                                module.setWrong_mask(0);
                                            }
                                        }
                                        // Every error answer module gets wrong_status 1.
                                        module.setWrong_status(1);
                                        answerModules.add(module);
                                    }else if (AppConfig.layoutVariant.equals("")) {
                                        if (i > 0){
                                            break;
                                        }
                                        AnswerModule module = new AnswerModule();
                                        module.setAnswer_id(questionEntity.getData().getSubject_info().getError_answer().get(i).getAnswer_id());
                                        module.setAnswer_name(questionEntity.getData().getSubject_info().getError_answer().get(i).getAnswer_name());
                                        module.setWrong_status(1);
                                        module.setWrong_mask(questionEntity.getData().getSubject_info().getError_answer().get(i).getWrong_mask());
                                        answerModules.add(module);
                                    }else{
                                        AnswerModule module = new AnswerModule();
                                        module.setAnswer_id(questionEntity.getData().getSubject_info().getError_answer().get(i).getAnswer_id());
                                        module.setAnswer_name(questionEntity.getData().getSubject_info().getError_answer().get(i).getAnswer_name());
                                        module.setWrong_status(1);
                                        module.setWrong_mask(questionEntity.getData().getSubject_info().getError_answer().get(i).getWrong_mask());
                                        answerModules.add(module);
                                    }


                                }
                                // The correct option uses the subject's own id as its answer id.
                                AnswerModule module = new AnswerModule();
                                module.setAnswer_id(questionEntity.getData().getSubject_info().get_id());
                                // Under this variant the question text is rewritten: subject name
                                // when randomNum is 0, the first error answer's name when it is 1;
                                // get(0) throws on an empty error list and lands in the catch.
                                if (AppConfig.layoutVariant.equals("") ){
                                    module.setWrong_mask(0);
                                    if (randomNum == 0){
                                        questionEntity.getData().getSubject_info().setQuestion(questionEntity.getData().getSubject_info().getSubject_name());
                                        module.setAnswer_name("");
                                    }else{
                                        questionEntity.getData().getSubject_info().setQuestion(questionEntity.getData().getSubject_info().getError_answer().get(0).getAnswer_name());
                                        module.setAnswer_name("");
                                    }
                                }else{
                                    module.setAnswer_name(questionEntity.getData().getSubject_info().getSubject_name());
                                }
                                // A subject score of exactly 4 gives the correct option
                                // wrong_status 1 as well; any other score gives 0.
                                if (questionEntity.getData().getSubject_info().getScore() == 4) {
                                    module.setWrong_status(1);
                                } else {
                                    module.setWrong_status(0);
                                }
                                answerModules.add(module);
                                // Example: with one error module and the correct module the list
                                // is [error, correct]; randomNum 1 turns it into [correct, error].
                                if (randomNum == 1){
                                    Collections.reverse(answerModules);
                                }
                                // Other layout variants get a random order instead, on top of any
                                // reversal.
                                if (!AppConfig.layoutVariant.equals("")){
                                    Collections.shuffle(answerModules);
                                }



                                videoHeaderView.setVisibility(View.VISIBLE);
                                videoHeaderView.bindQuestion(getActivity(), questionEntity);


                                // The adapter gets the rebuilt list before updateQuestionView
                                // animates it and hooks up taps.
                                questionAdapter.updateData(answerModules);
                                updateQuestionView();
                                AccountManager.getInstance().addListener(GuessVideoFragment.this);
                                showNoviceExtract();
                                // Runs again after binding so that when reviewMode is 1 the reward
                                // and progress views stay hidden after each new question.
                                applyAnswerPageMode();

                                updateWinStreak();
                            } else if (result.optInt("code")==-404){
                                // -404 leads to the end-text fetch; updateQuestionView then swaps
                                // the grid for that text.
                                videoHeaderView.setVisibility(View.GONE);
                                loadBehaviorConfig();
                            }else {
                                Toast.makeText(BaseApplication.getContext(), TextUtils.isEmpty(result.optString("message")) ? "" : result.optString("message"), Toast.LENGTH_SHORT).show();

                            }

                        } catch (Exception e){
                            Logger.e("GuessVideoFragment",e);
                            Logger.d("GuessVideoFragment", "onError =e " + e);
                            showNetworkEmpty(true);
                        }


                    }

                    @Override
                    public void onError(ApiException e) {
                        Logger.e(e);
                        Logger.d("GuessVideoFragment", "onError question=e " + e);
                        showNetworkEmpty(true);
                    }
                });
    }
    /**
     * Shows the streak badge and its info dialog; nothing is done when reviewMode is 1. The badge
     * text is rewritten only when total_game_count differs from the last value seen, which starts
     * at 0.
     */
    public void updateWinStreak() {
        if (AppConfig.reviewMode == 1) {
            return;
        }
        if (AppConfig.pairedVariant.equals("")  || AppConfig.pairedVariant.equals("")) {
            pairdCountText.setVisibility(View.VISIBLE);
            pairdCountText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            if (TextUtils.isEmpty(questionEntity.getData().getContinuous_win())) {
                pairdCountText.setText("");
            } else {
                // Example: total counts 5 then 5 leave the second reply's streak unwritten; a
                // first reply with a total of 0 also leaves the text as it was.
                if (lastTotalGameCount != questionEntity.getData().getTotal_game_count()) {
                    pairdCountText.setText("" + questionEntity.getData().getContinuous_win());
                    lastTotalGameCount = questionEntity.getData().getTotal_game_count();
                } else {
                    lastTotalGameCount = questionEntity.getData().getTotal_game_count();
                }
            }

            pairdLayout.setVisibility(View.VISIBLE);
            // Taps closer together than 1000 ms to the previous accepted one are dropped, timed
            // with lastClickTime.
            pairdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClickTime >= 1000) {
                        lastClickTime = System.currentTimeMillis();
                        if(AppConfig.pairedVariant.equals("")) {
                            DialogHelper.showPairedInfoDialog(getActivity());
                        }else{
                            DialogHelper.showPairedInfoS2Dialog(getActivity());
                        }
                    }
                }
            });
        } else {
            pairdCountText.setVisibility(View.GONE);
            pairdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both fields live for the fragment's lifetime and are shared by every updateWinStreak call
     * and its click listener.
     */
    private long lastClickTime = 0;
    private int lastTotalGameCount = 0;

    /**
     * Requested only after the question endpoint answers -404. On code 1 the end text goes into
     * the static AppConfig.endText, so it also affects later updateQuestionView calls; request
     * errors and parse failures, including a null data object, are ignored.
     */
    private void loadBehaviorConfig(){
        RetrofitHttpManager.post("http://api.example/behaviors/config")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object json) {
                        handleBehaviorConfig((String) json);
                    }

                    @Override
                    public void onError(ApiException e) {

                    }

                    void handleBehaviorConfig(String json) {
                        try {
                            JSONObject result = new JSONObject(json);
                            int code = result.optInt("code");
                            JSONObject data = result.optJSONObject("data");
                            if (code == 1) {
                                AppConfig.endText = data.optString("end_text");
                                updateQuestionView();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Opens the withdraw guide whenever a visible page loads a question whose show_novice_extract
     * is 1, so it can appear again on every such reply.
     */
    private void showNoviceExtract() {
        if (!getUserVisibleHint()) {
            return;
        }
        if (questionEntity == null) {
            return;
        }
        if (questionEntity.getData().getShow_novice_extract() == 1) {
            DialogHelper.showNewWithdrawGuideDialog(getActivity());
        }
    }

    /**
     * The clip is paused on every pause, but music is stopped only in music mode, because
     * setUserVisibleHint and onStart already stop it otherwise.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.d("GuessVideoFragment", "onPause ");
        pauseVideo();
        if (isBgMusicMode) {
            BackgroundMusicPlayer.getInstance().stop();
        }
    }

    /**
     * Music restarts only when the page is in music mode, visible and the track is not already
     * playing; whenever the first two do not both hold it is stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        Logger.d("GuessVideoFragment", "onStart " + "isVisible() " + isVisible() + " getUserVisibleHint " + getUserVisibleHint());
        if (isBgMusicMode && getUserVisibleHint() && !BackgroundMusicPlayer.getInstance().loopPlayer.isPlaying()) {
            BackgroundMusicPlayer.getInstance().playLooping(getContext(), R.raw.home_bg);
        } else if (!(isBgMusicMode && getUserVisibleHint())) {
            BackgroundMusicPlayer.getInstance().stop();
        }
    }

    /**
     * Stops the polling strip, releases the shared media manager if a header player existed, and
     * releases the music player singleton for good.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("GuessVideoFragment", "onDestroy ");
        if (autoPollRecycler != null) {
            autoPollRecycler.stopPolling();
        }
        if (videoHeaderView != null && videoHeaderView.smallVideoPlayer != null) {
            JZMediaManager.instance().releaseMediaPlayer();
        }
        BackgroundMusicPlayer.getInstance().release();
    }


    /**
     * Releases the media manager singleton, which ends whatever clip it holds, not only this
     * header's.
     */
    private void releaseVideoPlayer() {
        if (videoHeaderView != null && videoHeaderView.smallVideoPlayer != null) {
            JZMediaManager.instance().releaseMediaPlayer();
        }
    }

    /**
     * While the player's thumbnail is showing, the shared media player is released rather than
     * paused; otherwise the clip is paused and any exception from that is swallowed.
     */
    private void pauseVideo() {
        if (videoHeaderView != null && videoHeaderView.smallVideoPlayer != null) {
            if (videoHeaderView.smallVideoPlayer.thumbImageView != null && videoHeaderView.smallVideoPlayer.thumbImageView.getVisibility() == View.VISIBLE) {
                JZMediaManager.instance().releaseMediaPlayer();
            } else {
                try {
                    videoHeaderView.smallVideoPlayer.pauseVideo();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Does nothing on a hidden page; exceptions from restarting the clip are swallowed.
     */
    private void resumeVideo() {
        if (!getUserVisibleHint()) {
            return;
        }
        if (videoHeaderView != null && videoHeaderView.smallVideoPlayer != null) {
            try {
                videoHeaderView.smallVideoPlayer.restartVideo();
            } catch (Exception e) {
            }
        }
    }


    /**
     * A non-empty AppConfig.endText wins over any question: it shows that HTML text, hides the
     * grid, the reward views and the answer progress bar, and returns before the null check, so it
     * works with no question loaded.
     */
    private void updateQuestionView() {
        if (!TextUtils.isEmpty(AppConfig.endText)) {
            endText.setVisibility(View.VISIBLE);
            monkeyAnimation.setVisibility(View.GONE);
            endText.setText(Html.fromHtml(AppConfig.endText));
            questionRecycler.setVisibility(View.GONE);
            videoHeaderView.hideAllRewardViews();
            videoHeaderView.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
            return;
        }

        if (questionEntity == null) {
            return;
        }


        runLayoutAnimation(questionRecycler);

        setSubjectTitle();
        // A tap passes the fast-click guard first; a logged-out user gets the login dialog, and a
        // logged-in user sees the monkey animation play while the answer is submitted.
        questionAdapter.setOnItemClickListener(new AnswerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (!FastClickGuard.isFastClick()) {
                    if (!AccountManager.getInstance().isLoggedIn()) {
                        DialogHelper.createWxLoginDialog(getActivity());
                    } else {
                        monkeyAnimation.playAnimation();
                        submitAnswer(position);
                    }
                }
            }
        });
        answerHeadView.setVisibility(View.VISIBLE);

        answerHeadView.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 500);
    }

    /**
     * Hands the subject name to the adapter's showSecondStepGuide; it is skipped until both the
     * adapter and a question exist.
     */
    private void setSubjectTitle() {
        if (questionAdapter == null) {
            return;
        }
        if (questionEntity == null) {
            return;
        }
        questionAdapter.showSecondStepGuide(questionEntity.getData().getSubject_info().getSubject_name());
    }


    /**
     * Any account change refetches with empty arguments, the same request as a first load.
     */
    @Override
    public void accountStateChange() {
        Logger.d("GuessVideoFragment", "accountStateChange");
        loadData("", "");
    }

    @Override
    public void updateAccountInfo() {
        Logger.d("GuessVideoFragment", "updateAccountInfo");
        refreshTitle();
    }

    /**
     * Three guards come before the request: no question, a repeat caught by RepeatGuard, or a
     * submission already in flight. position indexes answerModules, the list last given to the
     * adapter.
     */
    private void submitAnswer(int position) {
        if (questionEntity == null) {
            return;
        }
        if (RepeatGuard.isRepeated()) {
            return;
        }
        if (submitting.get()) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("question_id", "" + questionEntity.getData().getQuestion_id());
        map.put("answer_id", "" + answerModules.get(position).getAnswer_id());
        Logger.d("GuessVideoFragment", "question_id=" + questionEntity.getData().getQuestion_id() + "video=" + answerModules.get(position).getAnswer_id());
        submitting.set(true);
        // Coin updates in the title stay off until a RewardListener callback turns them back on
        // after the dialog.
        titleView.setCanUpdateCoin(false);


        RetrofitHttpManager.post("http://api.example/game/submit_answer").params(map).execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object json) {
                final String response = (String) json;
                Logger.d("GuessVideoFragment", "submitAnswer=" + response);
                // Cleared before parsing so a parse failure cannot leave submissions blocked.
                submitting.set(false);
                try {
                    JSONObject result = new JSONObject(response);
                    // Every outcome releases the player and opens a dialog carrying
                    // rewardCallback, so the next question is always requested from that dialog's
                    // callbacks: code 1 gives the result dialog with the parsed data, other codes
                    // the server message, and failures an empty message.
                    if (result.optInt("code") == 1) {
                        AnswerEntity entity = new Gson().fromJson(result.optJSONObject("data").toString(), AnswerEntity.class);
                        releaseVideoPlayer();
                        DialogHelper.showAnswerResultDialog(getActivity(), entity, questionStartTime, rewardCallback);
                    } else {
                        releaseVideoPlayer();
                        DialogHelper.showExceptionDialog(getActivity(), result.optString("message"), rewardCallback);
                    }
                } catch (Exception e) {
                    Logger.d("GuessVideoFragment", "submitAnswer error:" + e.getMessage());
                    releaseVideoPlayer();
                    DialogHelper.showExceptionDialog(getActivity(), "", rewardCallback);
                }
            }

            @Override
            public void onError(ApiException e) {
                submitting.set(false);
                releaseVideoPlayer();
                DialogHelper.showExceptionDialog(getActivity(), "", rewardCallback);
            }
        });
    }

    /**
     * Besides status bar, polling and title, the clip is resumed only when the stored URLs show
     * that the player still holds the current clip; the ad feed is set up on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateStatusBar();
        if (autoPollRecycler != null) {
            autoPollRecycler.startPolling();
        }
        refreshTitle();
        if ((!TextUtils.isEmpty(firstPlayUrl) && firstPlayUrl.equals(savedPlayUrl)) || (!TextUtils.isEmpty(currentPlayUrl) && currentPlayUrl.equals(lastPlayedUrl))) {
            resumeVideo();
        }
        AdManager.getInstance().setupFeed(getContext());
    }

    /**
     * Drops the dialog callback and unregisters from account changes; a result dialog still open
     * then holds a RewardListener whose fragment can be collected.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rewardCallback = null;

        AccountManager.getInstance().removeListener(GuessVideoFragment.this);
    }

    /**
     * Static and weakly referenced so an open dialog holding the callback does not keep the
     * fragment alive; each method returns when the fragment has been collected. Every path
     * requests a new question and turns coin updates in the title back on.
     */
    private static class RewardListener implements DialogHelper.AnswerCallback {
        WeakReference<GuessVideoFragment> fragmentRef;

        public RewardListener(GuessVideoFragment fragment) {
            fragmentRef = new WeakReference<GuessVideoFragment>(fragment);
        }

        @Override
        public void onNext() {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            Logger.d("GuessVideoFragment", "");
            if (fragmentRef.get().questionEntity == null) {
                fragmentRef.get().loadData("0", "0");
            } else {
                fragmentRef.get().loadData("1", "" + fragmentRef.get().questionEntity.getData().getQuestion_id());
            }
            fragmentRef.get().titleView.setCanUpdateCoin(true);
            fragmentRef.get().refreshTitle();
        }

        @Override
        public void onRetry() {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            Logger.d("GuessVideoFragment", "onReward");

            fragmentRef.get().loadData("0", "0");
            BackgroundMusicPlayer.getInstance().play(fragmentRef.get().getActivity(), R.raw.coin_rounnd);
            fragmentRef.get().titleView.setCanUpdateCoin(true);
        }

        @Override
        public void onReward() {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            Logger.d("GuessVideoFragment", "onRewardDouble");
            fragmentRef.get().loadData("0", "0");
            fragmentRef.get().titleView.setCanUpdateCoin(true);
            BackgroundMusicPlayer.getInstance().play(fragmentRef.get().getActivity(), R.raw.coin_rounnd);

        }

        @Override
        public void onDismissed() {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            Logger.d("GuessVideoFragment", "onJump");
            fragmentRef.get().loadData("0", "0");
            fragmentRef.get().titleView.setCanUpdateCoin(true);
            fragmentRef.get().refreshTitle();
        }
    }

    /**
     * When reviewMode is 1 the reward views and the answer progress bar are hidden; called from
     * initViews and after each loaded question.
     */
    private void applyAnswerPageMode() {
        if (AppConfig.reviewMode == 1) {
            videoHeaderView.hideRewardViews();
            rootView.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
        }
    }
}
