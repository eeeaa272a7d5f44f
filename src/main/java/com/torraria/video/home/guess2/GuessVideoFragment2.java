/*
 * Runs one round of a video guessing quiz: it asks the server for a question, plays its clip or,
 * for other content types, loops background music, shows the shuffled answer options in a
 * two-column grid, and posts the chosen answer. A load goes loadQuestion, then its success
 * callback rebuilds answerModules and binds the video view, then showContent, which calls
 * playVideo after 500 ms. A tap goes through submitAnswer to a result or exception dialog, and the
 * dialog reports back through RewardCallback, which starts the next loadQuestion. The fields
 * question, currentPlayUrl/loadedPlayUrl, isDialogShowing and submitting are shared across these
 * steps and decide whether to play, resume or submit. Visibility changes and lifecycle callbacks
 * pause, resume or release the shared video player and two background music players.
 */
package com.torraria.video.home.guess2;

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
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZVideoPlayer;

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
import com.lannevel.box.config.AppConfig;
import com.lannevel.box.dialog.DialogHelper;
import com.lannevel.box.base.BaseFragment;
import com.lannevel.box.misc.RepeatGuard;
import com.lannevel.box.misc.VideoPreloader;
import com.torraria.video.audio.BackgroundMusicPlayer;
import com.torraria.video.cheat.FastClickGuard;
import com.torraria.video.customview.TitleView;
import com.torraria.video.customview.VideoFullView;
import com.torraria.video.ads.AdManager;
import com.torraria.video.home.answer.adapter.AnswerListAdapter;
import com.torraria.video.home.answer.entity.AnswerEntity;
import com.torraria.video.home.answer.entity.AnswerModule;
import com.torraria.video.home.answer.entity.QuestionEntity;
import com.torraria.video.home.video.VideoFullPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * The fragment adds itself to AccountManager as a listener in onCreateView and again after each
 * successfully loaded question, and removes itself once in onDestroyView.
 */
public class GuessVideoFragment2 extends BaseFragment implements AccountManager.AccountStateListener {

    private VideoFullView videoView;
    private RelativeLayout guideRedLayout, contentLayout;
    private View answerHeadLayout;
    private LinearLayout netEmptyLayout;
    private RecyclerView questionList;
    private AnswerListAdapter adapter;
    private TextView coinText;
    private TitleView titleView;
    /**
     * Rebuilt on every successful load, then shuffled. Adapter positions index straight into this
     * list, which is how submitAnswer turns a click position into an answer id.
     */
    private List<AnswerModule> answerModules;
    private RelativeLayout contentContainer;
    /**
     * Last successfully parsed question, null until the first load succeeds; playVideo,
     * submitAnswer, showContent and RewardCallback.onNext all branch on it being null.
     */
    private QuestionEntity question;
    private TextView endText;
    private View rootView;
    /**
     * Taken when a question is parsed and handed to the answer result dialog, so it measures from
     * load time rather than from the tap.
     */
    private long answerStartTime;
    /**
     * True only while the first-enter guide dialog is open; playVideo returns early during that
     * time, and the dialog's dismiss listener calls it again.
     */
    private boolean isDialogShowing = false;
    /**
     * Set after submitAnswer's guards pass and cleared in both request callbacks, so a second tap
     * while a submission is in flight is ignored.
     */
    protected AtomicBoolean submitting = new AtomicBoolean(false);
    /**
     * True when the loaded question's content_type is not the one handled as video; onStart,
     * onPause and setUserVisibleHint then loop or stop home_bg based on it.
     */
    private boolean useHomeBgm = false;

    @Override
    protected String getPageName() {
        return "p_answer";
    }

    /**
     * viewpager切换的时候，会执行这里
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug("GuessVideoFragment", "setUserVisibleHint isVisible " + isVisibleToUser);
        // Static flag shared with the video player class, updated on every visibility change
        // whether or not the view exists yet.
        VideoFullPlayer.isVideoVisible = isVisibleToUser;
        if (isVisibleToUser && !isPageHidden) {
            updateStatusBar();
            refreshTitleView();
        }

        // Home music follows visibility only for non-video questions; any other combination stops
        // it, including becoming visible while a video question is loaded.
        if(isVisibleToUser&&useHomeBgm){
            BackgroundMusicPlayer.getInstance().playLooping(getContext(), R.raw.home_bg);
        }else{
            BackgroundMusicPlayer.getInstance().stop();
        }

        // setUserVisibleHint can arrive before onCreateView, when rootView is still null; playback
        // handling is skipped then, and onCreateView's own load takes over.
        if (rootView != null) {
            if (isVisibleToUser && !isPageHidden) {

                // If the player was last set up with the clip now shown, it resumes. Otherwise
                // there is either no question yet, so a fresh load with "0","0" runs, or playVideo
                // sets up the current clip again.
                if (!TextUtils.isEmpty(currentPlayUrl) &&currentPlayUrl.equals(loadedPlayUrl)) {
                    resumeVideo();
                } else {
                    if(question==null){
                        loadQuestion("0", "0");
                    }else {
                        playVideo();
                    }

                }

            } else {
                pauseVideo();
            }
        }

        // The secondary player loops its own track whenever the page is visible in the bgmMode
        // this compares against. The same check appears in loadQuestion, onPause, submitAnswer and
        // onResume, and is independent of the home music above.
        if (Objects.equals(AppConfig.bgmMode, "")) {
            if (isVisibleToUser) {
                Logger.debug("playFromRawFileLooper","2");
                BackgroundMusicPlayer.getSecondaryInstance().playLooping(getContext(), R.raw.suppose_home_bg);
            } else {
                BackgroundMusicPlayer.getSecondaryInstance().stop();
            }

        }

    }

    /**
     * Switches between the content area and the offline placeholder. The placeholder's click
     * listener is set again each time it shows, and it retries loadQuestion with empty strings for
     * both parameters.
     */
    private void showNetEmptyState(boolean isEmpty) {
        if (isEmpty) {
            contentLayout.setVisibility(View.GONE);
            netEmptyLayout.setVisibility(View.VISIBLE);
            netEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    loadQuestion("", "");

                }
            });
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            netEmptyLayout.setVisibility(View.GONE);
        }
    }

    private void refreshTitleView() {
        if (titleView != null) {
            titleView.refreshTitle();
        }
    }

    /**
     * lastPlayUrl holds the play URL of the last video question loaded; loadQuestion preloads the
     * current clip only while it is still empty.
     */
    private String lastPlayUrl,previousPlayUrl;

    /**
     * currentPlayUrl is the clip of the question being shown, and loadedPlayUrl is the one last
     * handed to the player. When they are equal, the player already holds this clip and
     * resumeVideo is used instead of a new setUp.
     */
    private String currentPlayUrl,loadedPlayUrl;

    /**
     * Does nothing while the page is hidden or the guide dialog is open. Both the dismiss listener
     * and showContent's delayed runnable call it again later.
     */
    private void playVideo() {
        if (!getUserVisibleHint() || isDialogShowing) {
            return;
        }

        if (videoView != null && videoView.videoPlayer != null && question != null && question.getData() != null
                && question.getData().getSubject_info() != null && question.getData().getSubject_info().getPlay_url() != null) {
            // The raw play URL is mapped through the application's proxy before setUp;
            // loadQuestion uses the same getProxyUrl mapping for its preload calls.
            videoView.videoPlayer.setUp(BaseApplication.getProxy().getProxyUrl(question.getData().getSubject_info().getPlay_url()), JZVideoPlayer.SCREEN_WINDOW_NORMAL);
            // On a non-Wi-Fi network the library's prompt is shown while its static
            // WIFI_TIP_DIALOG_SHOWED flag is unset. Execution still continues to startVideo below.
            if (!NetworkUtils.isWifi(getContext()) && !JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED) {
                videoView.videoPlayer.showWifiDialog();
            }
            try {
                // Starts only if the shared media manager is not already playing. Exceptions are
                // swallowed so that the URLs below are still recorded.
                if (!cn.jzvd.JZMediaManager.isPlaying()) {
                    videoView.videoPlayer.startVideo();
                }
            } catch (Exception e) {

            }
            // Recording both URLs after setUp makes them equal, so the next visibility change or
            // onResume resumes this clip instead of reloading it.
            loadedPlayUrl=question.getData().getSubject_info().getPlay_url();
            currentPlayUrl=question.getData().getSubject_info().getPlay_url();
        }
    }

    /**
     * Views must be bound before loadQuestion runs, because its callback uses videoView, adapter
     * and answerModules. The first request sends is_relive "0" and an empty question id.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // Made again with the view: onDestroyView drops it.
        rewardCallback = new RewardCallback(this);
        rootView = inflater.inflate(R.layout.fragment_gourmet, container, false);

        initViews();
        loadQuestion("0", "");
        AccountManager.getInstance().addListener(this);

        showFirstEnterGuide();
        Logger.debug("setUserVisibleHint", ">>onCreateView ");
        return rootView;
    }

    /**
     * The flag defaults to true, so the guide shows on first entry. It is written false before the
     * dialog opens, which means it shows at most once. It is skipped when guideMode is 1, the same
     * value that makes hideGuideIfNeeded hide the guide views. Posting to the decor view delays
     * opening the dialog until the next message-loop turn.
     */
    private void showFirstEnterGuide() {
        boolean isFirstEnter = SpUtils.getBoolean("file_user_data", "is_first_enter_home", true);
        if (isFirstEnter&&AppConfig.guideMode!=1) {
            SpUtils.putBoolean("file_user_data", "is_first_enter_home", false);
            getActivity().getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    isDialogShowing = true;
                    DialogHelper.showNewUserGuideDialog(getActivity(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            isDialogShowing = false;
                            playVideo();
                        }
                    });
                }
            });
        }
    }

    /**
     * Binds every view used elsewhere and attaches the adapter to a vertical two-column grid; the
     * answer list is created here so it exists before any load callback fires.
     */
    private void initViews() {

        videoView = rootView.findViewById(R.id.video_full_view);
        guideRedLayout = rootView.findViewById(R.id.layout_guide_red);

        answerHeadLayout = rootView.findViewById(R.id.layout_answer_head);
        netEmptyLayout = rootView.findViewById(R.id.layout_net_empty);
        contentLayout = rootView.findViewById(R.id.layout_content);
        endText = rootView.findViewById(R.id.tv_end_text);
        questionList = rootView.findViewById(R.id.recycler_question);
        coinText = rootView.findViewById(R.id.coin_tv_et);
        contentContainer = rootView.findViewById(R.id.layout_container);
        titleView = rootView.findViewById(R.id.title_view);
        answerModules = new ArrayList<>();
        adapter = new AnswerListAdapter(getActivity());
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        manager.setOrientation(RecyclerView.VERTICAL);
        questionList.setLayoutManager(manager);
        questionList.setAdapter(adapter);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        hideGuideIfNeeded();
    }

    /**
     * notifyDataSetChanged forces all options to rebind, and scheduleLayoutAnimation replays the
     * slide-in-from-right animation on the next layout, so each new question's options animate in.
     */
    private void animateQuestionList(RecyclerView questionList) {
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(questionList.getContext(), R.anim.layout_animation_from_right);
        questionList.setLayoutAnimation(animation);
        questionList.getAdapter().notifyDataSetChanged();
        questionList.scheduleLayoutAnimation();
    }

    /**
     * Callers pass "0","0" for a fresh question, or "1" plus the current question id from
     * RewardCallback.onNext. When offline, only the placeholder is shown and no request is sent.
     * Otherwise the player is released first, so the old clip stops while the next question loads.
     */
    private void loadQuestion(String is_relive, String quesstion_id) {

        Logger.debug("setUserVisibleHint", ">>loadData ");

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {

            showNetEmptyState(true);
            return;
        }

        stopJzvd();
        RetrofitHttpManager
                .post("https://api.quizapp.example/game/get_question")
                .params("is_relive", is_relive)
                .params("question_id", quesstion_id)
                .execute(new SimpleCallBack() {

                    @Override
                    public void onError(ApiException e) {
                        Logger.printException(e);
                        Logger.debug("GuessVideoFragment", "onError question=e " + e);
                        showNetEmptyState(true);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        String response = (String) o;
                        Logger.debug("GuessVideoFragment", "question=" + response);

                        try {
                            JSONObject result = new JSONObject(response);
                            // Code 1 is the success branch, -404 takes the end-content branch, and
                            // any other code only shows the server message as a toast, leaving the
                            // current question on screen.
                            if (result.optInt("code") == 1) {
                                showNetEmptyState(false);
                                // The whole response is parsed into QuestionEntity and replaces
                                // question before any later step reads it.
                                GuessVideoFragment2.this.question = GsonUtils.getGson().fromJson(response, QuestionEntity.class);

                                answerStartTime = System.currentTimeMillis();

                                HashMap<String,String> params = new HashMap<>();
                                params.put("musicId",GuessVideoFragment2.this.question.getData().getMusic_id());
                                EventTracker.track("b_answer_show",params);

                                // The secondary loop is started only if it is not already playing,
                                // so a new question does not restart the track.
                                if (Objects.equals(AppConfig.bgmMode, "")&&!BackgroundMusicPlayer.getSecondaryInstance().loopPlayer.isPlaying()){
                                    Logger.debug("playFromRawFileLooper","3");
                                    BackgroundMusicPlayer.getSecondaryInstance().playLooping(getContext(), R.raw.suppose_home_bg);
                                }

                                // A content_type matching the compared value is treated as a video
                                // question: home music is off, the clips are preloaded, and the
                                // URLs are recorded. Any other type switches to looping home_bg
                                // instead.
                                if(GuessVideoFragment2.this.question.getData().getSubject_info().getContent_type().equals("")) {
                                    useHomeBgm=false;
                                    String currentvideo = "";
                                    String nextvideo= "";
                                    if (GuessVideoFragment2.this.question.getData() != null && GuessVideoFragment2.this.question.getData().getSubject_info() != null) {
                                        currentvideo = GuessVideoFragment2.this.question.getData().getSubject_info().getPlay_url();
                                    }

                                    if ((GuessVideoFragment2.this.question.getData() != null && GuessVideoFragment2.this.question.getData().getNext_subject_info() != null)) {
                                        nextvideo = GuessVideoFragment2.this.question.getData().getNext_subject_info().getPlay_url();
                                    }

                                    // The next clip is always preloaded through the proxy. The
                                    // current clip is preloaded only while lastPlayUrl is still
                                    // empty, that is, for the first video question this fragment
                                    // loads.
                                    nextvideo=BaseApplication.getProxy().getProxyUrl(nextvideo);
                                    VideoPreloader.getInstance().preload(nextvideo);
                                    if (TextUtils.isEmpty(lastPlayUrl)) {
                                        VideoPreloader.getInstance().preload(BaseApplication.getProxy().getProxyUrl(currentvideo));
                                    }

                                    // currentPlayUrl now differs from loadedPlayUrl until
                                    // playVideo runs, so a visibility change in between restarts
                                    // playback rather than resuming the old clip.
                                    lastPlayUrl = currentvideo;
                                    currentPlayUrl = currentvideo;
                                }else{
                                    useHomeBgm=true;
                                    if(!BackgroundMusicPlayer.getInstance().loopPlayer.isPlaying()) {
                                        BackgroundMusicPlayer.getInstance().playLooping(getContext(), R.raw.home_bg);
                                    }
                                }

                                if(answerModules.size()>0){
                                    answerModules.clear();
                                }
                                // Each wrong answer becomes an option with wrong_status 1 and its
                                // own wrong_mask.
                                for (int i = 0;i<GuessVideoFragment2.this.question.getData().getSubject_info().getError_answer().size();i++){
                                    AnswerModule answerModule = new AnswerModule();
                                    answerModule.setAnswer_id(GuessVideoFragment2.this.question.getData().getSubject_info().getError_answer().get(i).getAnswer_id());
                                    answerModule.setAnswer_name(GuessVideoFragment2.this.question.getData().getSubject_info().getError_answer().get(i).getAnswer_name());
                                    answerModule.setWrong_status(1);
                                    answerModule.setWrong_mask(GuessVideoFragment2.this.question.getData().getSubject_info().getError_answer().get(i).getWrong_mask());
                                    answerModules.add(answerModule);
                                }

                                // The correct option uses the subject's own id and name, mask 0,
                                // and wrong_status 1 when if_hard is set, otherwise 0. For
                                // example, three error answers give four options in total.
                                AnswerModule answerModule = new AnswerModule();
                                answerModule.setAnswer_id(GuessVideoFragment2.this.question.getData().getSubject_info().get_id());
                                answerModule.setAnswer_name(GuessVideoFragment2.this.question.getData().getSubject_info().getSubject_name());
                                if(GuessVideoFragment2.this.question.getData().getIf_hard()){
                                    answerModule.setWrong_status(1);
                                }else{
                                    answerModule.setWrong_status(0);
                                }

                                answerModule.setWrong_mask(0);
                                answerModules.add(answerModule);

                                // Shuffling moves the correct option to a random slot; because
                                // submitAnswer reads answerModules by click position, the adapter
                                // must receive this same shuffled list.
                                Collections.shuffle(answerModules);


                                videoView.setVisibility(View.VISIBLE);
                                videoView.bindQuestion(getActivity(), GuessVideoFragment2.this.question);
                                // The adapter gets the new list before showContent, which animates
                                // the options and schedules playback.
                                adapter.updateData(answerModules);


                                showContent();

                                AccountManager.getInstance().addListener(GuessVideoFragment2.this);

                                showNoviceExtract();
                                hideGuideIfNeeded();

                            } else if (result.optInt("code") == -404) {
                                // This path hides the video and fetches the behavior config, which
                                // can set an end text that showContent then displays in place of
                                // the options.
                                videoView.setVisibility(View.GONE);
                                loadBehaviorConfig();
                            } else {
                                Toast.makeText(BaseApplication.getContext(), TextUtils.isEmpty(result.optString("message")) ? "" : result.optString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // Any parse or access failure in the success branch falls back to the
                            // offline placeholder, whose click retries the load.
                            Logger.e("GuessVideoFragment", e);
                            Logger.debug("GuessVideoFragment", "onError =e " + e);
                            showNetEmptyState(true);
                        }


                    }
                });
    }

    /**
     * On code 1, end_text is stored in the static AppConfig.endText and showContent is called
     * again. Because the field is static, later showContent calls keep taking the end-text path
     * while it is non-empty. Errors are ignored.
     */
    private void loadBehaviorConfig() {
        RetrofitHttpManager.post("https://api.quizapp.example/behaviors/config")

                .execute(new SimpleCallBack() {

                    @Override
                    public void onError(ApiException e) {

                    }

                    @Override
                    public void onSuccess(Object o) {

                        String response = (String) o;

                        try {
                            JSONObject result = new JSONObject(response);
                            int code = result.optInt("code");
                            JSONObject data = result.optJSONObject("data");
                            if (code == 1) {
                                AppConfig.endText = data.optString("end_text");
                                showContent();
                            }
                        } catch (Exception e) {

                        }

                    }
                });
    }

    /**
     * Runs only while the page is visible, and opens the withdraw guide when the question's
     * show_novice_extract equals 1.
     */
    private void showNoviceExtract() {
        if (!getUserVisibleHint()) {
            return;
        }

        if (question != null && question.getData().getShow_novice_extract() == 1) {
            DialogHelper.showNewWithdrawGuideDialog(getActivity());
        }
    }

    /**
     * Home music is stopped only when this page started it, that is, for a non-video question.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.debug("GuessVideoFragment", "onPause ");
        pauseVideo();

        if(useHomeBgm) {
            BackgroundMusicPlayer.getInstance().stop();
        }
        if (Objects.equals(AppConfig.bgmMode, "")){
            BackgroundMusicPlayer.getSecondaryInstance().stop();
        }
    }

    /**
     * Starts home_bg only for a non-video question on a visible page when it is not already
     * playing, and stops it when either condition is false. When both conditions hold and it is
     * already playing, nothing changes.
     */
    @Override
    public void onStart() {
        super.onStart();


        Logger.debug("GuessVideoFragment", "onStart " + "isVisible() " + isVisible() + " getUserVisibleHint " + getUserVisibleHint());
        if (useHomeBgm&&getUserVisibleHint() && !BackgroundMusicPlayer.getInstance().loopPlayer.isPlaying()) {
            BackgroundMusicPlayer.getInstance().playLooping(getContext(), R.raw.home_bg);
        }
        else if (!(useHomeBgm && getUserVisibleHint())) {
            BackgroundMusicPlayer.getInstance().stop();
        }
    }

    /**
     * The shared media player is released only if the video view and its player were created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("GuessVideoFragment", "onDestroy ");
        if (videoView != null && videoView.videoPlayer != null) {
            cn.jzvd.JZMediaManager.instance().releaseMediaPlayer();
        }
        BackgroundMusicPlayer.getInstance().release();
    }

    /**
     * Releases the player rather than pausing it. It runs before every load and before each result
     * or exception dialog, so the clip does not keep playing behind them.
     */
    private void stopJzvd() {
        if (videoView != null && videoView.videoPlayer != null) {
            cn.jzvd.JZMediaManager.instance().releaseMediaPlayer();
        }
    }

    /**
     * While the thumbnail is still visible, the player is released instead of paused; otherwise
     * pauseIfPlaying is tried and its exceptions are ignored.
     */
    private void pauseVideo() {
        if (videoView != null && videoView.videoPlayer != null) {
            if (videoView.videoPlayer.thumbImageView != null && videoView.videoPlayer.thumbImageView.getVisibility() == View.VISIBLE) {
                cn.jzvd.JZMediaManager.instance().releaseMediaPlayer();
            } else {
                try {
                    videoView.videoPlayer.pauseIfPlaying();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Does nothing while the page is hidden; exceptions from resumePlayback are swallowed.
     */
    private void resumeVideo() {
        if (!getUserVisibleHint()) {
            return;
        }

        if (videoView != null && videoView.videoPlayer != null) {
            try {
                videoView.videoPlayer.resumePlayback();
            } catch (Exception e) {

            }

        }
    }

    /**
     * Receives the answer dialogs' outcomes through a weak reference, and each method does nothing
     * once the fragment has been collected. Every outcome loads another question and sets
     * setCanUpdateCoin(true), undoing the false set in submitAnswer.
     */
    private static class RewardCallback implements DialogHelper.AnswerCallback {
        WeakReference<GuessVideoFragment2> fragment;

        public RewardCallback(GuessVideoFragment2 fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void onNext() {
            if (fragment != null && fragment.get() != null) {
                Logger.debug("GuessVideoFragment", "");

                // With a question loaded, this asks for a relive of that question id; for example,
                // id 57 sends loadQuestion("1", "57"). Without one, it falls back to a fresh
                // "0","0" load.
                if(fragment.get().question==null){
                    fragment.get().loadQuestion("0","0");
                }else {
                    fragment.get().loadQuestion("1", "" + fragment.get().question.getData().getQuestion_id());
                }
                fragment.get().titleView.setCanUpdateCoin(true);
                fragment.get().refreshTitleView();
            }
        }

        @Override
        public void onRetry() {
            if (fragment != null && fragment.get() != null) {
                Logger.debug("GuessVideoFragment", "onReward");
                fragment.get().loadQuestion("0", "0");
                // Retry and reward play the coin sound once through play, not playLooping.
                BackgroundMusicPlayer.getInstance().play(fragment.get().getActivity(), R.raw.coin_rounnd);
                fragment.get().titleView.setCanUpdateCoin(true);
            }
        }

        @Override
        public void onReward() {
            if (fragment != null && fragment.get() != null) {
                Logger.debug("GuessVideoFragment", "onRewardDouble");
                fragment.get().loadQuestion("0", "0");
                fragment.get().titleView.setCanUpdateCoin(true);

                BackgroundMusicPlayer.getInstance().play(fragment.get().getActivity(), R.raw.coin_rounnd);
            }
        }

        @Override
        public void onDismissed() {
            if (fragment != null && fragment.get() != null) {
                Logger.debug("GuessVideoFragment", "onJump");
                fragment.get().loadQuestion("0", "0");
                fragment.get().titleView.setCanUpdateCoin(true);
                fragment.get().refreshTitleView();
            }
        }
    }

    /**
     * Created with the instance; onCreateView replaces it and onDestroyView sets it to null. The
     * submit callbacks read this field when the response arrives, not when the request was sent.
     */
    private RewardCallback rewardCallback = new RewardCallback(this);


    /**
     * A non-empty end text takes precedence: it is rendered as HTML, the options, back button and
     * answer progress are hidden, and the method returns without playing anything. Otherwise it
     * needs a question, then animates the options, sets the title guide, wires clicks, shows the
     * header and schedules playback.
     */
    private void showContent() {
        if (!TextUtils.isEmpty(AppConfig.endText)) {
            endText.setVisibility(View.VISIBLE);
            endText.setText(Html.fromHtml(AppConfig.endText));
            questionList.setVisibility(View.GONE);
            videoView.hideBackButton();
            videoView.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
            return;
        }
        if (question == null) {
            return;
        }
        animateQuestionList(questionList);
        setQuestionTitle();
        adapter.setOnItemClickListener(new AnswerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Checks run in order: the fast-click guard, then login, which opens the login
                // dialog instead of submitting, then submitAnswer with the clicked position.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                if(!AccountManager.getInstance().isLoggedIn()) {
                    DialogHelper.createWxLoginDialog(getActivity());
                    return;
                }
                    submitAnswer(pos);


            }

        });
        answerHeadLayout.setVisibility(View.VISIBLE);
        // playVideo runs 500 ms later and checks visibility and the guide dialog again at that
        // time.
        answerHeadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                playVideo();
            }
        }, 500);


    }


    /**
     * A guideMode of 1 hides both the video view's guide and the red guide layout; it is called
     * from initViews and after every loaded question.
     */
    private void hideGuideIfNeeded() {
        if (AppConfig.guideMode == 1) {
            videoView.hideGuide();
            guideRedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter's second-step guide is given the correct subject name of the current question.
     */
    private void setQuestionTitle() {
        if (adapter != null && question != null) {

            adapter.showSecondStepGuide(question.getData().getSubject_info().getSubject_name());

        }
    }

    /**
     * An account state change discards the current question and loads a fresh one with "0","0".
     */
    @Override
    public void accountStateChange() {
        Logger.debug("GuessVideoFragment", "accountStateChange");
        loadQuestion("0", "0");
    }

    /**
     * An account info update only refreshes the title; it does not reload the question.
     */
    @Override
    public void updateAccountInfo() {
        Logger.debug("GuessVideoFragment", "updateAccountInfo");
        refreshTitleView();
    }

    /**
     * Guards run in order: no question loaded, the repeat guard, then a submission already in
     * flight. The request carries the question id and the answer id at the tapped position.
     */
    private void submitAnswer(int position) {

        if (question == null) {
            return;
        }
        if (RepeatGuard.isRepeated()) {
            return;
        }

        if (submitting.get()){
            return ;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("question_id", question.getData().getQuestion_id() + "");
        params.put("answer_id", answerModules.get(position).getAnswer_id() + "");

        Logger.debug("GuessVideoFragment", "question_id=" + question.getData().getQuestion_id() + "" + "video=" + answerModules.get(position).getAnswer_id());

        submitting.set(true);
        // Coin updates in the title stay off until one of RewardCallback's methods turns them back
        // on.
        titleView.setCanUpdateCoin(false);

        if (Objects.equals(AppConfig.bgmMode, "")){
            BackgroundMusicPlayer.getSecondaryInstance().stop();
        }

        RetrofitHttpManager
                .post("https://api.quizapp.example/game/submit_answer")
                .params(params)
                .execute(new SimpleCallBack() {

                    @Override
                    public void onError(ApiException e) {
                        // A failed request clears the flag, releases the player and shows the
                        // exception dialog with an empty message, wired to the same callback as a
                        // normal result.
                        submitting.set(false);
                        stopJzvd();
                        DialogHelper.showExceptionDialog(getActivity(), "", rewardCallback);
                    }

                    @Override
                    public void onSuccess(Object o) {

                        String answer = (String) o;

                        Logger.debug("GuessVideoFragment", "submitAnswer=" + answer);
                        submitting.set(false);
                        try {
                            JSONObject result = new JSONObject(answer);
                            if (result.optInt("code") == 1) {

                                // On code 1, only the data object is parsed into AnswerEntity, and
                                // the result dialog receives the load-time start. Any other code
                                // shows the server message in the exception dialog.
                                JSONObject data = result.optJSONObject("data");
                                AnswerEntity answerEntity;
                                answerEntity = new Gson().fromJson(data.toString(), AnswerEntity.class);
                                stopJzvd();

                                DialogHelper.showAnswerResultDialog(getActivity(), answerEntity, answerStartTime, rewardCallback);
                            } else {
                                stopJzvd();
                                DialogHelper.showExceptionDialog(getActivity(), result.optString("message"), rewardCallback);

                            }
                        } catch (Exception e) {
                            // Parse failures are handled the same as a network error: the player
                            // is released and the exception dialog opens.
                            Logger.debug("GuessVideoFragment", "submitAnswer error:" + e.getMessage());
                            stopJzvd();
                            DialogHelper.showExceptionDialog(getActivity(), "", rewardCallback);
                        }
                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();
        updateStatusBar();
        refreshTitleView();
        // Resumes only when the player already holds the clip being shown; otherwise nothing is
        // started here.
        if ((!TextUtils.isEmpty(lastPlayUrl) && lastPlayUrl.equals(previousPlayUrl))
                || (!TextUtils.isEmpty(currentPlayUrl) && currentPlayUrl.equals(loadedPlayUrl))) {
            resumeVideo();
        }
        AdManager.getInstance().setupFeed(getContext());
        // In the compared bgmMode, the secondary loop is started on every resume, mirroring the
        // stop in onPause.
        if (Objects.equals(AppConfig.bgmMode, "")){
            Logger.debug("playFromRawFileLooper","1");
            BackgroundMusicPlayer.getSecondaryInstance().playLooping(getContext(), R.raw.suppose_home_bg);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the dialog callback and unregisters the account listener; onCreateView creates a
        // new callback and registers again when the view is rebuilt.
        super.onDestroyView();
        rewardCallback = null;
        AccountManager.getInstance().removeListener(this);

    }
}
