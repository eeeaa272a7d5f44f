/*
 * Drives a number-guessing lottery screen. It fetches the page state from the server, fills two
 * lists (the drawn numbers and the user's picked groups) and runs two once-a-second timers: one
 * counts down to the draw, the other counts down until another group may be picked. When the draw
 * countdown runs out while the status is 1, the draw timer schedules delayed reloads of the page.
 * A reload that reports status 2 triggers the reward request, which marks the winning numbers,
 * shows a result dialog and broadcasts a home update. The guess button's image and its click
 * behaviour both come from the same shared fields (status, draw countdown, pick delay, reward
 * acknowledgement), so every reload reshapes them; picking a new group goes through the host
 * activity, either directly or after a rewarded video whose close is reported to the server first.
 */
package com.torraria.video.home.joy.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.baseutils.Logger;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.misc.ToastUtil;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.stats.EventTracker;
import com.lannevel.box.base.BaseFragment;
import com.torraria.video.ads.AdManager;
import com.torraria.video.home.joy.adapter.LuckyNumberAdapter;
import com.torraria.video.home.joy.adapter.YourNumberAdapter;
import com.torraria.video.home.joy.util.LotteryGuessRules;
import com.torraria.video.home.joy.util.TimeUtil;
import com.torraria.video.home.joy.entry.LotteryGuessNumberPageEnter;
import com.torraria.video.home.joy.entry.LotteryGuessRewardEnter;
import com.torraria.video.home.joy.views.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The host activity must implement FinishListener, ChooseNumListener and BackListener, because
 * onAttach casts it to all three. onCreateView binds the views before the first request, so the
 * text, button and adapter fields are set when responses arrive.
 */
public class LotteryDrawFragment extends BaseFragment implements View.OnClickListener {

    private String logTag = "LotteryDrawFragment";

    private FinishListener finishListener;

    private ChooseNumListener chooseNumListener;

    private BackListener backListener;

    private RecyclerView luckyRecycler;

    private RecyclerView yourRecycler;

    private LuckyNumberAdapter luckyAdapter;

    private YourNumberAdapter yourAdapter;

    private List<Integer> luckyNumbers;
    /**
     * Starts as an empty list rather than null; receiveReward replaces it with the server's list,
     * which may be null or empty.
     */
    private List<Integer> rewardNumbers = new ArrayList<>();
    /**
     * Each inner list is one group of numbers the user has picked; initYourRecycler seeds it empty
     * and page responses replace it and hand it to the adapter via setData.
     */
    private List<List<Integer>> guessNumbers;

    /**
     * Both timers are created with Integer.MAX_VALUE milliseconds, so they effectively never
     * finish; only their one-second ticks are used, and they are stopped by cancel rather than
     * onFinish.
     */
    private CountDownTimer drawCountdownTimer;
    private CountDownTimer chooseCountdownTimer;

    /**
     * Server status for the round: 1 keeps the draw countdown and the reload rounds going and
     * blocks the guess button near zero; 2 triggers receiveReward and skips the draw timer.
     */
    private int luckyGuessStatus;
    /**
     * Seconds left before another group may be picked, counted down by chooseCountdownTimer; while
     * it is above zero, a guess-button click closes the activity.
     */
    private int delayTime;
    /**
     * Seconds until the draw. It is decremented by one on every tick of drawCountdownTimer and
     * keeps going negative once the draw time has passed.
     */
    private int luckyGuessCountdown;
    /**
     * When true, a pick requires watching a rewarded video first; when false and isNextBetting is
     * true, the pick is granted straight away.
     */
    private boolean luckyGuessIsVideo;
    private boolean isNextBetting;

    /**
     * Guards loadGuessPage against overlapping requests; it is cleared on both success and error.
     */
    private boolean pageLoading = false;
    private boolean initialized = true;

    private TextView drawCountdownText;
    private TextView chooseCountdownText;
    private TextView rulesText;
    private ImageView backButton;
    private ImageView guessButton;

    /**
     * Counts the delayed reloads fired after the draw countdown reached zero. Ticks only schedule
     * a reload while it is below 6 and it is never reset, so at most six run per fragment
     * instance.
     */
    private int drawRoundCount = 0;

    /**
     * Set once the user dismisses the result dialog; from then on the guess button closes the
     * activity instead of starting a pick.
     */
    public boolean rewardAcknowledged = false;

    /**
     * True while a delayed reload is pending, so ticks arriving in the meantime do not post
     * another one.
     */
    private boolean openingInProgress = false;

    /**
     * Mirrors the last setUserVisibleHint value; the result dialog's button reads it to decide
     * whether to ask the host to go back.
     */
    private boolean userVisible = false;

    /**
     * Main-thread handler for the delayed reloads; onDestroy removes its pending callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.lottery_fragment_lottery_draw, container, false);
        // Views are bound before the request starts, so the response handler finds the button, the
        // texts and both adapters ready.
        bindViews(myView);
        loadGuessPage();
        return myView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;

        Logger.log("GuessVisible", "setUserVisibleHint=" + userVisible);
    }

    /**
     * 加载『猜号码』页面
     */
    private void loadGuessPage() {
        // A call made while a request is in flight is dropped, not queued; refresh and the draw
        // reloads both go through here.
        if (pageLoading) {
            return;
        }
        pageLoading = true;
        RetrofitHttpManager.post("http://api.example/lottery/guess_number_page")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        handleResult((String) data);
                    }

                    @Override
                    public void onError(ApiException e) {
                        ToastUtil.show(BaseApplication.getHostContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
                        pageLoading = false;
                    }

                    public void handleResult(String data) {
                        Logger.log("GuessPage--", data);

                        // Cleared before parsing, so a malformed body cannot leave the flag set
                        // and block later loads.
                        pageLoading = false;

                        Gson gson = new Gson();
                        LotteryGuessNumberPageEnter page =
                                gson.fromJson(data, LotteryGuessNumberPageEnter.class);
                        // Only code 1 updates state; any other code shows the server message and
                        // leaves the fields, timers and button as they were.
                        if (page.getCode() == 1) {
                            luckyNumbers = page.getData().getLucky_number();
                            guessNumbers = page.getData().getGuess_numbers();
                            luckyGuessStatus = page.getData().getLucky_guess_status();
                            delayTime = page.getData().getDelay_time();
                            luckyGuessCountdown = page.getData().getLucky_guess_countdown();
                            luckyGuessIsVideo = page.getData().isLucky_guess_is_video();
                            isNextBetting = page.getData().isIs_next_betting();

                            // The your-number adapter gets new data only when the server sent a
                            // list, while the lucky adapter is always given the new value.
                            if (yourAdapter != null) {
                                if (guessNumbers != null) {
                                    yourAdapter.setData(guessNumbers);
                                }
                            }
                            if (luckyAdapter != null) {
                                luckyAdapter.setData(luckyNumbers);
                            }
                            if (yourAdapter != null) {
                                yourAdapter.notifyDataSetChanged();
                            }

                            // Status 2 means the result is ready, so the reward is fetched now;
                            // the draw timer below is skipped for that status.
                            if (luckyGuessStatus == 2) {
                                receiveReward();
                            }

                            // Any running draw timer is cancelled before a new one starts, so
                            // reloads never stack two timers that both decrement the countdown. A
                            // negative countdown from the server starts no new timer.
                            if (luckyGuessCountdown >= 0 && luckyGuessStatus != 2) {
                                if (drawCountdownTimer != null) {
                                    drawCountdownTimer.cancel();
                                }
                                drawCountdownTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
                                    @Override
                                    public void onTick(long l) {
                                        // Decrements first, then branches: with a countdown of 3,
                                        // the ticks show 2 and then 1, and the third tick reaches
                                        // 0 and enters the draw branch.
                                        luckyGuessCountdown--;
                                        if (luckyGuessCountdown > 0) {
                                            drawCountdownText.setText(TimeUtil.formatCountdown(luckyGuessCountdown));
                                            // In the last minute the button switches to the
                                            // waiting image, matching the click handler, which
                                            // refuses picks in that window.
                                            if (luckyGuessCountdown < 60) {
                                                guessButton.setImageResource(R.drawable.lottery_guess_wait);
                                            }
                                        } else {
                                            // Draw time reached: while the status is 1 and fewer
                                            // than six rounds have run, a page reload is scheduled
                                            // so the server can report the outcome.
                                            if (drawRoundCount < 6 && luckyGuessStatus == 1) {
                                                // The first round waits 2 seconds and also shows a
                                                // zero countdown and the opening image; later rounds
                                                // wait 10 seconds, so six rounds add up to 2 + 5 ×
                                                // 10 = 52 seconds of delay plus request time.
                                                if (drawRoundCount == 0) {
                                                    // Ticks keep arriving every second while the reload
                                                    // is pending; this flag makes them return early.
                                                    if (openingInProgress) {
                                                        return;
                                                    }
                                                    openingInProgress = true;

                                                    drawCountdownText.setText(TimeUtil.formatCountdown(0L));
                                                    guessButton.setImageResource(R.drawable.lottery_guess_opening);

                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            openingInProgress = false;
                                                            if (luckyGuessStatus == 1) {
                                                                loadGuessPage();
                                                            }
                                                            // The count advances even when the status has left 1
                                                            // and no reload was made.
                                                            drawRoundCount++;
                                                        }
                                                    }, 2000);
                                                } else {
                                                    if (openingInProgress) {
                                                        return;
                                                    }
                                                    openingInProgress = true;

                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            openingInProgress = false;
                                                            if (luckyGuessStatus == 1) {
                                                                loadGuessPage();
                                                            }
                                                            drawRoundCount++;
                                                        }
                                                    }, 10000);
                                                }
                                            }
                                            if (drawRoundCount >= 12) {
                                                return;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                    }
                                };
                                drawCountdownTimer.start();
                            }

                            // A positive delay means a group was picked recently. The button shows
                            // the normal image, and a second timer counts the delay down, updating
                            // the minutes text each second until it hides the text and shows the
                            // pick-again image at zero.
                            if (delayTime > 0) {
                                guessButton.setImageResource(R.drawable.guess_btn_normal);
                                chooseCountdownText.setText(TimeUtil.formatMinutes(delayTime) + "分钟后可再选一组");
                                chooseCountdownText.setVisibility(View.VISIBLE);
                                if (chooseCountdownTimer != null) {
                                    chooseCountdownTimer.cancel();
                                }
                                chooseCountdownTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
                                    @Override
                                    public void onTick(long l) {
                                        delayTime--;
                                        if (delayTime > 0) {
                                            chooseCountdownText.setText(TimeUtil.formatMinutes(delayTime) + "分钟后可再选一组");
                                        } else {
                                            chooseCountdownTimer.cancel();
                                            chooseCountdownText.setVisibility(View.GONE);
                                            guessButton.setImageResource(R.drawable.guess_once_again);
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                    }
                                };
                                chooseCountdownTimer.start();
                            } else {
                                // With no pick delay, the image follows the draw state. For
                                // example, status 1 with 30 seconds left shows the waiting image,
                                // status 1 at 0 shows opening, status 2 shows the claim image, and
                                // 60 seconds or more always shows pick-again.
                                chooseCountdownText.setVisibility(View.GONE);
                                if (luckyGuessCountdown < 60) {
                                    if (luckyGuessStatus == 1) {
                                        if (luckyGuessCountdown > 0) {
                                            guessButton.setImageResource(R.drawable.lottery_guess_wait);
                                        } else {
                                            guessButton.setImageResource(R.drawable.lottery_guess_opening);
                                        }
                                    } else if(luckyGuessStatus == 2) {
                                        guessButton.setImageResource(R.drawable.lottery_get_reward);
                                    } else {
                                        guessButton.setImageResource(R.drawable.guess_once_again);
                                    }
                                } else {
                                    guessButton.setImageResource(R.drawable.guess_once_again);
                                }
                            }
                        } else {
                            ToastUtil.show(BaseApplication.getHostContext(), page.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * 领取奖励
     */
    private void receiveReward() {
        // Fetches the finished round's result; loadGuessPage calls it whenever the page reports
        // status 2.
        RetrofitHttpManager.post("http://api.example/lottery/init_receive_reward")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        handleResult((String) data);
                    }

                    @Override
                    public void onError(ApiException e) {
                        ToastUtil.show(BaseApplication.getHostContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
                    }

                    public void handleResult(String data) {
                        Logger.log("GuessReward", data);

                        Gson gson = new Gson();
                        LotteryGuessRewardEnter reward =
                                gson.fromJson(data, LotteryGuessRewardEnter.class);
                        if (reward.getCode() == 1) {
                            rewardNumbers = reward.getData().getLucky_number();

                            // The winning numbers reach the your-number adapter only when
                            // non-empty, but the lucky adapter always receives them, null
                            // included.
                            if (rewardNumbers != null && rewardNumbers.size() > 0) {
                                if (yourAdapter != null) {
                                    yourAdapter.setLuckyNumbers(rewardNumbers);
                                }
                            }

                            if (luckyAdapter != null) {
                                luckyAdapter.setLuckyNumbers(rewardNumbers);
                            }

                            int isWin = reward.getData().getIs_win();
                            int bonusCash = reward.getData().getBonus_cash();
                            int bonusGold = reward.getData().getBonus_gold();
                            
                            // User info is refreshed so balances reflect any bonus; the dialog and
                            // the home broadcast follow whatever isWin is.
                            AccountManager.getInstance().refreshUserInfo();

                            showRewardDialog(isWin, bonusCash, bonusGold);

                            // 通知首页更新状态
                            Intent intent = new Intent("update_home");
                            // Local broadcast with action update_home and extra page=guess,
                            // delivered only to receivers in this process.
                            intent.putExtra("page", "guess");
                            LocalBroadcastManager.getInstance(BaseApplication.getHostContext()).sendBroadcast(intent);
                        } else {
                            ToastUtil.show(BaseApplication.getHostContext(), reward.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * 展示开奖结果
     */
    private void showRewardDialog(int isWin, int cash, int gold) {
        Logger.log("GuessReward", isWin + "  " + cash + "   " + gold + "    draw");
        // A dialog cannot be shown on a finishing activity, nor once the page has left it. Showing
        // one there fails on the window token.
        if (getActivity() == null || getActivity().isFinishing())
            return;

        // The dialog is made non-cancellable, so back presses and outside taps are ignored. The OK
        // button is the only way out and the only place rewardAcknowledged is set.
        Dialog dialog = new Dialog(getActivity(), R.style.BaseDialog);
        dialog.setContentView(R.layout.lottery_guess_reward_dialog);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView textView = dialog.findViewById(R.id.tv_desc);
        ImageView imageView = dialog.findViewById(R.id.img_reward);
        View btn_ok = dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                // From here on, the guess button closes the activity rather than starting a new
                // pick.
                rewardAcknowledged = true;

                guessButton.setImageResource(R.drawable.guess_btn_normal);

                Logger.log("GuessVisible", "isLotteryDrawVisible=" + userVisible);

                // If the fragment is not the visible page when the user dismisses the dialog, the
                // host is asked to go back.
                if(!userVisible && backListener != null) {
                    backListener.onBack(true);
                }
            }
        });

        ImageView imageViewTop = dialog.findViewById(R.id.img_top);
        // An isWin of 0 shows the no-win art and text; any other value shows the win art with an
        // amount.
        if (isWin == 0) {
            imageViewTop.setImageResource(R.drawable.lottery_guess_no_title);
            imageView.setImageResource(R.drawable.lottery_guess_no_reward);
            textView.setText("看视频多选几组号码，可大大增加中奖概率哟~");
        } else {
            imageViewTop.setImageResource(R.drawable.lottery_guess_title);
            imageView.setImageResource(R.drawable.lottery_guess_reward);
            String str = null;
            // Cash takes priority over gold: cash 5 with gold 100 shows 5 as cash, and gold is
            // shown only when cash is 0 or less. The amount is wrapped in a font colour that
            // differs from the surrounding text.
            if (cash > 0) {
                str = "<font color=#ffffff>赢得</font><font color=#FFEB45>" + cash + "</font><font color=#ffffff>现金</font>";
            } else if (gold > 0) {
                str = "<font color=#ffffff>赢得</font><font color=#FFEB45>" + gold + "</font><font color=#ffffff>金币</font>";
            }
            textView.setText(Html.fromHtml(str));
        }
        dialog.show();
    }

    /**
     * 初始化控件
     */
    private void bindViews(View v) {
        backButton = v.findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        drawCountdownText = v.findViewById(R.id.tv_countdown_to_draw);
        rulesText = v.findViewById(R.id.rules);
        rulesText.setOnClickListener(this);

        guessButton = v.findViewById(R.id.guess_buttom);
        guessButton.setOnClickListener(this);
        chooseCountdownText = v.findViewById(R.id.tv_countdown_to_choose);

        // Shows the field's current value, which is zero on first creation, or the previous count
        // if the view is rebuilt.
        drawCountdownText.setText(TimeUtil.formatCountdown(luckyGuessCountdown));
        chooseCountdownText.setVisibility(View.GONE);

        initLuckyRecycler(v);
        initYourRecycler(v);
    }

    /**
     * 初始化幸运号码 RecyclerView
     */
    private void initLuckyRecycler(View v) {
        luckyRecycler = v.findViewById(R.id.rlv_lucky);
        luckyRecycler.setHasFixedSize(true);
        luckyRecycler.setFocusable(false);
        luckyRecycler.setFocusableInTouchMode(false);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 6);
        // Passed to the spacing decoration; keep it equal to the six columns given to the layout
        // manager.
        int spanCount = 6;
        luckyRecycler.addItemDecoration(new GridSpacingDecoration(
                spanCount,
                getResources().getDimensionPixelSize(R.dimen.lottery_guess_small_item),
                true
        ));
        luckyRecycler.setLayoutManager(layoutManager);
        // Starts empty; loadGuessPage later passes in the server list via setData.
        luckyNumbers = new ArrayList<>();
        luckyAdapter = new LuckyNumberAdapter(getContext(), luckyNumbers);
        luckyRecycler.setAdapter(luckyAdapter);
    }

    /**
     * 初始化你的号码 RecyclerView
     */
    private void initYourRecycler(View v) {
        yourRecycler = v.findViewById(R.id.rlv_your);
        yourRecycler.setHasFixedSize(true);
        yourRecycler.setFocusable(false);
        yourRecycler.setFocusableInTouchMode(false);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        yourRecycler.setLayoutManager(manager);
        // Starts empty; loadGuessPage later passes in the server groups via setData when the
        // response carries them.
        guessNumbers = new ArrayList<>();
        yourAdapter = new YourNumberAdapter(getContext(), guessNumbers);
        yourRecycler.setAdapter(yourAdapter);
        Log.d("GuessPage", "initYourRecyclerView: ");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back: {
                if (finishListener != null) {
                    finishListener.finish();
                }
                break;
            }
            case R.id.rules: {
                LotteryGuessRules.showRules(getContext());
                break;
            }
            case R.id.guess_buttom: {
                // Near the draw (1 to 60 seconds left, status 1), and at or past the draw time
                // (status 1), the click only shows a toast and does nothing else.
                if (luckyGuessCountdown <= 60 && luckyGuessCountdown > 0 && luckyGuessStatus == 1) {
                    ToastUtil.show(BaseApplication.getHostContext(), "临近开奖，请等待开奖", Toast.LENGTH_LONG);
                    break;
                }

                if (luckyGuessCountdown <= 0 && luckyGuessStatus == 1) {
                    ToastUtil.show(BaseApplication.getHostContext(), "正在开奖，请等待开奖", Toast.LENGTH_LONG);
                    break;
                }

                // A pending pick delay or an acknowledged result closes the host activity instead
                // of starting a pick.
                if (delayTime > 0 || rewardAcknowledged) {
                    getActivity().finish();
                } else {
                    // Without a video requirement, the next pick is granted at once; with one, the
                    // pick waits for the rewarded video and the server's reply.
                    if (isNextBetting && !luckyGuessIsVideo) {
                        if (chooseNumListener != null) {
                            chooseNumListener.onChooseNum(true);
                        }
                    }
                    if (luckyGuessIsVideo) {
                        ToastUtil.show(BaseApplication.getHostContext(), "观看完视频后即可进行选号", Toast.LENGTH_LONG);

                        EventTracker.track("b_click_lottery_ad", null);
                        AdManager.getInstance().showRewardVideo(new AdManager.RewardAdCallback() {
                            @Override
                            public void onShow(String s) {

                            }

                            @Override
                            public void onClose(String s, boolean b) {
                                // Closing the video reports to the server, and reportVideoClosed
                                // grants the pick only if the server accepts it.
                                reportVideoClosed();
                            }

                            @Override
                            public void onError(String s) {
                                ToastUtil.show(BaseApplication.getHostContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
                            }

                            @Override
                            public void onVideoComplete(String s) {

                            }
                        }, AdManager.getFeedSlotId(), null);
                    }
                }
                break;
            }
        }
    }


    /**
     * 观看视频完成之后，调用接口，通知后台，完成选号
     */
    private void reportVideoClosed() {
        // Tells the server the video for this lottery type was closed; a reply with code 1 lets
        // the host open number picking.
        Map<String, String> params = new HashMap<>();
        params.put("lottery_type", "lucky_guess");
        PostRequest request =
                RetrofitHttpManager.post("http://api.example/lottery/close_video")
                        .params(params);
        request.execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object data) {
                handleResult((String) data);
            }

            @Override
            public void onError(ApiException e) {
                ToastUtil.show(BaseApplication.getHostContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
            }

            public void handleResult(String data) {
                Logger.log(logTag, data);

                try {
                    JSONObject object = new JSONObject(data);
                    // A missing code defaults to 0 and is treated as failure; JSON parse errors
                    // are only logged.
                    int code = object.optInt("code", 0);
                    if (code == 1) {
                        if (chooseNumListener != null) {
                            chooseNumListener.onChooseNum(true);
                        }
                    } else {
                        ToastUtil.show(BaseApplication.getHostContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e.getMessage());
                }
            }
        });
    }

    /**
     * 刷新『猜号码』页面数据
     */
    public void refresh() {
        Logger.log("GuessVisible", "refresh");
        // Requests fresh data, then clears the lucky numbers right away; the request is
        // asynchronous, so the list stays empty until the response calls setData.
        loadGuessPage();
        if (luckyAdapter != null) {
            luckyAdapter.reset();
            luckyAdapter.setData(new ArrayList<Integer>());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each cast throws ClassCastException if the activity does not implement that interface.
        finishListener = (FinishListener) getActivity();
        chooseNumListener = (ChooseNumListener) getActivity();
        backListener = (BackListener) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the finish and choose-number references, so the null checks in onClick and
        // reportVideoClosed skip a detached host.
        finishListener = null;
        chooseNumListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling both timers and the pending reloads stops ticks and requests from touching
        // views after the fragment is destroyed; guessButton is non-null only once bindViews has
        // run.
        if (drawCountdownTimer != null) {
            drawCountdownTimer.cancel();
        }
        if (chooseCountdownTimer != null) {
            chooseCountdownTimer.cancel();
        }
        if (guessButton != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public interface ChooseNumListener {
        /**
         * Called with true both for a direct pick and after the server accepts the video close.
         */
        void onChooseNum(boolean success);
    }

    public interface BackListener {
        /**
         * Called with true when the result dialog is dismissed while the fragment is not the
         * visible page.
         */
        void onBack(boolean success);
    }

    @Override
    protected String getPageName() {
        return "p_lottery_scratch_draw";
    }

    public interface FinishListener {
        /**
         * Called when the back image is clicked.
         */
        void finish();
    }

}
