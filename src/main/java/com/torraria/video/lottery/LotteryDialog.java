/*
 * Shows a full-screen dialog with a nine-cell lottery grid and a countdown, linking the grid view
 * to the server draw request and to the follow-up reward dialogs. On create it fills the grid's
 * labels from the shared list in LotteryInfoLoader, fetching that list first when it is null,
 * starts the countdown, and sets the center tap to request a draw. The server's result is kept in
 * fields and handed to the view as a ring offset. The view then spins and calls onLotteryFinish,
 * which closes this dialog and opens a success dialog chosen by the guide flag and reward type.
 * The countdown timer is one static instance shared by all dialogs.
 */
package com.torraria.video.lottery;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.appbox.baseutils.Logger;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.stats.EventTracker;
import com.lannevel.box.dialog.DialogHelper;
import com.lannevel.box.message.PersonRefreshMessageEvent;
import com.lannevel.box.misc.ToastUtil;
import com.lannevel.box.misc.TimeUtil;
import com.torraria.video.reward.RedRequestUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LotteryDialog extends Dialog implements LotteryDialogView.LotteryFinishCallBack{

    /**
     * Milliseconds given to startCountDown in onCreate; zero, a negative value or Long.MAX_VALUE
     * starts no timer.
     */
    private long countDownMillis;
    private Context context;

    // 奖励结果信息存储变量
    private boolean drawStarted = false;  // 是否已点击抽奖
    /**
     * Server position, 1-based; the grid view gets it minus one, and onLotteryFinish reads
     * luckInfoList at the same minus-one index.
     */
    private int luckResult = 0;
    /**
     * Next level from the draw reply, passed as text to the guide success dialog and to the cash
     * or gold one.
     */
    private int nextLevel = 0;
    private String rewardValue = "";
    private String rewardType = "";

    /**
     * Read for the click tracking parameter and, when true, picks the guide success dialog
     * whatever the reward type.
     */
    private boolean guide;

    private CountDownListener countDownListener;
    /**
     * Static, so one timer exists for all dialogs: starting a countdown cancels whatever timer was
     * running, even one started by another dialog.
     */
    private static CountDownTimer countDownTimer;

    /**
     * Level sent with the draw request and tracking, and given to the success dialog used for
     * rewards other than cash or gold.
     */
    private int lotteryLevel;

    /**
     * Handed to whichever success dialog follows the draw; it is not registered on this dialog
     * itself.
     */
    private final DialogInterface.OnDismissListener dismissListener;


    public LotteryDialog(@NonNull Context context, long countDownMillis, int level, DialogInterface.OnDismissListener dismissListener) {
        super(context, R.style.BaseDialog);
        this.countDownMillis = countDownMillis;
        this.lotteryLevel = level;
        this.context = context;
        this.dismissListener = dismissListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lottery);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Outside touches cannot close the dialog until the countdown ends, where
        // onCountDownFinish allows it.
        setCanceledOnTouchOutside(false);

        // 初始化 九宫格信息-------------------------------------------
        final LotteryDialogView lotteryView = findViewById(R.id.lotteryview);

        // Labels go into the view right away when the list is cached, or after the network reply
        // otherwise; until then cards are drawn without text.
        prepareLuckConfigs(lotteryView);

        lotteryView.setDraw(drawStarted);  // 如果drawStarted为false 是等待抽奖，展示中间有开始抽奖图标的九宫格
        lotteryView.setOnLotteryFinishCallBack(this);

        final TextView luckyCountDownView = findViewById(R.id.lucky_count_down);

        // Timer callbacks arrive as main-thread messages after onCreate returns, so the listener
        // set below is in place for the first tick.
        startCountDown(countDownMillis);

        // 抽奖点击逻辑事件--------------------------------------------

        lotteryView.setOnLuckyClickListener(new LotteryDialogView.OnLuckyClickListener() {
            @Override
            public void onClick(boolean begin) {
                HashMap<String, String> params = new HashMap<>();
                params.put("isGuide", "" + guide);
                EventTracker.track("b_go_draw_click", params);
                // Marking the grid drawn makes the view ignore later center taps, since
                // onTouchEvent requires isDrawn() to be false.
                drawStarted = true;
                lotteryView.setDraw(true);  // 中间卡切换为已抽奖图标
                RedRequestUtil.requestLuckyDraw(lotteryLevel, new RedRequestUtil.LuckyDrawCallback() {
                    @Override
                    public void onLuckyDraw(int position, int nextLevel, String type, String value) {
                        AccountManager.getInstance().refreshUserInfo();

                        // Results are stored before the spin starts because onLotteryFinish reads
                        // them once the animation ends.
                        luckResult = position;
                        LotteryDialog.this.nextLevel = nextLevel;
                        rewardType = type;
                        rewardValue = value;

                        // Position 5 gives offset 4, so the spin stops 28 steps later on cell 8,
                        // which buildLuckConfigs filled from list entry 4.
                        lotteryView.setLuckNum(luckResult - 1);  // 获取当前静止小卡片的索引
                        lotteryView.startLottery();  // 开始抽奖动画

                        HashMap<String, String> params = new HashMap<>();
                        params.put("level", "" + lotteryLevel);
                        EventTracker.track("b_go_draw_success", params);
                    }

                    @Override
                    public void onLuckyDrawError(String errMsg) {
                        // A blank error message falls back to a default text; dismiss also stops
                        // the shared timer.
                        ToastUtil.show(BaseApplication.getContext(), TextUtils.isEmpty(errMsg) ? "抽奖失败" : errMsg, Toast.LENGTH_LONG);
                        dismiss();
                    }
                });
            }
        });

        setCountDownListener(new CountDownListener() {
            @Override
            public void onCountDownTick(long millisUntilFinished) {
                // Whole seconds, truncated: 65900 ms becomes 65.
                String time = TimeUtil.formatSeconds(millisUntilFinished / 1000);

                luckyCountDownView.setText(time);
            }

            @Override
            public void onCountDownFinish() {
                // Once time runs out the center shows the drawn icon, taps no longer reach a
                // listener, the spin state is cleared and the dialog can be closed by touching
                // outside it.
                lotteryView.setDraw(true);  // 中间卡切换为已抽奖图标
                lotteryView.setOnLuckyClickListener(null);
                lotteryView.resetLottery();  //  清理数据
                setCanceledOnTouchOutside(true);
                // Cancels and clears the shared timer, which has already finished at this point.
                cancelCountDown();
            }
        });

    }

    /**
     * Uses the cached prize list when present; otherwise posts the same request as
     * LotteryInfoLoader.load, stores the parsed list into the shared static field and builds the
     * grid from it. A failed request, a code other than 1 or a parse error leaves the list null
     * and the grid without labels.
     */
    private void prepareLuckConfigs(final LotteryDialogView lotteryView) {
        if (LotteryInfoLoader.luckInfoList == null) {
            RetrofitHttpManager.post("http://lottery.example/reward/lucky_draw_info").execute(new SimpleCallBack() {
                @Override
                public void onSuccess(Object t) {
                    parseLuckInfo((String) t);
                }

                public void parseLuckInfo(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only a code of 1 stores the list; a missing data or info field throws
                        // inside the try and is swallowed, leaving the list null.
                        if (jsonObject.optInt("code") == 1) {
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            Type listType = new TypeToken<ArrayList<LotteryInfoEntity>>() {
                            }.getType();
                            LotteryInfoLoader.luckInfoList  = new Gson().fromJson(dataObject.optJSONArray("info").toString(), listType);
                            buildLuckConfigs(lotteryView);
                        }
                    } catch (Exception e) {
                    }
                    // Logged after parsing, whether or not it succeeded.
                    Logger.log("LOTTERY_URL", "result=" + result);
                }

                @Override
                public void onError(ApiException e) {
                }
            });
        } else {
            buildLuckConfigs(lotteryView);
        }
    }

    /**
     * Reorders the server list, which runs clockwise round the ring from the top left, into the
     * row-major order the view draws, with a blank center card. Entries 0 to 2 fill the top row, 7
     * goes left of center and 3 right of it, and 6, 5, 4 fill the bottom row left to right, so
     * list index p-1 sits on the cell that ring step p-1 lights.
     */
    private void buildLuckConfigs(LotteryDialogView lotteryView) {

        if (LotteryInfoLoader.luckInfoList == null) return;

        List<LotteryInfoEntity> infos = new ArrayList<>();

        // Only lists shorter than nine are mapped, and they need at least eight entries since
        // index 7 is read; with nine or more, infos stays empty and setLuckConfs keeps the view's
        // previous labels.
        if (LotteryInfoLoader.luckInfoList.size() < 9) {
            for (int i = 0; i < 9; i++) {
                if (i < 3) {
                    infos.add(i, LotteryInfoLoader.luckInfoList.get(i));
                }

                if (i == 3) {
                    infos.add(3, LotteryInfoLoader.luckInfoList.get(7));
                }

                if (i == 4) {

                    // Empty strings rather than null because the view measures msg1 for every
                    // cell, the center included.
                    LotteryInfoEntity infoEntity = new LotteryInfoEntity();
                    infoEntity.setPosition(5);
                    infoEntity.setType("");
                    infoEntity.setMsg1("");
                    infoEntity.setMsg2("");
                    infos.add(4, infoEntity);
                }

                if (i == 5) {
                    infos.add(5, LotteryInfoLoader.luckInfoList.get(3));
                }

                if (i == 6) {
                    infos.add(6, LotteryInfoLoader.luckInfoList.get(6));
                }

                if (i == 7) {
                    infos.add(7, LotteryInfoLoader.luckInfoList.get(5));
                }

                if (i == 8) {
                    infos.add(8, LotteryInfoLoader.luckInfoList.get(4));
                }
            }
        }

        lotteryView.setLuckConfs(infos);
    }

    public void startCountDown(long time) {
        // The previous timer is cancelled first, even when the new time starts nothing.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Zero, negative or Long.MAX_VALUE leaves no countdown running; the cancelled timer's
        // reference is kept until cancelCountDown.
        if (time <= 0 || time == Long.MAX_VALUE) {
            return;
        }
        // Ticks every second; the listener is looked up on each tick, so it can be set after
        // start.
        countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (countDownListener != null) {
                    countDownListener.onCountDownTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (countDownListener != null) {
                    countDownListener.onCountDownFinish();
                }
            }
        }.start();
    }

    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Cleared so the next startCountDown has nothing left to cancel.
        countDownTimer = null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The timer is static and its listener holds this dialog's views: it ends with the dialog.
        cancelCountDown();
    }

    public void setCountDownListener(CountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    /**
     * Receives the shared timer's callbacks on the main thread.
     */
    public interface CountDownListener {
        void onCountDownTick(long millisUntilFinished);

        void onCountDownFinish();

    }

    @Override
    public void onLotteryFinish() {
        dismiss();

        EventBus.getDefault().post(new PersonRefreshMessageEvent(0));

        if (guide) {
            DialogHelper.createWithdraw3SuccessDialog(context, rewardType, rewardValue, nextLevel + "", dismissListener).show();
        } else if ("cash".equalsIgnoreCase(rewardType) || "gold".equalsIgnoreCase(rewardType)) {
            DialogHelper.createWithdraw2SuccessDialog(context, rewardType, rewardValue, nextLevel + "", dismissListener).show();
        } else {
            // Without the cached list no entry can be checked, so no success dialog opens.
            if(LotteryInfoLoader.luckInfoList == null) return;

            if (!LotteryInfoLoader.luckInfoList.get(luckResult - 1).getMsg1().isEmpty()) {
                DialogHelper.createWithdraw1SuccessDialog(context, rewardValue, lotteryLevel, dismissListener).show();
            }
        }
    }
}
