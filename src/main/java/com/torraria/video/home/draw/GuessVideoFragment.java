/*
 * Runs a video guessing quiz page: it fetches a question from the server, plays its video in the
 * header player (or loops background music for non-video questions) and lists shuffled answer
 * choices in a two-column grid. loadData is the single fetch path: it releases the player, posts
 * the request, and on success rebuilds the answer list and calls showQuestion, which wires taps to
 * submitAnswer. The submit result opens a dialog whose RewardCallback buttons call loadData again,
 * closing the loop. The visibility and lifecycle callbacks compare the stored URL fields to decide
 * whether to resume the current video or start a new one. When the server reports no more
 * questions, a behaviors config supplies end text and showQuestion switches to a finished state.
 */
package com.torraria.video.home.draw;

import android.content.Context;
import android.content.DialogInterface;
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

import com.airbnb.lottie.LottieAnimationView;
import com.appbox.baseutils.Logger;
import com.appbox.baseutils.NetworkUtils;
import com.appbox.baseutils.SpUtils;
import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.stats.EventTracker;
import com.lannevel.box.base.BaseFragment;
import com.lannevel.box.config.AppConfig;
import com.lannevel.box.dialog.DialogHelper;
import com.lannevel.box.message.MessageEvent;
import com.lannevel.box.misc.RepeatGuard;
import com.lannevel.box.misc.VideoPreloader;
import com.torraria.video.audio.BackgroundMusicPlayer;
import com.torraria.video.cheat.FastClickGuard;
import com.torraria.video.customview.AutoPollRecyclerView;
import com.torraria.video.customview.DrawHeaderView;
import com.torraria.video.customview.DrawTitleView;
import com.torraria.video.home.answer.adapter.AnswerListAdapter;
import com.torraria.video.home.answer.adapter.AutoListAdapter;
import com.torraria.video.home.answer.entity.AnswerEntity;
import com.torraria.video.home.answer.entity.AnswerModule;
import com.torraria.video.home.answer.entity.QuestionEntity;
import com.torraria.video.home.video.AnswerVideoPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Registered as an account listener in onCreateView and again after every successful question
 * load, and removed in onDestroyView; an account state change refetches a fresh question, and an
 * info update only refreshes the coin title.
 */
public class GuessVideoFragment extends BaseFragment implements AccountManager.AccountStateListener {

    private RecyclerView questionRecycler;
    private AnswerListAdapter questionAdapter;
    private TextView coinText;
    private RelativeLayout containerLayout;

    /**
     * Rebuilt for each question with the wrong answers first and the correct one last, then
     * shuffled; the adapter gets this same list, so a tapped position indexes straight into it
     * when submitAnswer reads the answer_id.
     */
    private List<AnswerModule> answerModules;

    private View rootView;
    /**
     * playVideo sets startedUrl, playedUrl and pendingUrl to the same play URL; handleQuestion
     * sets only pendingUrl, so pendingUrl differing from playedUrl means the new question's video
     * has not started yet.
     */
    private String startedUrl;//已开始播放的视频url
    private String pendingUrl;//当前题目的视频url
    private String playedUrl;//已开始播放的视频url

    /**
     * Compared with startedUrl in onResume; it also keeps the current video from being preloaded
     * twice in a row.
     */
    private String cachedUrl;//已预加载的当前题目视频url

    private int counter = 0;

    private com.app.hubert.guide.core.Controller guide;
    /**
     * Holds the fragment only through a WeakReference, so a dialog keeping this callback does not
     * keep the fragment reachable; it is recreated in onCreateView and set to null in
     * onDestroyView.
     */
    private GuessVideoFragment.RewardCallback rewardCallback = new RewardCallback(this);
    private View answerHeadView;
    private LinearLayout netEmptyLayout;
    private RelativeLayout contentLayout;
    private TextView endText;
    private LottieAnimationView monkeyAnimation;
    /**
     * Set when a question arrives and passed to the result dialog together with the answer.
     */
    private long startTime;
    private DrawTitleView titleView;

    /**
     * Set to true just before the submit request and back to false on both the success and error
     * paths; while true, submitAnswer returns at once, so a second tap cannot send a second
     * answer.
     */
    protected AtomicBoolean submitting = new AtomicBoolean(false);

    private QuestionEntity questionEntity;
    private AutoPollRecyclerView pollRecyclerView; //auto poll list view
    private DrawHeaderView headerView; //video header view
    /**
     * Set by handleQuestion from the question's content type; when true there is no video to play
     * and the visibility and lifecycle callbacks start or stop the looping home_bg track instead.
     */
    private boolean isBgMusicMode = false;
    /**
     * True only while the first-entry guide dialog is open; playVideo returns early during that
     * time, and the dismiss listener clears it.
     */
    private boolean dialogShowing = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.info("GuessVideoFragment", "setUserVisibleHint isVisible " + isVisibleToUser);
        // Copies the visibility into a static flag on AnswerVideoPlayer, so the player class can
        // read the page's visibility without a reference to this fragment.
        AnswerVideoPlayer.isVideoVisible = isVisibleToUser;
        if (isVisibleToUser && !isPageHidden) {
            updateStatusBar();
            refreshTitleCoin();
        }
        // The auto-scrolling list polls only while the page is the visible tab.
        if (pollRecyclerView != null) {
            if (isVisibleToUser) {
                pollRecyclerView.startPolling();
            } else {
                pollRecyclerView.stopPolling();
            }
        }

        // In background music mode the home_bg loop follows visibility: it starts when the tab is
        // shown and stops when the tab is left.
        if (isVisibleToUser && isBgMusicMode) {
            BackgroundMusicPlayer.getInstance().playLooping(getContext(), R.raw.home_bg);
        } else if (isBgMusicMode) {
            BackgroundMusicPlayer.getInstance().stop();
        }
        //切换背景音乐
        if (Objects.equals(AppConfig.channel, "")) {
            // Under the channel condition a second, independent player loops draw_home_bg while
            // the tab is visible and stops when it is not.
            if(isVisibleToUser){
                Logger.info("playFromRawFileLooper","2");
                BackgroundMusicPlayer.getSecondaryInstance().playLooping(getContext(), R.raw.draw_home_bg);

            }else{
                BackgroundMusicPlayer.getSecondaryInstance().stop();
            }

        }
        // setUserVisibleHint can arrive before onCreateView has built the views, so player
        // handling waits until rootView exists.
        if (rootView != null) {
            if (isVisibleToUser && !isPageHidden) {
                if (!TextUtils.isEmpty(pendingUrl) && pendingUrl.equals(playedUrl)) {
                    //回到页面时，如果当前题目的视频就是之前播放的那个，则恢复播放
                    resumeVideo();
                } else {
                    // With no question loaded yet the page fetches one; otherwise it starts the
                    // loaded question's video from the beginning.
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
     * Swaps the content layout with the retry layout; tapping the retry layout calls loadData with
     * empty arguments, the same fresh request made on first load.
     */
    private void setNetEmptyVisible(boolean show) {
        if (show) {
            contentLayout.setVisibility(View.GONE);
            netEmptyLayout.setVisibility(View.VISIBLE);
            netEmptyLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    loadData("", "");
                }
            });
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            netEmptyLayout.setVisibility(View.GONE);
        }
    }

    private void refreshTitleCoin() {
        if (titleView != null) {
            titleView.refreshTitle();
        }
    }

    /**
     * Loads the current question's proxied URL into the header player and starts it only if the
     * shared media manager is not already playing, so an ongoing playback is not restarted. It
     * then records the URL in all three URL fields, which lets later visibility callbacks resume
     * instead of reloading.
     */
    private void playVideo() {
        try {
            if (!getUserVisibleHint() || dialogShowing) {
                // 不是当前页签或弹窗显示时不播放
                return;
            }
            if (headerView != null && headerView.videoPlayer != null && questionEntity != null && questionEntity.getData().getSubject_info().getPlay_url() != null) {
                // Wraps the URL with the same application proxy that handleQuestion uses when
                // preloading the current and next videos.
                headerView.videoPlayer.setUp(BaseApplication.getProxy().getProxyUrl(questionEntity.getData().getSubject_info().getPlay_url()), JZVideoPlayer.SCREEN_WINDOW_NORMAL);
                // Outside Wi-Fi the player's own data warning is shown, but only while its static
                // flag says that warning has not appeared yet.
                if (!NetworkUtils.isWifi(getContext()) && !JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED) {
                    headerView.videoPlayer.showWifiDialog();
                }
                if (!cn.jzvd.JZMediaManager.isPlaying()) {
                    headerView.videoPlayer.startVideo();
                }
                playedUrl = questionEntity.getData().getSubject_info().getPlay_url();
                startedUrl = questionEntity.getData().getSubject_info().getPlay_url();
                pendingUrl = questionEntity.getData().getSubject_info().getPlay_url();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If setup failed but the page is resumed, visible and has subject info, it still
            // tries to start the video and records the URL as played.
            if (this.isResumed() && this.getUserVisibleHint()
                    && questionEntity.getData() != null && questionEntity.getData().getSubject_info() != null) {
                headerView.videoPlayer.startVideo();
                playedUrl = questionEntity.getData().getSubject_info().getPlay_url();
                startedUrl = questionEntity.getData().getSubject_info().getPlay_url();
                pendingUrl = questionEntity.getData().getSubject_info().getPlay_url();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Made again with the view: onDestroyView drops it.
        rewardCallback = new RewardCallback(this);
        // A reviewMode of 1 inflates a separate layout, and applyReviewMode also switches the
        // header into its review state.
        if (AppConfig.reviewMode == 1) {
            rootView = inflater.inflate(R.layout.fragment_draw_guess_video_reviewing, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_draw_guess_video, container, false);
        }

        // initViews must run before loadData, because handleQuestion writes into headerView,
        // questionAdapter and answerModules.
        initViews();
        loadData("", "");
        AccountManager.getInstance().addListener(this);
        showFirstEnterDialog();
        Logger.info("setUserVisibleHint", ">>onCreateView ");
        return rootView;
    }

    /**
     * Shows the new-user guide once per install: the preference flag is cleared before the dialog
     * is shown, but only outside review mode, so a review-mode launch leaves the flag set for the
     * next normal launch. The dialog is posted to the decor view so it opens after the current
     * layout pass, and dialogShowing keeps the video from starting under it.
     */
    private void showFirstEnterDialog() {
        if (SpUtils.getBoolean("file_user_data", "is_first_enter_home", true)) {
            if (AppConfig.reviewMode != 1) {
                SpUtils.putBoolean("file_user_data", "is_first_enter_home", false);
                getActivity().getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        dialogShowing = true;
                        DialogHelper.showNewUserGuideDialog(getActivity(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialogShowing = false;
                            }
                        });

                    }
                });
            }
        }

    }

    private void initViews() {
        //头部视频区域
        headerView = rootView.findViewById(R.id.video_header_view);

        //底部自动滑动区域
        pollRecyclerView = rootView.findViewById(R.id.recyclerview);
        // 设置布局管理器
        pollRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // 设置适配器
        pollRecyclerView.setAdapter(new AutoListAdapter(getContext()));

        //问题区域布局根view
        answerHeadView = rootView.findViewById(R.id.layout_answer_head);
        netEmptyLayout = rootView.findViewById(R.id.layout_net_empty);
        contentLayout = rootView.findViewById(R.id.layout_content);
        endText = rootView.findViewById(R.id.tv_end_text);
        monkeyAnimation = rootView.findViewById(R.id.lottie_monkey);

        questionRecycler = rootView.findViewById(R.id.recycler_question);
        coinText = rootView.findViewById(R.id.coin_tv_et);
        containerLayout = rootView.findViewById(R.id.layout_container);
        titleView = rootView.findViewById(R.id.title_view);

        answerModules = new ArrayList<>();

        questionAdapter = new AnswerListAdapter(getActivity());
        // Answers are laid out two per row, so four answers fill two rows.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        manager.setOrientation(RecyclerView.VERTICAL);

        questionRecycler.setLayoutManager(manager);
        questionRecycler.setAdapter(questionAdapter);

        WindowManager windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
        // Runs here and again after each question is bound, so the review-mode header state is
        // reapplied after every bind.
        applyReviewMode();
    }

    /**
     * Sets a slide-in-from-right layout animation, rebinds all items with notifyDataSetChanged and
     * schedules the animation, so each new question's answers animate in on the next layout pass.
     */
    private void playLayoutAnimation(RecyclerView recyclerView) {
        //动画
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(recyclerView.getContext(),
                R.anim.layout_animation_from_right);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * isRelive and question_id are sent as given: empty strings for first load, retry and account
     * changes, "1" with the current question id from onNext, and "0" with "0" from the other
     * dialog callbacks. Without a connection it shows the retry layout and sends nothing;
     * otherwise it releases the current video first, so the old question's video stops before the
     * new one arrives.
     */
    private void loadData(String isRelive, String question_id) {
        Logger.info("setUserVisibleHint", ">>loadData ");
        if (!NetworkUtils.isConnected(getActivity())) {
            setNetEmptyVisible(true);
            return;
        }
        releaseVideo();

        PostRequest request = RetrofitHttpManager.post("http://api.quiz.example/game/get_question")
                .params("is_relive", isRelive)
                .params("question_id", question_id);

        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String question) {
                handleQuestion(question);
            }

            @Override
            public void onError(ApiException e) {

                Logger.printException(e);
                Logger.info("GuessVideoFragment", "onError question=e " + e);
                setNetEmptyVisible(true);
            }

            // Only code 1 builds a question; -404 switches to the finished state, any other code
            // shows the server message in a toast and leaves the page as it was, and a parse
            // failure shows the retry layout.
            public void handleQuestion(String question) {
                Logger.info("GuessVideoFragment", "question=" + question);
                try {
                    JSONObject json = new JSONObject(question);
                    if (json.optInt("code") == 1) {
                        setNetEmptyVisible(false);
                        questionEntity = GsonUtils.getGson()
                                .fromJson(question, QuestionEntity.class);
                        startTime = System.currentTimeMillis();
                        HashMap<String, String> paramMap = new HashMap<>();
                        paramMap.put("musicId", questionEntity.getData().getMusic_id());
                        EventTracker.track("b_answer_show", paramMap);
                        // Video question: the next subject's video is always preloaded, and the
                        // current one only when cachedUrl is empty. Example: question 1 arrives
                        // with current A and next B, so B and A are preloaded and cachedUrl
                        // becomes A; question 2 arrives with current B and next C, so only C is
                        // preloaded, since B was already preloaded as the previous next video.
                        if (questionEntity.getData().getSubject_info().getContent_type().equals("")) {
                            String playUrl = "";
                            String nextUrl = "";
                            isBgMusicMode = false;
                            if (questionEntity.getData() != null && questionEntity.getData().getSubject_info() != null) {
                                playUrl = questionEntity.getData().getSubject_info().getPlay_url();
                            }
                            if (questionEntity.getData() != null && questionEntity.getData().getNext_subject_info() != null) {
                                nextUrl = questionEntity.getData().getNext_subject_info().getPlay_url();
                            }
                            VideoPreloader.getInstance().preload(BaseApplication.getProxy().getProxyUrl(nextUrl));
                            if (TextUtils.isEmpty(cachedUrl)) {
                                VideoPreloader.getInstance().preload(BaseApplication.getProxy().getProxyUrl(playUrl));
                            }
                            cachedUrl = playUrl;
                            pendingUrl = playUrl;
                        } else {
                            // Music question: no video is prepared, and the home_bg loop starts
                            // only if it is not already playing, so an ongoing loop is not
                            // restarted.
                            isBgMusicMode = true;
                            if (!BackgroundMusicPlayer.getInstance().loopPlayer.isPlaying()) {
                                BackgroundMusicPlayer.getInstance().playLooping(getContext(), R.raw.home_bg);
                            }

                        }
                        // The channel-specific draw_home_bg loop starts here too, again only when
                        // it is not already playing.
                        if (Objects.equals(AppConfig.channel, "")) {

                            if (!BackgroundMusicPlayer.getSecondaryInstance().loopPlayer.isPlaying()) {
                                Logger.info("playFromRawFileLooper","3");
                                BackgroundMusicPlayer.getSecondaryInstance().playLooping(getContext(), R.raw.draw_home_bg);

                            }

                        }
                        if (answerModules.size() > 0) {
                            answerModules.clear();
                        }
                        // Each wrong answer gets wrong_status 1 and keeps the mask sent by the
                        // server.
                        for (int i = 0; i < questionEntity.getData().getSubject_info().getError_answer().size(); i++) {
                            AnswerModule module = new AnswerModule();
                            module.setAnswer_id(questionEntity.getData().getSubject_info().getError_answer().get(i).getAnswer_id());
                            module.setAnswer_name(questionEntity.getData().getSubject_info().getError_answer().get(i).getAnswer_name());
                            module.setWrong_status(1);
                            module.setWrong_mask(questionEntity.getData().getSubject_info().getError_answer().get(i).getWrong_mask());
                            answerModules.add(module);
                        }
                        // The correct answer uses the subject's _id and subject name with mask 0;
                        // its wrong_status is 0 unless the question is flagged hard, in which case
                        // it is 1 like the wrong answers. With three wrong answers the grid shows
                        // four items.
                        AnswerModule module = new AnswerModule();
                        module.setAnswer_id(questionEntity.getData().getSubject_info().get_id());
                        module.setAnswer_name(questionEntity.getData().getSubject_info().getSubject_name());
                        if (questionEntity.getData().getIf_hard()) {
                            module.setWrong_status(1);
                        } else {
                            module.setWrong_status(0);
                        }
                        module.setWrong_mask(0);
                        answerModules.add(module);
                        // Shuffling moves the correct answer to a random position; the adapter
                        // receives this shuffled list, so grid positions and list indexes stay
                        // aligned.
                        Collections.shuffle(answerModules);
                        headerView.setVisibility(View.VISIBLE);
                        headerView.bindQuestion(getActivity(), questionEntity);
                        questionAdapter.updateData(answerModules);
                        showQuestion();
                        AccountManager.getInstance().addListener(GuessVideoFragment.this);
                        checkNoviceGuide();
                        applyReviewMode();
                    } else if (json.optInt("code") == -404) {
                        headerView.setVisibility(View.GONE);
                        //问题发送完了
                        loadBehaviorConfig();
                    } else {
                        Toast.makeText(BaseApplication.getContext(), TextUtils.isEmpty(json.optString("message")) ? "" : json.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Logger.logException("GuessVideoFragment", e);
                    Logger.info("GuessVideoFragment", "onError =e " + e);
                    setNetEmptyVisible(true);
                }
            }
        });
    }

    /**
     * Builds a one-page newbie guide with the label drawmaking that highlights the two answer
     * progress views in the header. A tap on a highlight posts MessageEvent(2, "key_my_page") on
     * the EventBus and then refreshes the header progress.
     */
    private void showGuide() {
        com.app.hubert.guide.model.HighlightOptions highlightOptions = new com.app.hubert.guide.model.HighlightOptions.Builder()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault()
                                .post(new MessageEvent(2, "key_my_page"));
                        guide.b();
                        headerView.refreshProgress();
                    }
                })
                .build();
        guide = com.app.hubert.guide.NewbieGuide.with(getActivity())
                .setLabel("drawmaking")
                .alwaysShow(false)
                .addGuidePage(com.app.hubert.guide.model.GuidePage.newInstance()
                        .addHighLightWithOptions(headerView.findViewById(R.id.layout_progress_answer), highlightOptions)
                        .addHighLightWithOptions(headerView.findViewById(R.id.view_progress_answer), highlightOptions)
                        .setEverywhereCancelable(false)
                )
                .a();
        // Tells the header the guide has been shown.
        headerView.setGuideShown(true);
    }

    /**
     * Fetches the behaviors config; on code 1 the end_text value is stored in the shared
     * AppConfig.endText, and showQuestion then shows the finished state because that text is no
     * longer empty. Request errors and parse failures leave the page unchanged.
     */
    private void loadBehaviorConfig() {
        RetrofitHttpManager.post("http://api.quiz.example/behaviors/config").execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                handleBehaviorConfig(s);
            }

            @Override
            public void onError(ApiException e) {

            }

            public void handleBehaviorConfig(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    int error_code = json.optInt("code");
                    JSONObject data = json.optJSONObject("data");
                    if (error_code == 1) {
                        AppConfig.endText = data.optString("end_text");
                        showQuestion();

                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Header progress is refreshed even when the tab is hidden; the guide or the withdraw guide
     * dialog is shown only while visible and only when the question sets show_novice_extract to 1.
     */
    private void checkNoviceGuide() {
        headerView.refreshProgress();

        if (!getUserVisibleHint()) {
            return;
        }

        if (questionEntity != null && questionEntity.getData().getShow_novice_extract() == 1) {
            if (Objects.equals("com.suppose.gourmet", "com.draw.guess") && AppConfig.noviceExtractId.equals("")) {
                showGuide();
            } else {
                DialogHelper.showNewWithdrawGuideDialog(getActivity());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.info("GuessVideoFragment", "onPause ");
        // Leaving the page pauses the video and stops the home_bg loop in music mode and the
        // second loop under the channel condition; onResume and setUserVisibleHint restart them.
        pauseVideo();
        if (isBgMusicMode) {
            BackgroundMusicPlayer.getInstance().stop();
        }

        if (Objects.equals(AppConfig.channel, "")) {
            BackgroundMusicPlayer.getSecondaryInstance().stop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info("GuessVideoFragment", "onStart isVisible() " + isVisible() + " getUserVisibleHint " + getUserVisibleHint());
        // Coming back to the foreground restarts the home_bg loop only in music mode, only while
        // this tab is visible and only if it is not already playing; a hidden tab stops it
        // instead.
        if (isBgMusicMode && getUserVisibleHint() && !BackgroundMusicPlayer.getInstance().loopPlayer.isPlaying()) {
            BackgroundMusicPlayer.getInstance().playLooping(getContext(), R.raw.home_bg);
        } else if (isBgMusicMode && !getUserVisibleHint()) {
            BackgroundMusicPlayer.getInstance().stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.info("GuessVideoFragment", "onDestroy ");
        // Stops polling, releases the shared media player if a header player exists, and releases
        // the primary background music player.
        if (pollRecyclerView != null) {
            pollRecyclerView.stopPolling();
        }
        if (headerView != null && headerView.videoPlayer != null) {
            cn.jzvd.JZMediaManager.instance().releaseMediaPlayer();
        }
        BackgroundMusicPlayer.getInstance().release();
    }

    /**
     * Called before each fetch and before each result or error dialog, so no video keeps playing
     * behind them.
     */
    private void releaseVideo() {
        if (headerView != null && headerView.videoPlayer != null) {
            cn.jzvd.JZMediaManager.instance().releaseMediaPlayer();
        }
    }

    private void pauseVideo() {
        if (headerView != null && headerView.videoPlayer != null) {
            //封面可见时直接释放，否则暂停
            if (headerView.videoPlayer.thumbImageView != null && headerView.videoPlayer.thumbImageView.getVisibility() == View.VISIBLE) {
                cn.jzvd.JZMediaManager.instance().releaseMediaPlayer();
            } else {
                try {
                    headerView.videoPlayer.pauseVideo();
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Restarts the player's current video without loading a new URL, used only when the stored URL
     * fields show the current question's video was already started.
     */
    private void resumeVideo() {
        if (!getUserVisibleHint()) {
            // 不是当前页签的时候不用播放
            return;
        }
        if (headerView != null && headerView.videoPlayer != null) {
            try {
                headerView.videoPlayer.restartVideo();
            } catch (Exception e) {
            }
        }
    }

    /**
     * End text takes priority: once AppConfig.endText is set, the finished state is shown even if
     * a question is loaded, and the answer grid and header progress are hidden. Otherwise, with a
     * question loaded, it animates the answers, sets the subject title and wires taps.
     */
    private void showQuestion() {
        setNetEmptyVisible(false);
        if (!TextUtils.isEmpty(AppConfig.endText)) {
            endText.setVisibility(View.VISIBLE);
            monkeyAnimation.setVisibility(View.GONE);
            endText.setText(Html.fromHtml(AppConfig.endText));
            questionRecycler.setVisibility(View.GONE);
            headerView.showFinished();
            headerView.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
            return;
        }
        if (questionEntity == null) {
            return;
        }
        playLayoutAnimation(questionRecycler);
        setSubjectTitle();
        questionAdapter.setOnItemClickListener(new AnswerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tap that passes the fast-click check opens the login dialog for a logged-out
                // user; a logged-in user gets the monkey animation and the answer is submitted for
                // that grid position.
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
     * Passes the subject name, which is the correct answer's name, to the adapter's second-step
     * guide.
     */
    private void setSubjectTitle() {
        if (questionAdapter != null && questionEntity != null) {
            questionAdapter.showSecondStepGuide(questionEntity.getData().getSubject_info().getSubject_name());
        }
    }

    @Override
    public void accountStateChange() {
        Logger.info("GuessVideoFragment", "accountStateChange");
        loadData("", "");
    }

    @Override
    public void updateAccountInfo() {
        Logger.info("GuessVideoFragment", "updateAccountInfo");
        refreshTitleCoin();
    }

    /**
     * selectIndex is the tapped grid position and indexes the shuffled answerModules, so the
     * answer_id sent is the one the user saw there. Coin updates in the title stay off from here
     * until a RewardCallback method turns them back on. Every response path clears submitting and
     * releases the video before opening a dialog: code 1 parses data into an AnswerEntity for the
     * result dialog, while any other code, a parse failure or a request error opens the exception
     * dialog.
     */
    private void submitAnswer(int selectIndex) {
        if (questionEntity == null || RepeatGuard.isRepeated() || submitting.get()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("question_id", "" + questionEntity.getData().getQuestion_id());
        params.put("answer_id", "" + answerModules.get(selectIndex).getAnswer_id());

        Logger.info("GuessVideoFragment", "question_id=" + questionEntity.getData().getQuestion_id() + "video=" + answerModules.get(selectIndex).getAnswer_id());

        submitting.set(true);
        titleView.setCanUpdateCoin(false);
        if (Objects.equals(AppConfig.channel, "")) {

            BackgroundMusicPlayer.getSecondaryInstance().stop();

        }
        RetrofitHttpManager.post("http://api.quiz.example/game/submit_answer")
                .params(params)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String response) {
                        handleSubmitResponse(response);
                    }

                    @Override
                    public void onError(ApiException e) {
                        submitting.set(false);
                        releaseVideo();
                        DialogHelper.showExceptionDialog(getActivity(), "", rewardCallback);
                    }

                    public void handleSubmitResponse(String response) {
                        Logger.info("GuessVideoFragment", "submitAnswer=" + response);
                        submitting.set(false);
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.optInt("code") == 1) {
                                AnswerEntity answerEntity = new Gson().fromJson(json.optJSONObject("data").toString(), AnswerEntity.class);
                                releaseVideo();
                                DialogHelper.showAnswerResultDialog(getActivity(), answerEntity, startTime, rewardCallback);
                            } else {
                                releaseVideo();
                                DialogHelper.showExceptionDialog(getActivity(), json.optString("message"), rewardCallback);
                            }
                        } catch (Exception e) {
                            Logger.info("GuessVideoFragment", "submitAnswer error:" + e.getMessage());
                            releaseVideo();
                            DialogHelper.showExceptionDialog(getActivity(), "", rewardCallback);
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateStatusBar();
        if (pollRecyclerView != null) {
            pollRecyclerView.startPolling();
        }
        refreshTitleCoin();

        // Resumes only when the stored URLs show the current question's video already started:
        // either the cached URL matches the started one, or the pending URL matches the played
        // one.
        if ((!TextUtils.isEmpty(cachedUrl) && cachedUrl.equals(startedUrl))
                || (!TextUtils.isEmpty(pendingUrl) && pendingUrl.equals(playedUrl))) {
            //回到页面时，如果当前题目的视频就是之前播放的那个，则恢复播放
            resumeVideo();
        }
        //切换背景音乐
        if (Objects.equals(AppConfig.channel, "")) {
            // Under the channel condition the draw_home_bg loop is started on every resume.
            Logger.info("playFromRawFileLooper","1");
            BackgroundMusicPlayer.getSecondaryInstance().playLooping(getContext(), R.raw.draw_home_bg);

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the new RewardCallback made in onCreateView, so each created view gets its
        // own callback.
        rewardCallback = null;

        AccountManager.getInstance().removeListener(this);
    }


    /**
     * In review mode the header enters its review state and the answer progress view is hidden.
     */
    private void applyReviewMode() {
        if (AppConfig.reviewMode == 1) {
            headerView.enterReviewMode();
            rootView.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
        }
    }

    @Override
    protected String getPageName() {
        return "p_answer";
    }

    /**
     * Dialog callback for answer results. Each method first returns when the fragment has been
     * collected, then loads the next question and turns coin updates back on, since submitAnswer
     * turned them off.
     */
    private static class RewardCallback implements DialogHelper.AnswerCallback {

        WeakReference<GuessVideoFragment> outer;

        public RewardCallback(GuessVideoFragment fragment) {
            outer = new WeakReference<>(fragment);
        }

        @Override
        public void onNext() {
            if (outer == null || outer.get() == null) {
                return;
            }
            Logger.info("GuessVideoFragment", "");
            // With no question loaded it asks for a fresh one with "0" and "0"; otherwise it sends
            // "1" with the current question id, for example "1" and "42" after question 42.
            if (outer.get().questionEntity == null) {
                outer.get().loadData("0", "0");
            } else {
                outer.get().loadData("1", "" + outer.get().questionEntity.getData().getQuestion_id());
            }
            outer.get().titleView.setCanUpdateCoin(true);
            outer.get().refreshTitleCoin();
        }

        @Override
        public void onRetry() {
            if (outer == null || outer.get() == null) {
                return;
            }
            Logger.info("GuessVideoFragment", "onReward");
            outer.get().loadData("0", "0");
            // Plays the coin sound once on the primary music player after requesting a fresh
            // question.
            BackgroundMusicPlayer.getInstance().play(outer.get().getActivity(), R.raw.coin_rounnd);
            outer.get().titleView.setCanUpdateCoin(true);
        }

        @Override
        public void onReward() {
            if (outer == null || outer.get() == null) {
                return;
            }
            Logger.info("GuessVideoFragment", "onRewardDouble");
            // Requests a fresh question with "0" and "0", then plays the same coin sound as
            // onRetry.
            outer.get().loadData("0", "0");
            outer.get().titleView.setCanUpdateCoin(true);
            BackgroundMusicPlayer.getInstance().play(outer.get().getActivity(), R.raw.coin_rounnd);
        }

        @Override
        public void onDismissed() {

            if (outer == null || outer.get() == null) {
                return;
            }
            Logger.info("GuessVideoFragment", "onJump");
            // A dismissed dialog also moves on to a fresh question and refreshes the coin title.
            outer.get().loadData("0", "0");

            outer.get().titleView.setCanUpdateCoin(true);
            outer.get().refreshTitleCoin();
        }
    }
}
