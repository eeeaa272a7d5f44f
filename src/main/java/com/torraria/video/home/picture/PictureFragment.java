/*
 * Runs a picture or video quiz page. It fetches a question from the server, builds a shuffled
 * two-column grid of answer options from the wrong answers plus the correct subject, submits the
 * tapped option, and shows a result dialog. The dialog's RewardCallback then loads the next
 * question. The fields question, answers, enterTime and submitting are shared between the load,
 * submit and dialog paths. isBgMusicMode, set on each successful load, decides whether the
 * visibility and lifecycle callbacks start or stop the looping background music. onCreateView must
 * run initViews before the first loadQuestion, because the response handlers write into those
 * views.
 */
package com.torraria.video.home.picture;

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
import com.lannevel.box.misc.RepeatGuard;
import com.lannevel.box.misc.VideoPreloader;
import com.torraria.video.audio.BackgroundMusicPlayer;
import com.torraria.video.cheat.FastClickGuard;
import com.torraria.video.customview.PictureHeaderView;
import com.torraria.video.customview.TitleView;
import com.torraria.video.home.answer.adapter.AnswerListAdapter;
import com.torraria.video.home.answer.entity.AnswerEntity;
import com.torraria.video.home.answer.entity.AnswerModule;
import com.torraria.video.home.answer.entity.QuestionEntity;
import com.torraria.video.home.video.AnswerVideoPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Registers as an account listener so that login changes reload the question and account updates
 * refresh the coin title.
 */
public class PictureFragment extends BaseFragment implements AccountManager.AccountStateListener {

    private View rootView;
    // 问题数据
    private QuestionEntity question;
    // 题目加载成功的时间
    private long enterTime;
    /**
     * Set to the current subject's play URL only when a question loads in video mode (empty
     * content type); music-mode loads leave the previous value.
     */
    private String playUrl;
    /**
     * Assigned together with playUrl from the same subject play URL.
     */
    private String currentPlayUrl;
    private RecyclerView questionList;
    private AnswerListAdapter answerAdapter;
    private PictureHeaderView headerView;
    private int counter = 0;
    private View answerHeadLayout;
    private LinearLayout netEmptyLayout;
    private TextView endText;
    private RelativeLayout contentLayout;
    /**
     * True from the moment the first-visit guide dialog is posted until it is dismissed.
     */
    private boolean dialogShowing = false;
    /**
     * Blocks a second submission while one request is in flight; it is set before posting and
     * cleared at the start of every response path.
     */
    protected AtomicBoolean submitting = new AtomicBoolean(false);
    /**
     * True when the loaded subject has a non-empty content type; then the page plays the looping
     * home music instead of preloading video.
     */
    private boolean isBgMusicMode = false;
    /**
     * Options in their shuffled display order; the index from an item click is used directly as a
     * position in this list.
     */
    private List<AnswerModule> answers;
    private RelativeLayout container;
    private TextView coinText;
    private TitleView titleView;


    /**
     * Called by the pager as the page gains or loses visibility, possibly before onCreateView has
     * run.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug("PictureFragment", "setUserVisibleHint isVisible " + isVisibleToUser);
        // Publishes visibility to the shared static flag that the video player reads.
        AnswerVideoPlayer.isVideoVisible = isVisibleToUser;
        if (isVisibleToUser && !isPageHidden) {
            updateStatusBar();
            updateCoinView();
        }
        // Music runs only while the page is visible in music mode; becoming visible in video mode
        // also stops it.
        if (isVisibleToUser && isBgMusicMode) {
            BackgroundMusicPlayer.getInstance().playLooping(getContext(), R.raw.home_bg);
        } else {
            BackgroundMusicPlayer.getInstance().stop();
        }
        // rootView is null until onCreateView, so this only fetches a first question when the view
        // exists, the page is shown and no question has loaded yet.
        if (rootView != null && isVisibleToUser && !isPageHidden && question == null) {
            loadQuestion("", "");
        }
    }


    /**
     * Swaps between the quiz content and the no-network panel. The panel becomes tap-to-retry, and
     * a retry asks for a fresh question with empty relive and id.
     */
    private void setEmptyVisible(boolean visible) {
        if (visible) {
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

    private void updateCoinView() {
        // titleView is only assigned in initViews, so calls that arrive earlier do nothing.
        if (titleView != null) {
            titleView.refreshTitle();
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Made again with the view: onDestroyView drops it.
        rewardCallback = new RewardCallback(this);
        rootView = inflater.inflate(R.layout.fragment_picture_video, container, false);

        // Views must be bound before loadQuestion, whose no-network branch calls setEmptyVisible
        // immediately.
        initViews();
        loadQuestion("", "");
        // Removed again in onDestroyView; each successful load also calls addListener.
        AccountManager.getInstance().addListener(this);
        showFirstEnterDialog();
        Logger.debug("setUserVisibleHint", ">>onCreateView ");
        return rootView;
    }

    /**
     * Shows the new-user guide at most once: the stored flag defaults to true and is written false
     * before the dialog is shown. In coin mode 1 the flag is left untouched, so the guide can
     * still appear later if the mode changes.
     */
    private void showFirstEnterDialog() {
        if (SpUtils.getBoolean("file_user_data", "is_first_enter_home", true)
                && AppConfig.coinMode != 1) {
            SpUtils.putBoolean("file_user_data", "is_first_enter_home", false);
            // Posting to the decor view defers the dialog until the activity window has processed
            // its pending work.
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

    /**
     * Binds the views and sets up a vertical two-column grid for the options, then applies coin
     * mode to the header.
     */
    private void initViews() {
        headerView = rootView.findViewById(R.id.video_header_view);
        answerHeadLayout = rootView.findViewById(R.id.layout_answer_head);
        netEmptyLayout = rootView.findViewById(R.id.layout_net_empty);
        contentLayout = rootView.findViewById(R.id.layout_content);
        endText = rootView.findViewById(R.id.tv_end_text);
        questionList = rootView.findViewById(R.id.recycler_question);
        coinText = rootView.findViewById(R.id.coin_tv_et);
        container = rootView.findViewById(R.id.layout_container);
        titleView = rootView.findViewById(R.id.title_view);
        answers = new ArrayList<>();
        answerAdapter = new AnswerListAdapter(getActivity());
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        questionList.setLayoutManager(layoutManager);
        questionList.setAdapter(answerAdapter);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // 隐藏进度条
        hideProgressIfCoinMode();
    }

    /**
     * Sets the slide-in layout animation, refreshes the adapter and schedules the animation, so
     * every option animates in again on the next layout pass.
     */
    private void playListAnimation(final RecyclerView recyclerView) {
        LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.layout_animation_from_right);
        recyclerView.setLayoutAnimation(layoutAnimationController);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * isRelive and id are sent as-is. Empty strings are used for the first load and for reloads,
     * "0" and "0" after a retry, reward or dismiss, and "1" with the current question id from
     * onNext. With no network it shows the empty panel and sends nothing.
     */
    private void loadQuestion(String isRelive, String id) {
        Logger.debug("setUserVisibleHint", ">>loadData ");
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            setEmptyVisible(true);
            return;
        }

        RetrofitHttpManager.post("http://api.example/game/get_question")
                .params("is_relive", isRelive)
                .params("question_id", id)
                .execute(new SimpleCallBack() {
                    @Override
                    public void onError(ApiException e) {
                        // A transport failure shows the retry panel.
                        Logger.printStackTrace(e);
                        Logger.debug("PictureFragment", "onError question=e " + e);
                        setEmptyVisible(true);
                    }

                    @Override
                    public void onSuccess(Object t) {
                        String response = ((String) t);
                        Logger.debug("PictureFragment", "question=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code");
                            // Code 1 carries a question, -404 means there is none to give, and any
                            // other code only shows the server message.
                            if (code == 1) {

                                setEmptyVisible(false);
                                // The whole response body, not just its data object, is parsed
                                // into QuestionEntity.
                                question = GsonUtils.getGson().fromJson(response, QuestionEntity.class);
                                // Load time of this question; it is later handed to the result
                                // dialog with the answer.
                                enterTime = System.currentTimeMillis();
                                HashMap<String, String> params = new HashMap<>();
                                params.put("musicId", question.getData().getMusic_id());
                                EventTracker.track("b_answer_show", params);
                                // 预加载下一题的视频
                                if (question.getData().getSubject_info().getContent_type().equals("")) {
                                    isBgMusicMode = false;
                                    String currentPlayUrl = "";
                                    String nextPlayUrl = "";
                                    if (question.getData() != null && question.getData().getSubject_info() != null) {
                                        currentPlayUrl = question.getData().getSubject_info().getPlay_url();
                                    }
                                    if (question.getData() != null && question.getData().getNext_subject_info() != null) {
                                        nextPlayUrl = question.getData().getNext_subject_info().getPlay_url();
                                    }
                                    VideoPreloader.getInstance().preload(nextPlayUrl);
                                    playUrl = currentPlayUrl;
                                    PictureFragment.this.currentPlayUrl = currentPlayUrl;
                                } else {
                                    isBgMusicMode = true;
                                    // Starts the loop only if it is not already playing, so
                                    // successive music questions do not restart it.
                                    if (!BackgroundMusicPlayer.getInstance().loopPlayer.isPlaying()) {
                                        //播放背景音乐
                                        BackgroundMusicPlayer.getInstance().playLooping(getContext(), R.raw.home_bg);
                                    }
                                }
                                // Options from the previous question are dropped before the new
                                // ones are added.
                                if (answers.size() > 0) {
                                    answers.clear();
                                }
                                // Each wrong answer becomes an option with wrong_status 1 and its
                                // own wrong_mask.
                                for (int i = 0; i < question.getData().getSubject_info().getError_answer().size(); i++) {
                                    AnswerModule answerModule = new AnswerModule();
                                    answerModule.setAnswer_id(question.getData().getSubject_info().getError_answer().get(i).getAnswer_id());
                                    answerModule.setAnswer_name(question.getData().getSubject_info().getError_answer().get(i).getAnswer_name());
                                    answerModule.setWrong_status(1);
                                    answerModule.setWrong_mask(question.getData().getSubject_info().getError_answer().get(i).getWrong_mask());
                                    answers.add(answerModule);
                                }
                                // The subject itself is the remaining option, using the subject id
                                // and name with mask 0. Its wrong_status is 1 for hard questions
                                // and 0 otherwise. With three wrong answers the grid holds four
                                // options.
                                AnswerModule answerModule = new AnswerModule();
                                answerModule.setAnswer_id(question.getData().getSubject_info().get_id());
                                answerModule.setAnswer_name(question.getData().getSubject_info().getSubject_name());
                                if (question.getData().getIf_hard()) {
                                    answerModule.setWrong_status(1);
                                } else {
                                    answerModule.setWrong_status(0);
                                }
                                answerModule.setWrong_mask(0);
                                answers.add(answerModule);
                                //乱序排列
                                Collections.shuffle(answers);
                                // The header is shown again, since a -404 response hides it.
                                headerView.setVisibility(View.VISIBLE);
                                headerView.setQuestion(getActivity(), question);
                                answerAdapter.updateData(answers);

                                // Shows the question, re-registers the account listener, offers
                                // the withdraw guide and reapplies coin mode, in that order.
                                showQuestion();
                                AccountManager.getInstance().addListener(PictureFragment.this);
                                showNoviceDialog();
                                hideProgressIfCoinMode();

                            } else if (jsonObject.optInt("code") == -404) {
                                // With no question to show, the header is hidden and the config is
                                // fetched; its end text puts showQuestion into the end screen.
                                headerView.setVisibility(View.GONE);
                                loadConfig();
                            } else {
                                // Shows the server message, or an empty toast when the message is
                                // missing.
                                Toast.makeText(BaseApplication.getContext(), TextUtils.isEmpty(jsonObject.optString("message")) ? "" : jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // Any parse or field error leaves the user on the retry panel.
                            Logger.e("PictureFragment", e);
                            Logger.debug("PictureFragment", "onError =e " + e);
                            setEmptyVisible(true);
                        }
                    }
                });

    }

    /**
     * Fetches the behaviour config. A code of 1 stores end_text in the global AppConfig and
     * redraws. Request errors and parse errors are ignored, leaving the screen unchanged.
     */
    private void loadConfig() {
        RetrofitHttpManager.post("http://api.example/behaviors/config").execute(new SimpleCallBack() {
            @Override
            public void onError(ApiException e) {

            }

            @Override
            public void onSuccess(Object t) {
                String response = ((String) t);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    JSONObject data = jsonObject.optJSONObject("data");

                    if (code == 1) {
                        // Stored globally, so every later showQuestion call sees it too.
                        AppConfig.endText = data.optString("end_text");
                        showQuestion();
                    }

                } catch (Exception e) {
                }

            }
        });
    }

    // 提现新手引导
    private void showNoviceDialog() {
        // Only offered while this page is the visible one; it is checked again on each successful
        // load where show_novice_extract is 1.
        if (!getUserVisibleHint()) {
            return;
        }
        if (question != null && question.getData().getShow_novice_extract() == 1) {
            DialogHelper.showNewWithdrawGuideDialog(getActivity());
        }

    }

    /**
     * Only music mode owns the player here; in video mode pause leaves it alone.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.debug("PictureFragment", "onPause ");
        if (isBgMusicMode) {
            BackgroundMusicPlayer.getInstance().stop();
        }
    }

    /**
     * When returning to the foreground, resumes the loop in music mode if the page is visible and
     * the loop is not playing. In any other case except music mode while visible, it stops the
     * player.
     */
    @Override
    public void onStart() {
        super.onStart();
        Logger.debug("PictureFragment", "onStart isVisible() " + isVisible() + " getUserVisibleHint " + getUserVisibleHint());
        if (isBgMusicMode && getUserVisibleHint() && !BackgroundMusicPlayer.getInstance().loopPlayer.isPlaying()) {
            //播放背景音乐
            BackgroundMusicPlayer.getInstance().playLooping(getContext(), R.raw.home_bg);
        } else if (!(isBgMusicMode && getUserVisibleHint())) {
            BackgroundMusicPlayer.getInstance().stop();
        }
    }

    /**
     * Releases the shared player singleton as the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("PictureFragment", "onDestroy ");
        BackgroundMusicPlayer.getInstance().release();
    }

    /**
     * Chooses between the end screen and the question. A non-empty global end text always wins,
     * even with no question loaded, and returns before any click listener is set.
     */
    private void showQuestion() {
        setEmptyVisible(false);
        if (!TextUtils.isEmpty(AppConfig.endText)) {
            endText.setVisibility(View.VISIBLE);
            // The end text is rendered as HTML.
            endText.setText(Html.fromHtml(AppConfig.endText));

            questionList.setVisibility(View.GONE);

            headerView.showEnd();
            // The answer progress bar is hidden on the end screen, as in coin mode.
            headerView.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
            return;
        }

        // A -404 response or failed load can reach here with no question; there is nothing to show
        // then.
        if (question == null) {
            return;
        }
        playListAnimation(questionList);
        setQuestionTitle();
        // Every item click passes through a fast-click guard and a login check. Logged-out users
        // get the WeChat login dialog instead of a submission.
        answerAdapter.setOnItemClickListener(new AnswerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                if (!AccountManager.getInstance().isLoggedIn()) {
                    DialogHelper.createWxLoginDialog(getActivity());
                    return;
                }
                submitAnswer(index);


            }
        });
        answerHeadLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hands the correct subject's name to the adapter's second-step guide; it does nothing until
     * both the adapter and a question exist.
     */
    private void setQuestionTitle() {

        if (answerAdapter == null || question == null) {
            return;
        }
        answerAdapter.showSecondStepGuide(question.getData().getSubject_info().getSubject_name());


    }

    /**
     * A login or logout change reloads a fresh question for the new account.
     */
    @Override
    public void accountStateChange() {
        Logger.debug("PictureFragment", "accountStateChange");
        loadQuestion("", "");
    }

    /**
     * Only the coin title needs refreshing when account details change.
     */
    @Override
    public void updateAccountInfo() {
        Logger.debug("PictureFragment", "updateAccountInfo");
        updateCoinView();

    }

    /***
     * @param index 选项
     */
    private void submitAnswer(int index) {
        if (question == null) {
            return;
        }

        if (RepeatGuard.isRepeated() || submitting.get()
        ) {
            return;
        }

        // 接口提交答案
        HashMap<String, String> params = new HashMap<>();
        // Sends the loaded question id with the id of the option at that grid position.
        params.put("question_id", question.getData().getQuestion_id() + "");
        params.put("answer_id", answers.get(index).getAnswer_id() + "");
        Logger.debug("PictureFragment", "question_id=" + question.getData().getQuestion_id() + "video=" + answers.get(index).getAnswer_id());

        // 提交答案
        submitting.set(true);
        // Coin display updates are frozen until one of RewardCallback's methods turns them back on
        // after the result dialog.
        titleView.setCanUpdateCoin(false);
        RetrofitHttpManager.post("http://api.example/game/submit_answer")
                .params(params)
                .execute(new SimpleCallBack() {
                    @Override
                    public void onError(ApiException e) {
                        // Clears the in-flight flag before showing the error dialog, so the user
                        // can submit again.
                        submitting.set(false);
                        DialogHelper.showExceptionDialog(getActivity(), "", rewardCallback);
                    }

                    @Override
                    public void onSuccess(Object t) {
                        String response = ((String) t);

                        Logger.debug("PictureFragment", "submitAnswer=" + response);
                        submitting.set(false);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code");
                            if (code == 1) {
                                // On code 1, the data object is parsed into AnswerEntity and shown
                                // with the load time and reward callback.
                                AnswerEntity answer = new Gson().fromJson(jsonObject.optJSONObject("data").toString(), AnswerEntity.class);
                                DialogHelper.showAnswerResultDialog(getActivity(), answer, enterTime, rewardCallback);
                            } else {
                                // Any other code shows the server message in the exception dialog.
                                DialogHelper.showExceptionDialog(getActivity(), jsonObject.optString("message"), rewardCallback);
                            }

                        } catch (Exception e) {
                            Logger.debug("PictureFragment", "submitAnswer error:" + e.getMessage());
                            // A response that cannot be parsed shows the exception dialog with no
                            // message.
                            DialogHelper.showExceptionDialog(getActivity(), "", rewardCallback);
                        }
                    }
                });

    }

    /**
     * Refreshes the status bar and coin title each time the page resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateStatusBar();
        updateCoinView();
    }

    /**
     * Receives result-dialog actions and advances the quiz. It holds the fragment weakly so the
     * dialog does not keep it alive, and each method returns early once the fragment has been
     * collected.
     */
    private static class RewardCallback implements DialogHelper.AnswerCallback {

        WeakReference<PictureFragment> fragment;

        public RewardCallback(PictureFragment fragment) {
            this.fragment = new WeakReference<PictureFragment>(fragment);

        }

        @Override
        public void onNext() {
            if (fragment == null || fragment.get() == null) {
                return;
            }
            Logger.debug("PictureFragment", "");
            if (fragment.get().question == null) {
                fragment.get().loadQuestion("0", "0");
            } else {
                fragment.get().loadQuestion("1", fragment.get().question.getData().getQuestion_id() + "");
            }
            fragment.get().titleView.setCanUpdateCoin(true);
            fragment.get().updateCoinView();
        }

        @Override
        public void onRetry() {
            if (fragment == null || fragment.get() == null) {
                return;
            }
            Logger.debug("PictureFragment", "onReward");
            fragment.get().loadQuestion("0", "0");
            BackgroundMusicPlayer.getInstance().play(fragment.get().getActivity(), R.raw.coin_rounnd);
            fragment.get().titleView.setCanUpdateCoin(true);


        }

        @Override
        public void onReward() {
            if (fragment == null || fragment.get() == null) {
                return;
            }
            Logger.debug("PictureFragment", "onRewardDouble");
            fragment.get().loadQuestion("0", "0");
            fragment.get().titleView.setCanUpdateCoin(true);
            BackgroundMusicPlayer.getInstance().play(fragment.get().getActivity(), R.raw.coin_rounnd);

        }

        @Override
        public void onDismissed() {
            if (fragment == null || fragment.get() == null) {
                return;
            }
            Logger.debug("PictureFragment", "onJump");
            fragment.get().loadQuestion("0", "0");
            fragment.get().titleView.setCanUpdateCoin(true);
            fragment.get().updateCoinView();
        }
    }

    /**
     * Built once at construction; onCreateView replaces it after onDestroyView has cleared it.
     */
    private RewardCallback rewardCallback = new RewardCallback(this);

    /**
     * Drops the callback and unregisters the account listener, which onCreateView and each
     * successful load had registered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rewardCallback = null;
        AccountManager.getInstance().removeListener(PictureFragment.this);
    }

    /**
     * In coin mode 1, switches the header to coin mode and hides the answer progress bar. It runs
     * after view binding and again after every successful load.
     */
    private void hideProgressIfCoinMode() {
        if (AppConfig.coinMode == 1) {
            headerView.applyCoinMode();
            rootView.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
        }
    }

    /**
     * Page name this fragment reports to BaseFragment.
     */
    @Override
    protected String getPageName() {
        return "p_answer";
    }
}
