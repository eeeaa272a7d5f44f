/*
 * Shows one scratch card identified by a card number, then lets the user claim its reward. On
 * creation the views are set up and the card layout is loaded from the server. The prize labels
 * come partly from the launch extras and partly from the response. When both scratch areas have
 * been cleared, the card is submitted. A reward dialog appears, and it can offer a rewarded video
 * whose completion claims a further reward through a second request. Once the card has been
 * submitted, or the screen closes after two scratches, a single local "update_home" broadcast is
 * sent.
 */
package com.torraria.video.home.joy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.baseutils.Logger;
import com.appbox.baseutils.StringUtil;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.stats.EventTracker;
import com.lannevel.box.base.AppBoxBaseActivity;
import com.lannevel.box.dialog.DialogHelper;
import com.lannevel.box.misc.ToastUtil;
import com.torraria.video.ads.AdManager;
import com.torraria.video.audio.BackgroundMusicPlayer;
import com.torraria.video.home.joy.adapter.ScratchElementAdapter;
import com.torraria.video.home.joy.dialog.LotteryHintDialog;
import com.torraria.video.home.joy.entry.LotteryScatchEntry;
import com.torraria.video.home.joy.views.ScratchView;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class LotteryScratchActivity extends AppBoxBaseActivity implements View.OnClickListener {

    private TextView rewardText, nameText, flashCoinText;
    private String cardNum;
    private int reward;
    private ScratchView topScratchView, bottomScratchView;
    private RecyclerView rewardList;
    private ImageView coinImage, hintImage, coinIcon;
    private LotteryScratchActivity lotteryScratchActivity;
    private String rewardType;
    private Dialog dialog;
    /**
     * Number of scratch areas fully cleared so far, on a scale of 0 to 2. It gates both the submit
     * request and the home update in onDestroy.
     */
    private int scratchedCount = 0; // 刮开统计
    /**
     * Set by the first sendHomeUpdate call, so the submit path and onDestroy together broadcast at
     * most once.
     */
    private boolean homeUpdateSent = false; // 防止重复发消息
    private int scratchLimit = 3; // 默认3

    /**
     * The reward amount and its type ("gold" or any other value) come from the caller and are
     * shown as given; only the secondary prize comes from the server.
     */
    public static void startLotteryActivity(Context context, String cardNum, int reward, String rewardType) {
        Intent intent = new Intent(context, LotteryScratchActivity.class);
        intent.putExtra("card_num", cardNum);
        intent.putExtra("reward", reward);
        intent.putExtra("reward_type", rewardType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery_scratch_activity);
        cardNum = getIntent().getStringExtra("card_num");
        reward = getIntent().getIntExtra("reward", 0);
        rewardType = getIntent().getStringExtra("reward_type");

        // Views are looked up before the request starts, so the response handler can fill them in.
        initViews();
        loadCardPage();
        lotteryScratchActivity = this;
    }


    /**加载刮奖卡数据**/
    private void loadCardPage() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("card_num", cardNum);
        PostRequest postRequest = RetrofitHttpManager.post("http://api.example/lottery/scratch_card_page")
                .params(params);
        // A failed request, a null parse, a code other than 1, and a parse exception all lead to
        // the same generic network-error toast.
        postRequest.execute(new SimpleCallBack() {

            @Override
            public void onError(ApiException e) {
                ToastUtil.show(BaseApplication.getHostContext(),"网络异常，请稍后再试",Toast.LENGTH_LONG);
            }
            @Override
            public void onSuccess(Object o) {
                handleResult((String) o);
            }
            public void handleResult(String data) {
                Logger.log("LotteryScratchActivity", data);
                try {
                    Gson gson = new Gson();
                    LotteryScatchEntry lotteryScratchEntry = gson.fromJson(data, LotteryScatchEntry.class);
                    if (lotteryScratchEntry!=null){
                        if (lotteryScratchEntry.getCode() == 1) {
                            // Only code 1 counts as success; its data block drives the card
                            // layout.
                            showPrize(lotteryScratchEntry.getData());
                        }else {
                            ToastUtil.show(BaseApplication.getHostContext(),"网络异常，请稍后再试",Toast.LENGTH_LONG);
                        }
                    }else {
                        ToastUtil.show(BaseApplication.getHostContext(),"网络异常，请稍后再试",Toast.LENGTH_LONG);
                    }

                } catch (Exception e) {
                    Logger.log("LotteryScratchActivity", e.getMessage());
                    ToastUtil.show(BaseApplication.getHostContext(),"网络异常，请稍后再试",Toast.LENGTH_LONG);
                }
            }
        });
    }



    /** 展示刮刮卡样式**/
    private void showPrize(LotteryScatchEntry.DataBean dataBean) {
        // A success response without a data block leaves the card unfilled and shows no error.
        if (dataBean==null){
            return;
        }
        nameText.setText("集齐3个"+dataBean.getWin_element_name()+"即可赢得大奖！");
        // The headline prize uses the type from the intent: "gold" shows coins, and anything else,
        // including null, shows cash.
        if (Objects.equals(rewardType, "gold")){
            rewardText.setText(reward+"金币");
            coinImage.setImageResource(R.drawable.lottery_flash_coin);
        }else {
            rewardText.setText(reward+"元现金");
            coinImage.setImageResource(R.drawable.lottery_crash);
        }
        // The secondary prize uses the server's own reward type. Cash keeps its decimals, while
        // coins are cut to an int, so 12.7 becomes "12金币".
        if (StringUtil.isEqual("cash",dataBean.getReward_type())) {
            flashCoinText.setText(dataBean.getSlave_prize() + "元现金");
            coinIcon.setImageResource(R.drawable.cash_icon);
        } else {
            flashCoinText.setText((int) dataBean.getSlave_prize() + "金币");
            coinIcon.setImageResource(R.drawable.coin_icon);
        }

        // The grid has three columns, which are set in initViews.
        rewardList.setAdapter(new ScratchElementAdapter(this,dataBean.getMaster_element()));
    }

    /** 初始化控件**/
    private void initViews() {
        Logger.log("cyh", "initView ");
        ImageView backImg;

        rewardText = findViewById(R.id.tv_reward);
        nameText = findViewById(R.id.tv_name);
        flashCoinText = findViewById(R.id.tv_flash_coin);
        hintImage = findViewById(R.id.img_hint);
        topScratchView = findViewById(R.id.scratch_top);
        coinIcon = findViewById(R.id.coin_img);
        topScratchView.setEraserSize(80);
        topScratchView.setMaxPercent(50);
        // Both scratch layers share the same settings and the same completion logic, so the user
        // may scratch them in either order.
        topScratchView.setEraseStatusListener(new ScratchView.EraseStatusListener() {
            @Override
            public void onCompleted(View view) {
                // Hiding the finished layer reveals the content under it, and the count then
                // decides whether the card can be submitted.
                topScratchView.setVisibility(View.GONE);
                scratchedCount++;
                submitScratchCard();
            }

            @Override
            public void onProgress(int percent) {
            }
        });
        topScratchView.setWatermark(R.drawable.lottery_scratch_top);
        bottomScratchView = findViewById(R.id.scratch_bottom);
        bottomScratchView.setMaxPercent(50);
        bottomScratchView.setEraserSize(80);
        bottomScratchView.setEraseStatusListener(new ScratchView.EraseStatusListener() {
            @Override
            public void onCompleted(View view) {
                bottomScratchView.setVisibility(View.GONE);
                scratchedCount++;
                submitScratchCard();
            }

            @Override
            public void onProgress(int percent) {
            }
        });
        bottomScratchView.setWatermark(R.drawable.lottery_scratch_bottom);
        coinImage = findViewById(R.id.img_coin);
        hintImage.setOnClickListener(this);
        rewardList = findViewById(R.id.recyvlerview);
        // Three columns for the element grid.
        rewardList.setLayoutManager(new GridLayoutManager(this,3));
        backImg = findViewById(R.id.img_back);
        backImg.setOnClickListener(this);
    }

    /**开奖**/
    private void submitScratchCard() {
        // Acts only on the second completion: with one layer done it returns, and any later call
        // finds a count above 2 and returns too.
        if (scratchedCount != 2) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("card_num", cardNum);
        PostRequest postRequest = RetrofitHttpManager.post("http://api.example/lottery/scratch_card_submit")
                .params(params);
        postRequest.execute(new SimpleCallBack() {
            @Override
            public void onError(ApiException e) {
                ToastUtil.show(BaseApplication.getHostContext(),"网络异常，请稍后再试",Toast.LENGTH_LONG);
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((String) o);
            }
            public void handleResult(String data) {

                Logger.log("cyh", "showReward  onSuccess s " + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing or non-numeric code reads as 0, which counts as failure and does
                    // nothing visible.
                    int code = jsonObject.optInt("code", 0);
                    if (code == 1) {
                        JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                        // A response with code 1 but no "data" object throws here, and the catch
                        // shows the network-error toast.
                        int bonusGold = dataJsonObject.optInt("bonus_gold", 0);
                        double bonusCash = dataJsonObject.optDouble("bonus_cash", 0);
                        String formatCash = String.format("%.2f", bonusCash);
                        String text;
                        // For example, 50 gold with 0 cash gives "+50金币", 0 gold with 1.5 cash
                        // gives "+1.50元", and both together give "+50金币=1.50元". If both are 0, the
                        // first branch applies and shows "+0金币".
                        if (bonusCash == 0){
                            text = "+" + bonusGold + "金币";

                        } else if (bonusGold == 0){
                            text = "+" + formatCash + "元";
                        }else {
                            text = "+" + bonusGold + "金币=" + formatCash + "元";
                        }
                        BackgroundMusicPlayer.getInstance().play(LotteryScratchActivity.this, R.raw.right);
                        DialogHelper.showRewardAdDialog(LotteryScratchActivity.this, text,
                                "", DialogHelper.GUAGUA_DIALOG_TYPE, new DialogHelper.RewardCallback() {
                                    @Override
                                    public void onRewardClick() {
                                        AdManager.getInstance().showRewardVideo(new AdManager.RewardAdCallback() {
                                            @Override
                                            public void onError(String str) {
                                                ToastUtil.show(BaseApplication.getHostContext(),"网络异常，请稍后再试",Toast.LENGTH_LONG);
                                            }

                                            @Override
                                            public void onClose(String ecpm, boolean completed) {
                                                // A video that was skipped forfeits the extra reward
                                                // and closes the card; only a completed video goes
                                                // on to claim it.
                                                if (!completed){
                                                    ToastUtil.show(BaseApplication.getHostContext(),"跳过视频，翻倍失败",Toast.LENGTH_LONG);
                                                    finish();
                                                }else {
                                                    closeVideoAndReward();
                                                }
                                            }

                                            @Override
                                            public void onVideoComplete(String ecpm) {
                                            }

                                            @Override
                                            public void onShow(String ecpm) {
                                                HashMap<String, String> hashMap = new HashMap<>();
                                                hashMap.put("dialogType", DialogHelper.GUAGUA_DIALOG_TYPE);
                                                EventTracker.track("b_show_video", hashMap);
                                            }
                                        },AdManager.getFeedSlotId(),null);

                                    }
                                    @Override
                                    public void onRewardClose() {
                                        finish();
                                    }
                                });
                        // Runs as soon as the dialog is shown, without waiting for the user's
                        // choice, so the home screen is told about the change at once.
                        AccountManager.getInstance().refreshUserInfo();
                        sendHomeUpdate();
                    }

                } catch (Exception e) {
                    Logger.log("LotteryScratchActivity", e.getMessage());
                    ToastUtil.show(BaseApplication.getHostContext(),"网络异常，请稍后再试",Toast.LENGTH_LONG);
                }

            }
        });
    }

    /**
     * 关闭视频并发放奖励
     */
    private void closeVideoAndReward() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("lottery_type","scratch_in_card");
        params.put("card_num", cardNum);
        PostRequest postRequest = RetrofitHttpManager.post("http://api.example/lottery/close_video").params(params);
        postRequest.execute(new SimpleCallBack() {
            @Override
            public void onError(ApiException e) {
                ToastUtil.show(BaseApplication.getHostContext(),"网络异常，请稍后再试",Toast.LENGTH_LONG);
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((String) o);
            }
            public void handleResult(String data) {
                // User info is refreshed on every successful response, before the body is parsed,
                // even when the code says failure.
                AccountManager.getInstance().refreshUserInfo();
                Logger.log("LotteryScratchActivity", data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code", 0);
                    if (code == 1) {
                        JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                        int bonusGold = dataJsonObject.optInt("bonus_gold", 0);
                        double bonusCash = dataJsonObject.optDouble("bonus_cash", 0);
                        // In either branch, the open reward dialog is updated with the amounts
                        // from this response, and closing it finishes the activity.
                        if ("com.draw.guess".equals("com.suppose.gourmet") || "com.funny.emoji".equals("com.suppose.gourmet")) {
                            DialogHelper.refreshDoubleRewardDialog(bonusGold, bonusCash, new DialogHelper.RewardCallback() {
                                @Override
                                public void onRewardClick() {
                                }

                                @Override
                                public void onRewardClose() {
                                    finish();
                                }
                            });
                        } else {
                            DialogHelper.refreshRewardDialog(bonusGold, bonusCash, new DialogHelper.RewardCallback() {
                                @Override
                                public void onRewardClick() {

                                }

                                @Override
                                public void onRewardClose() {
                                    finish();

                                }
                            });
                        }

                        Logger.log("LotteryScratchActivity","updateUserInfo");
                    }
                } catch (Exception e) {
                    // Failures here are only logged; the user sees no toast, and any dialog
                    // already shown stays open.
                    Logger.log("LotteryScratchActivity", e.getMessage());
                    Logger.logException(e);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back icon closes the card, and the hint icon opens the rules dialog without leaving
        // the screen.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_hint:
                LotteryHintDialog.show(this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lotteryScratchActivity = null;
        dialog = null;
        // Both scratch views are released once the activity is gone.
        if (topScratchView != null) {
            topScratchView.release();
        }
        if (bottomScratchView != null) {
            bottomScratchView.release();
        }
        // A card left with fewer than two scratches sends no update. Otherwise the broadcast goes
        // out, unless the submit path already sent it.
        if (scratchedCount < 2) {
            doNothing();
        } else {
            sendHomeUpdate();
        }
    }

    /**
     * Sends the broadcast to local receivers only; the flag allows one send per activity instance.
     */
    private void sendHomeUpdate() {
        if (!homeUpdateSent) {
            homeUpdateSent = true;
            Intent intent = new Intent("update_home");
            LocalBroadcastManager.getInstance(BaseApplication.getHostContext()).sendBroadcast(intent);
        }
    }

    private void doNothing() {
    }

    @Override
    protected String getPageName() {
        return "p_lottery_scratch";
    }
}
