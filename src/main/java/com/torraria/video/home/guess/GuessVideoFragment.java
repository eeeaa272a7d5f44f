/*
 * Runs a quiz screen that fetches a question, builds a shuffled list of answer choices, shows them
 * under a header view and posts the chosen answer back to the server. loadQuestion is the entry
 * point for every question. It is called on view creation, when the page becomes visible with no
 * question, on tapping the no-network layout, on account changes and from RewardCallback after
 * each result dialog. Its parse step fills the shared question, answers, startTime and
 * isBgMusicMode fields, which showAnswers, submitAnswer and the lifecycle methods then read. Each
 * submit outcome ends in a dialog that reports back through RewardCallback, and that callback
 * loads the next question.
 */
package com.torraria.video.home.guess;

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
import com.appbox.retrofithttp.request.PostRequest;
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
import com.lannevel.box.message.HomeNavigationMessageEvent;
import com.torraria.video.audio.BackgroundMusicPlayer;
import com.torraria.video.cheat.FastClickGuard;
import com.torraria.video.customview.DrawTitleView;
import com.torraria.video.customview.EmojiHeaderView;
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
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Listens for account changes through AccountManager. It registers in onCreateView and again after
 * each successfully parsed question, and unregisters in onDestroyView.
 */
public class GuessVideoFragment extends BaseFragment implements AccountManager.AccountStateListener {

    private View rootView;
    private DrawTitleView titleView;
    private TextView endText;
    private AnswerListAdapter answerAdapter;
    /**
     * Set when a question is parsed and passed to the result dialog in submitAnswer.
     */
    private long startTime;
    /**
     * Null until the first successful parse. showAnswers, submitAnswer, bindSubjectName and
     * showNoviceExtractDialog return early or do nothing while it is null, and
     * RewardCallback.onNext uses it to choose the relive parameters.
     */
    private QuestionEntity question;
    /**
     * After shuffling, list positions match the adapter positions, so submitAnswer can index this
     * list with the clicked position.
     */
    private List<AnswerModule> answers;
    private View answerHeadLayout;

    private RecyclerView recyclerQuestion;
    private EmojiHeaderView headerView;
    private RelativeLayout containerLayout;

    /**
     * Both this field and currentPlayUrl take the subject's play URL, and only when the content
     * type is empty.
     */
    private String playUrl;
    private String currentPlayUrl;
    private RelativeLayout contentLayout;

    private LinearLayout netEmptyLayout;
    private TextView coinText;

    private int pendingCount = 0;
    /**
     * Set true while the first-enter guide dialog is showing and reset when it is dismissed.
     */
    private boolean dialogShowing = false;
    /**
     * Set just before the submit request and cleared on both error and success. A tap while a
     * request is in flight is ignored.
     */
    protected AtomicBoolean submitting = new AtomicBoolean(false);
    /**
     * True when the question's content type is non-empty. It decides whether looping background
     * music plays, and whether the lifecycle methods stop it or start it.
     */
    private boolean isBgMusicMode = false;
    /**
     * Passed to every dialog opened from submitAnswer. It is rebuilt in onCreateView and set to
     * null in onDestroyView.
     */
    private RewardCallback rewardCallback = new RewardCallback(this);

   /**
    * Holds the fragment through a weak reference, so dialogs keeping this callback do not keep the
    * fragment alive. Every method returns at once if the fragment is gone.
    */
   private static class RewardCallback implements DialogHelper.AnswerCallback {

        WeakReference<GuessVideoFragment> fragmentRef;

        public RewardCallback(GuessVideoFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onNext() {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            Logger.log("GuessVideoFragment", "");

            // With no question loaded, it asks for a fresh one. Otherwise it sends relive flag "1"
            // with the current id; a question id of 42 sends is_relive "1" and question_id "42".
            if( fragmentRef.get().question == null )
            {
                fragmentRef.get().loadQuestion("0", "0");
            }
            else
                {
                    fragmentRef.get().loadQuestion("1", "" + fragmentRef.get().question.getData().getQuestion_id());
                }
            // Turns coin updates back on after submitAnswer turned them off.
            fragmentRef.get().titleView.setCanUpdateCoin(true);
            fragmentRef.get().refreshTitle();
        }

        @Override
        public void onRetry() {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            Logger.log("GuessVideoFragment", "onReward");
            // Unlike onNext, this always asks for a fresh question with "0", "0" and also plays
            // the coin sound.
            fragmentRef.get().loadQuestion("0", "0");
            BackgroundMusicPlayer.getInstance().play(fragmentRef.get().getActivity(), R.raw.coin_rounnd);
            fragmentRef.get().titleView.setCanUpdateCoin(true);

        }

        @Override
        public void onReward() {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            Logger.log("GuessVideoFragment", "onRewardDouble");

            // Same request and sound as onRetry; only the order of the coin flag and the sound
            // differs.
            fragmentRef.get().loadQuestion("0", "0");
            fragmentRef.get().titleView.setCanUpdateCoin(true);
            BackgroundMusicPlayer.getInstance().play(fragmentRef.get().getActivity(), R.raw.coin_rounnd);

        }

        @Override
        public void onDismissed() {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            Logger.log("GuessVideoFragment", "onJump");

            // Loads a fresh question and refreshes the title, with no sound.
            fragmentRef.get().loadQuestion("0", "0");
            fragmentRef.get().titleView.setCanUpdateCoin(true);

            fragmentRef.get().refreshTitle();

        }
    }

    @Override
    protected String getPageName() {
        return "p_answer";
    }



    /**
     * Publishes visibility to AnswerVideoPlayer through a static flag. The status bar and title
     * are refreshed only when the page is also not hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.log("GuessVideoFragment", "setUserVisibleHint isVisible " + isVisibleToUser);
        AnswerVideoPlayer.isVideoVisible = isVisibleToUser;
        if (isVisibleToUser && !isPageHidden) {
            updateStatusBar();
            refreshTitle();
        }

        // Music loops only when the page is visible and in music mode. Every other case stops the
        // player, including video mode while visible.
        if (isVisibleToUser && isBgMusicMode) {
            BackgroundMusicPlayer.getInstance().playLooping(getContext(), R.raw.home_bg);
        } else {
            BackgroundMusicPlayer.getInstance().stop();
        }
        // The rootView check keeps this from running before onCreateView has bound the views. The
        // question check keeps it from reloading a question that is already shown.
        if (rootView != null && isVisibleToUser && !isPageHidden && question == null) {
            loadQuestion("", "");
        }
    }


    /**
     * Swaps the content area and the no-network layout. The click listener is set again on each
     * show; a tap reloads with empty parameters.
     */
    private void setNetEmptyVisible(boolean bVisible) {
        if (bVisible) {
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

    private void refreshTitle() {
        if (titleView != null) {
            titleView.refreshTitle();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Made again with the view: onDestroyView drops it.
        rewardCallback = new RewardCallback(this);
        rootView = inflater.inflate(R.layout.fragment_emoji_video, container, false);
        initViews();

        // Loads right away, whatever the visibility hint says, so a question can already be in
        // place before the page is shown.
        loadQuestion("", "");
        AccountManager.getInstance().addListener(this);
        showFirstEnterDialog();
        Logger.log("setUserVisibleHint", ">>onCreateView ");
        return rootView;
    }

    /**
     * The stored flag defaults to true and is cleared before the dialog is shown, so the guide
     * appears once for the stored user data. It never appears when reviewMode is 1.
     */
    private void showFirstEnterDialog() {
        boolean isFirstEnter = SpUtils.getBoolean("file_user_data", "is_first_enter_home", true);
        if (!isFirstEnter || AppConfig.reviewMode == 1) {
            return;
        }

        SpUtils.putBoolean("file_user_data", "is_first_enter_home", false);

        // Posting to the decor view runs the dialog on a later main-thread message instead of
        // inside onCreateView.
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

    /**
     * Binds the views and sizes the header and the answer list from the screen height. The casts
     * truncate; a 2000 px tall screen gives a 950 px header and a 650 px list.
     */
    private void initViews() {
        headerView = rootView.findViewById(R.id.video_header_view);
        answerHeadLayout = rootView.findViewById(R.id.layout_answer_head);
        netEmptyLayout = rootView.findViewById(R.id.layout_net_empty);
        contentLayout = rootView.findViewById(R.id.layout_content);
        endText = rootView.findViewById(R.id.tv_end_text);
        recyclerQuestion = rootView.findViewById(R.id.recycler_question);

        coinText = rootView.findViewById(R.id.coin_tv_et);
        containerLayout = rootView.findViewById(R.id.layout_container);
        titleView = rootView.findViewById(R.id.title_view);
        answers = new ArrayList<>();
        answerAdapter = new AnswerListAdapter(getActivity());
        // A span count of 1 makes a single vertical column of answers.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerQuestion.setLayoutManager(manager);
        recyclerQuestion.setAdapter(answerAdapter);

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (height * 0.475)
        );
        headerView.setLayoutParams(headParams);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (height * 0.325)
        );

        recyclerQuestion.setLayoutParams(params);
        // Acts only in review mode; see hideAnswerProgress.
        hideAnswerProgress();
    }

    /**
     * notifyDataSetChanged rebinds the items so the new layout animation applies to them.
     * scheduleLayoutAnimation then runs it on the next layout pass.
     */
    private void playListAnimation(RecyclerView recyclerView) {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.layout_animation_from_right);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * is_replay is sent as is_relive. Callers pass empty strings for a first or refreshed load,
     * "0", "0" after most result dialogs, and "1" with the current id from onNext. With no
     * network, no request is made and the empty layout is shown.
     */
    private void loadQuestion(String is_replay, String question_id) {
        Logger.log("setUserVisibleHint", ">>loadData ");

        if (!NetworkUtils.isConnected(getActivity())) {
            setNetEmptyVisible(true);
            return;
        }

        PostRequest questionRequest = RetrofitHttpManager.post("https://api.quiz.example/game/get_question")
                .params("is_relive", is_replay)
                .params("question_id", question_id);
        SimpleCallBack getQuestionCallback = new SimpleCallBack() {
            @Override
            public void onSuccess(Object response) {
                parseQuestion((String) response);
            }

            @Override
            public void onError(ApiException e) {
                Logger.printException(e);
                Logger.log("GuessVideoFragment", "onError question=e " + e);
                setNetEmptyVisible(true);
            }

            // Code 1 builds and shows the question, code -404 hides the header and fetches the
            // end-of-content config, and any other code toasts the server message. Any exception
            // while parsing or building, such as a missing data block, shows the no-network
            // layout.
            public void parseQuestion(String resp) {
                Logger.log("GuessVideoFragment", "question=" + resp);
                try {
                    JSONObject object = new JSONObject(resp);
                    int code = object.optInt("code");
                    if (code == 1) {
                        setNetEmptyVisible(false);
                        question = GsonUtils.getGson().fromJson(resp, QuestionEntity.class);
                        startTime = System.currentTimeMillis();
                        HashMap event = new HashMap<String, String>();
                        event.put("musicId", question.getData().getMusic_id());
                        EventTracker.track("b_answer_show", event);
                        // An empty content type means video mode, and the next subject's URL is
                        // preloaded. Otherwise music mode starts the loop only if it is not
                        // already playing, so a running track is not restarted.
                        if (question.getData().getSubject_info().getContent_type().equals("")) {
                            isBgMusicMode = false;
                            String play_url = "";
                            if (question.getData() != null && question.getData().getSubject_info() != null) {
                                play_url = question.getData().getSubject_info().getPlay_url();
                            }
                            String nexturl = "";
                            if (question.getData() != null && question.getData().getNext_subject_info() != null) {
                                nexturl = question.getData().getNext_subject_info().getPlay_url();
                            }
                            VideoPreloader.getInstance().preload(nexturl);
                            playUrl = play_url;
                            currentPlayUrl = play_url;
                        } else {
                            isBgMusicMode = true;

                            if (!(BackgroundMusicPlayer.getInstance().loopPlayer.isPlaying())) {
                                BackgroundMusicPlayer.getInstance().playLooping(GuessVideoFragment.this.getContext(), R.raw.home_bg);
                            }
                        }

                        // The list is rebuilt from scratch for every question.
                        if (answers.size() > 0) {
                            answers.clear();
                        }
                        // Each wrong answer is marked with wrong_status 1 and carries its own
                        // mask.
                        for (int i = 0; i < question.getData().getSubject_info().getError_answer().size(); i++) {
                            AnswerModule answer = new AnswerModule();
                            answer.setAnswer_id(question.getData().getSubject_info().getError_answer().get(i).getAnswer_id());
                            answer.setAnswer_name(question.getData().getSubject_info().getError_answer().get(i).getAnswer_name());
                            answer.setWrong_status(1);
                            answer.setWrong_mask(question.getData().getSubject_info().getError_answer().get(i).getWrong_mask());
                            answers.add(answer);
                        }
                        // The subject itself is appended as the last choice with mask 0. Its
                        // wrong_status is 1 for a hard question and 0 otherwise. Shuffling then
                        // randomizes its position; three wrong answers give four choices.
                        AnswerModule answer = new AnswerModule();
                        answer.setAnswer_id(question.getData().getSubject_info().get_id());
                        answer.setAnswer_name(question.getData().getSubject_info().getSubject_name());
                        if (question.getData().getIf_hard()) {
                            answer.setWrong_status(1);
                        } else {
                            answer.setWrong_status(0);
                        }
                        answer.setWrong_mask(0);
                        answers.add(answer);
                        Collections.shuffle(answers);

                        // The header is bound before the adapter update so that showAnswers works
                        // on a fully filled screen.
                        headerView.setVisibility(View.VISIBLE);
                        headerView.bindQuestion(getActivity(), question);
                        answerAdapter.updateData(answers);
                        showAnswers();

                        AccountManager.getInstance().addListener(GuessVideoFragment.this);

                        showNoviceExtractDialog();

                        hideAnswerProgress();


                        // 第5关及以上且未做过新人提现时，切换底部导航
                        if (Objects.equals("com.suppose.gourmet", "") && AppConfig.navigationFlag.equals("")) {
                            int gameLevel = question.getData().getGame_level();
                            int novice_extract = question.getData().getNovice_extract();

                            // Posts a navigation event with 0 when the level is 5 or higher and
                            // novice_extract is 0.
                            if (gameLevel >= 5 && novice_extract == 0) {
                                EventBus.getDefault().post(new HomeNavigationMessageEvent(0));
                            }
                        }
                    } else if (object.optInt("code") == -404) {
                        // The -404 case leaves the question untouched and relies on the behavior
                        // config to fill the end text.
                        headerView.setVisibility(View.GONE);
                        loadBehaviorConfig();
                    } else {
                        Toast.makeText(BaseApplication.getContext(),
                                TextUtils.isEmpty(object.optString("message")) ?
                                        "" : object.optString("message")
                                , Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Logger.logException("GuessVideoFragment", e);
                    Logger.log("GuessVideoFragment", "onError =e " + e);
                    setNetEmptyVisible(true);
                }

            }
        };
        questionRequest.execute(getQuestionCallback);
    }

    /**
     * On code 1, stores end_text in AppConfig and calls showAnswers. A non-empty end text then
     * takes the place of the answer list. Request and parse failures are ignored.
     */
    private void loadBehaviorConfig() {
        String url = "https://api.quiz.example/behaviors/config";
        PostRequest request = RetrofitHttpManager.post(url);
        request.execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object response) {
                parseBehaviorConfig((String) response);
            }

            @Override
            public void onError(ApiException e) {

            }

            public void parseBehaviorConfig(String config) {
                try {
                    JSONObject object = new JSONObject(config);
                    int code = object.optInt("code");
                    JSONObject dataObj = object.optJSONObject("data");
                    if (code == 1) {
                        AppConfig.endText = dataObj.optString("end_text");
                        showAnswers();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Shows the withdraw guide only while the page is visible and the question has
     * show_novice_extract equal to 1.
     */
    private void showNoviceExtractDialog() {
        if (!getUserVisibleHint()) {
            return;
        }

        if (question != null) {
            if (question.getData().getShow_novice_extract() == 1) {
                DialogHelper.showNewWithdrawGuideDialog(getActivity());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log("GuessVideoFragment", "onPause ");
        // Only music mode owns the looping player, so video mode leaves it alone here.
        if (isBgMusicMode) {
            BackgroundMusicPlayer.getInstance().stop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log("GuessVideoFragment", "onStart isVisible() " + isVisible() + " getUserVisibleHint " + getUserVisibleHint());
        // Restarts the loop when the page is in music mode, visible and not already playing. It
        // stops the player when either condition fails, and does nothing if the loop is already
        // running.
        if (isBgMusicMode && getUserVisibleHint() && !(BackgroundMusicPlayer.getInstance().loopPlayer.isPlaying())) {
            BackgroundMusicPlayer.getInstance().playLooping(getContext(), R.raw.home_bg);
        } else if (!(isBgMusicMode && getUserVisibleHint())) {
            BackgroundMusicPlayer.getInstance().stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("GuessVideoFragment", "onDestroy ");
        // Releases the shared player singleton when the fragment itself is destroyed, not just its
        // view.
        BackgroundMusicPlayer.getInstance().release();
    }

    /**
     * A non-empty AppConfig.endText wins over any question. The end text is shown as HTML, the
     * list is hidden and header playback stops, all before the question check.
     */
    private void showAnswers() {
        setNetEmptyVisible(false);
        if (!TextUtils.isEmpty(AppConfig.endText)) {
            endText.setVisibility(View.VISIBLE);
            endText.setText(Html.fromHtml(AppConfig.endText));
            recyclerQuestion.setVisibility(View.GONE);
            headerView.stopPlayback();
            headerView.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
            return;
        }

        if (question == null) {
            return;
        }


        playListAnimation(recyclerQuestion);

        bindSubjectName();

        // A click is dropped if it comes too fast after the last one. A logged-out user gets the
        // login dialog instead of a submit.
        answerAdapter.setOnItemClickListener(new AnswerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                if (!AccountManager.getInstance().isLoggedIn()) {
                    DialogHelper.createWxLoginDialog(getActivity());
                    return;
                }
                submitAnswer(position);
            }
        });
        answerHeadLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hands the correct subject name to the adapter's second-step guide.
     */
    private void bindSubjectName() {
        if (answerAdapter == null || question == null) {
            return;
        }

        answerAdapter.showSecondStepGuide(question.getData().getSubject_info().getSubject_name());
    }

    /**
     * Any login or logout reloads the question with empty parameters.
     */
    @Override
    public void accountStateChange() {
        Logger.log("GuessVideoFragment", "accountStateChange");
        loadQuestion("", "");
    }

    @Override
    public void updateAccountInfo() {
        Logger.log("GuessVideoFragment", "updateAccountInfo");
        refreshTitle();
    }



    /**
     * Sends the question id and the id of the choice at the clicked position. which must be a
     * valid index into answers, as it is when it comes from the adapter.
     */
    private void submitAnswer(int which) {
        if (question == null) {
            return;
        }

        // Either guard drops the tap: RepeatGuard for a repeat, or submitting while a request is
        // already in flight.
        if (RepeatGuard.isRepeated() || submitting.get()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("question_id", "" + question.getData().getQuestion_id());
        params.put("answer_id", "" + answers.get(which).getAnswer_id());

        Logger.log("GuessVideoFragment", "question_id=" + question.getData().getQuestion_id() + "video=" + answers.get(which).getAnswer_id());
        // The flag is set before the request is sent. Coin updates stay off until a RewardCallback
        // method turns them back on after the result dialog.
        submitting.set(true);
        titleView.setCanUpdateCoin(false);
        if (isBgMusicMode) {
            BackgroundMusicPlayer.getInstance().stop();
        }

        PostRequest request = RetrofitHttpManager.post("https://api.quiz.example/game/submit_answer").params(params);
        request.execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object response) {
                parseSubmitResult((String) response);
            }

            @Override
            public void onError(ApiException e) {
                // The flag is cleared before the dialog is shown so a later tap can submit again;
                // the dialog gets an empty message.
                submitting.set(false);
                DialogHelper.showExceptionDialog(getActivity(), "", rewardCallback);
            }

            // Code 1 turns the data block into an AnswerEntity and shows the result dialog with
            // the question's start time. Any other code shows the server message. A parse failure
            // shows the exception dialog with an empty message.
            public void parseSubmitResult(String s) {
                Logger.log("GuessVideoFragment", "submitAnswer=" + s);
                submitting.set(false);
                try {
                    JSONObject object = new JSONObject(s);
                    int code = object.optInt("code");
                    if (code == 1) {
                        AnswerEntity answer = new Gson().fromJson(object.optJSONObject("data").toString(), AnswerEntity.class);
                        DialogHelper.showAnswerResultDialog(getActivity(), answer, startTime, rewardCallback);
                    } else {
                        DialogHelper.showExceptionDialog(getActivity(), object.optString("message"), rewardCallback);
                    }
                } catch (Exception e) {
                    Logger.log("GuessVideoFragment", "submitAnswer error:" + e.getMessage());
                    DialogHelper.showExceptionDialog(getActivity(), "", rewardCallback);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the status bar and title on every resume, not only when the page becomes
        // visible.
        updateStatusBar();
        refreshTitle();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dialogs opened after this point receive a null callback until onCreateView builds a new
        // one.
        rewardCallback = null;
        AccountManager.getInstance().removeListener(this);
    }

    /**
     * In review mode, switches the header to its simple mode and hides the answer progress layout.
     * Outside review mode it does nothing.
     */
    private void hideAnswerProgress() {
        if (AppConfig.reviewMode == 1) {
            headerView.showSimpleMode();
            rootView.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
        }
    }
}
