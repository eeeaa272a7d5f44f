/*
 * Shows a lottery home screen with a vertical list of scratch cards and a button that opens the
 * lucky-guess page, with a countdown to the next guess draw. The nested loader posts one request
 * and turns the reply into a card list. It also stores the guess status and countdowns in fields.
 * When loading completes, those values go to the adapter and to refreshLotteryState, which shows
 * either a countdown or the money text, starts a per-second timer, schedules reloads while the
 * draw is opening and, on first use, shows a guide. A local broadcast receiver lives from
 * onCreateView to onDestroyView and triggers reloads or scrolling.
 */
package com.torraria.video.home.joy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.baseutils.GlobalConfig;
import com.appbox.baseutils.SpUtils;
import com.appbox.baseutils.StringUtil;
import com.appbox.baseutils.Logger;
import com.appbox.baseutils.AppContext;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.base.adapter.BaseRecyclerAdapter;
import com.lannevel.box.base.baseloader.ILoadingView;
import com.lannevel.box.base.baseloader.DataLoader;
import com.lannevel.box.base.baseloader.ListLoader;
import com.lannevel.box.base.fragment.BaseListFragment;
import com.lannevel.box.misc.ToastUtil;
import com.lannevel.box.stats.EventTracker;
import com.torraria.video.customview.DrawTitleView;
import com.torraria.video.home.joy.adapter.LotteryHomeAdapter;
import com.torraria.video.home.joy.entry.LotteryHomeEntry;
import com.torraria.video.home.joy.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class LotteryHomeFragment extends BaseListFragment{

    /**
     * Set by createLoader and set again to a new instance by initLoader, so the adapter keeps
     * whichever instance existed when createAdapter ran.
     */
    private LotteryCardLoader cardLoader;
    private View titleView;

    /**
     * Only one timer runs at a time: startCountdown cancels the previous one, and an "update_home"
     * broadcast for the guess page cancels it and sets this to null.
     */
    private CountDownTimer countDownTimer;
    private long scratchCardCountdown = 0;
    /**
     * Seconds until the guess draw, as parsed from the last reply; startCountdown copies it into
     * guessCountdownSeconds, which is what ticks down.
     */
    private long luckyGuessCountdown = 0;
    private String scratchCardDesc;

    private LotteryActionReceiver actionReceiver;

    private TextView lotteryButton;
    private TextView moneyText;
    private TextView hintText;
    private TextView timeText;

    private boolean scratchCardIsVideo;
    /**
     * Static, so onClick and other instances read the status of the last parse; the code acts on 0
     * (default button), 1 (guess pending or being opened) and 2 (reward button).
     */
    public static int luckyGuessStatus;
    /**
     * Decremented once per timer tick and allowed to go negative; onClick uses it to block entry
     * near or during the draw.
     */
    public static long guessCountdownSeconds;
    /**
     * Counts consecutive 10-second reloads scheduled while the draw is opening; any refresh that
     * does not schedule one resets it to 0.
     */
    private int retryCount = 0;

    /**
     * All delayed reloads go through this handler, so one removeCallbacksAndMessages(null) drops
     * every pending one.
     */
    private Handler handler = new Handler();

    private NestedScrollView scrollView;
    private ImageView guideImage;
    private View backView;


    @Override
    public void configRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        // Receives cardLoader as it is at this moment; a later reassignment does not reach the
        // adapter.
        return new LotteryHomeAdapter(getContext(), cardLoader);
    }

    @Override
    public ListLoader createLoader() {
        cardLoader = new LotteryCardLoader(false);
        return cardLoader;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // rootView is read only after super.onCreateView has run, so this call must come first.
        super.onCreateView(inflater, container, savedInstanceState);
        registerReceivers();
        bindViews(rootView);
        initLoader();
        return rootView;
    }


    private void initLoader(){
        cardLoader = new LotteryCardLoader(false);
    }

    private void registerReceivers(){
        actionReceiver = new LotteryActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("wx_login");
        filter.addAction("update_home");
        filter.addAction("scroll_to_top");
        // Registered on the activity's LocalBroadcastManager, the same instance onDestroyView
        // unregisters from.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver, filter);
    }

    private void bindViews(View rootView ){
        lotteryButton = rootView.findViewById(R.id.lottery_button);
        titleView = rootView.findViewById(R.id.title_view);
        // init runs only when the layout's title view is a DrawTitleView; other view types are
        // left as inflated.
        if (titleView instanceof DrawTitleView){
            ((DrawTitleView) titleView).init();
        }
        lotteryButton.setOnClickListener(this);
        moneyText = rootView.findViewById(R.id.tv_money);
        hintText = rootView.findViewById(R.id.tv_hint);
        timeText = rootView.findViewById(R.id.tv_time);
        scrollView = rootView.findViewById(R.id.nest_scroll_view);
        guideImage = rootView.findViewById(R.id.img_guide);
        backView = rootView.findViewById(R.id.view_back);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.lottery_button:
                EventTracker.track("b_click_lottery_button", null);
                // Entry to the guess page is blocked only while status is 1. For example, 0
                // seconds gives the "opening" toast, 45 seconds gives the "near the draw" toast,
                // and 61 seconds opens the page with the current status.
                if (guessCountdownSeconds <= 0 && luckyGuessStatus == 1){
                    ToastUtil.show(BaseApplication.getHostContext(), "正在开奖，请等待开奖", Toast.LENGTH_LONG);
                    return;
                }
                if (guessCountdownSeconds <= 60 && guessCountdownSeconds > 0 && luckyGuessStatus == 1){
                    ToastUtil.show(BaseApplication.getHostContext(), "临近开奖，请等待开奖", Toast.LENGTH_LONG);
                    return;
                }
                LotteryGuessActivity.startLotteryGuessActivity(getContext(), luckyGuessStatus);
                break;
            case R.id.view_back:
                // Dismisses the guide only while it is visible, and stores false so
                // refreshLotteryState stops showing it on later loads.
                if (guideImage != null && guideImage.getVisibility() == View.VISIBLE){
                    guideImage.setVisibility(View.GONE);
                    guideImage.clearAnimation();
                    backView.setVisibility(View.GONE);
                    SpUtils.putBoolean("file_lottery_data", "key_first_use_lottery", false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer's ticks, the delayed reloads and the receiver's reloads write to views, so
        // they stop together with the view; a view made again registers and loads anew.
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the first data load, the status bar is restyled as soon as the page becomes
        // visible; after that, onResume handles it.
        if (isVisibleToUser && !dataLoaded){
            updateStatusBar();
        }
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public void showContent() {
        swipeRefreshLayout.setRefreshing(false);
        setViewVisible(loadingView, false);
        setViewVisible(contentView, true);
        setViewVisible(scrollView, true);
        setViewVisible(emptyView, false);
        setViewVisible(errorView, false);
    }

    @Override
    public void showLoading() {
        setViewVisible(loadingView, true);
        setViewVisible(contentView, false);
        setViewVisible(scrollView, false);
        setViewVisible(emptyView, false);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showEmpty() {
        setViewVisible(loadingView, false);
        setViewVisible(contentView, false);
        setViewVisible(scrollView, false);
        setViewVisible(emptyView, true);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showError() {
        swipeRefreshLayout.setRefreshing(false);
        setViewVisible(errorView, true);
        setViewVisible(loadingView, false);
        setViewVisible(contentView, false);
        setViewVisible(scrollView, false);
        setViewVisible(emptyView, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lottery_main_fragment;
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return false;
    }

    private class LotteryActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "update_home" broadcast reloads. When its "page" extra is "guess", the running
            // timer and pending delayed reloads are also dropped; after the reload completes,
            // refreshLotteryState starts a new timer if the countdown is still positive.
            if (StringUtil.isEqual("update_home", intent.getAction())){
                // Skips the reload while the loader is loading.
                if (dataLoader != null && dataLoader.getLoadState() != DataLoader.STATE_LOADING ){
                    dataLoader.loadData(null);
                }
                if(Objects.equals(intent.getStringExtra("page"), "guess")){
                    if (countDownTimer != null){
                        countDownTimer.cancel();
                    }
                    if (handler != null){
                        handler.removeCallbacksAndMessages(null);
                    }
                    countDownTimer = null;
                }
            }else if (StringUtil.isEqual("scroll_to_top", intent.getAction())){
                // The content view's on-screen y is used as the scroll distance. For example, if
                // its top is at 800 px, the view flings with 800 and smooth-scrolls down by 800
                // px, bringing the list's top up toward the top of the screen.
                if (scrollView != null && contentView != null){
                    int[] location = new int[2];
                    contentView.getLocationOnScreen(location);
                    scrollView.fling(location[1]);
                    scrollView.smoothScrollBy(0, location[1]);
                }
            }
        }
    }

    /**
     * Runs after each completed load. A positive countdown restarts the timer, so every reload
     * resynchronises it with the server value.
     */
    private void refreshLotteryState(){
        if (luckyGuessCountdown > 0){
            hintText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            moneyText.setVisibility(View.GONE);
            timeText.setText(TimeUtil.formatCountdown(luckyGuessCountdown));
            startCountdown(luckyGuessCountdown);
        }else {
            hintText.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            moneyText.setVisibility(View.VISIBLE);
        }
        Logger.log("LotteryState", "lucky_guess_status=" + luckyGuessStatus + "lucky_guess_countdown=" + luckyGuessCountdown);
        // While the draw is being opened, reload every 10 seconds, at most six times in a row
        if (luckyGuessCountdown == 0 && luckyGuessStatus == 1 && retryCount < 6){
            Logger.log("LotteryState", "lottery_guess_opening");
            lotteryButton.setBackgroundResource(R.drawable.lottery_guess_opening);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.log("LotteryState", "mBaseCommonDataLoader.loadData(null);");
                    if (dataLoader != null){
                        dataLoader.loadData(null);
                    }
                }
            }, 10000);
            retryCount ++;
        }else {
            retryCount = 0;
        }

        // Status 1 is not handled here: its button background comes from the opening branch above
        // or from the timer ticks.
        if (luckyGuessStatus == 2){
            lotteryButton.setBackgroundResource(R.drawable.lottery_get_reward);
        }else if (luckyGuessStatus == 0){
            lotteryButton.setBackgroundResource(R.drawable.lottery_button_back);
        }

        // First use: scroll to the card list and show the bouncing guide
        if (SpUtils.getBoolean("file_lottery_data", "key_first_use_lottery", true) && scrollView != null && contentView != null){
            int[] location = new int[2];
            contentView.getLocationOnScreen(location);
            scrollView.fling(location[1]);
            scrollView.scrollTo(0,  location[1]);
            guideImage.setVisibility(View.VISIBLE);
            TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, -50f, 50f);
            translateAnimation.setDuration(600);
            translateAnimation.setInterpolator(new LinearInterpolator());
            translateAnimation.setRepeatCount(Animation.INFINITE);
            translateAnimation.setRepeatMode(Animation.REVERSE);
            translateAnimation.start();
            guideImage.setAnimation(translateAnimation);
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(this);
        }
    }

    /**
     * The timer length is Integer.MAX_VALUE ms and onFinish is empty, so only the one-second ticks
     * matter, and they keep firing after the countdown passes zero.
     */
    private void  startCountdown(long time){
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
        guessCountdownSeconds = time;
        countDownTimer =  new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Trace with time 3: the ticks give 2 and 1 (text updated), then 0 (opening
                // background, plus a reload after 2 s if status is 1), then -1 and below, which
                // return at once. The zero branch therefore runs once per countdown.
                guessCountdownSeconds--;
                if (guessCountdownSeconds < 0) {
                    return;
                }
                if (guessCountdownSeconds > 0) {
                    timeText.setText(TimeUtil.formatCountdown(guessCountdownSeconds));
                    // Only under 60 seconds: at 60 the text updates but the background changes on
                    // the next tick, at 59.
                    if (guessCountdownSeconds < 60){
                        lotteryButton.setBackgroundResource(R.drawable.lottery_guess_wait);
                    }
                }else {
                    lotteryButton.setBackgroundResource(R.drawable.lottery_guess_opening);
                    if (luckyGuessStatus == 1){
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.log("LotteryState", "mBaseCommonDataLoader.loadData(null);");
                                if (dataLoader != null){
                                    dataLoader.loadData(null);
                                }
                            }
                        }, 2000);
                    }
                }
            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
    }

    @Override
    public void updateStatusBar() {
        // Applies dark status-bar text only while the page is visible and attached to an activity.
        if (getUserVisibleHint() && getActivity() != null){
            ImmersionBar.with(this)
                    .statusBarDarkFont(true)
                    .init();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateStatusBar();
    }

    @Override
    public ILoadingView getLoadingView() {
        return null;
    }

    @Override
    public String getPageName() {
        return "p_lottery";
    }

    /**
     * Loads the single-page card list and, as a side effect, fills the fragment's countdown,
     * description, video flag and guess-status fields that onLoadComplete then uses.
     */
    private class LotteryCardLoader extends DataLoader<LotteryHomeEntry.DataBean.ScratchCardInfoBean> {

        public LotteryCardLoader(boolean isShowLoadingView) {
            super(isShowLoadingView);
        }

        @Override
        protected List<LotteryHomeEntry.DataBean.ScratchCardInfoBean> parseData(JSONObject response) {
            Logger.log("CardMainFragment", response.toString());
            try {
                LotteryHomeEntry entry = new Gson().fromJson(response.toString(), LotteryHomeEntry.class);
                if (entry != null){
                    if (entry.getCode() == 1){
                        luckyGuessStatus = entry.getData().getLucky_guess_status();
                        scratchCardCountdown = entry.getData().getScratch_card_countdown();
                        scratchCardDesc = entry.getData().getScratch_card_desc();
                        luckyGuessCountdown = entry.getData().getLucky_guess_countdown();
                        scratchCardIsVideo = entry.getData().isScratch_card_is_video();
                        Logger.log("LotteryState", "lucky_guess_status=" + luckyGuessStatus);
                        Logger.log("LotteryState", "lucky_guess_countdown=" + luckyGuessCountdown);
                        List<LotteryHomeEntry.DataBean.ScratchCardInfoBean> scratchCardInfoBeans = new ArrayList<>();
                        // Header item carrying the scratch card countdown and description
                        LotteryHomeEntry.DataBean.ScratchCardInfoBean titleBean = new LotteryHomeEntry.DataBean.ScratchCardInfoBean();
                        titleBean.set_id("title");
                        titleBean.setCountDown(scratchCardCountdown);
                        titleBean.setDesc(scratchCardDesc);
                        scratchCardInfoBeans.add(titleBean);
                        if (entry.getData().getScratch_card_info() != null){
                            for (LotteryHomeEntry.DataBean.ScratchCardInfoBean scratchCardInfoBean : entry.getData().getScratch_card_info()){
                                // The card time is compared as seconds since the epoch:
                                // 1,700,000,000 becomes 1,700,000,000,000 ms, and the card is
                                // listed only once the current time has passed it. The L suffix
                                // keeps the product in long arithmetic.
                                if (scratchCardInfoBean.getNext_scratch_card_time() * 1000L < System.currentTimeMillis()){
                                    scratchCardInfoBeans.add(scratchCardInfoBean);
                                }
                            }
                        }
                        // No card available: add a placeholder item at the bottom
                        if (scratchCardInfoBeans.size() == 1){
                            LotteryHomeEntry.DataBean.ScratchCardInfoBean bottom = new LotteryHomeEntry.DataBean.ScratchCardInfoBean();
                            bottom.set_id("bottom");
                            bottom.setDesc("卡片已刮完，请等待刷新");
                            scratchCardInfoBeans.add(bottom);
                        }
                        Logger.log("CardMainFragment", scratchCardInfoBeans.size() + "");
                        return scratchCardInfoBeans;
                    }else {
                        ToastUtil.show(AppContext.get(), "请重试!", Toast.LENGTH_SHORT);
                    }
                }
            }catch (Exception e){
                Logger.log("CardMainFragment", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onLoadFailed(int code, String msg) {
            ToastUtil.show(AppContext.get(), "请重试!", Toast.LENGTH_SHORT);
        }

        @Override
        protected PostRequest createRequest(int pageNo, int pageSize) {
            HashMap<String, String> params = new HashMap<>();
            params.put("client_version", "1.0.2.1");
            params.put("device_id", GlobalConfig.getInstance().getDeviceId());
            return RetrofitHttpManager.post("https://api.lottery.example/lottery/first_page_info").params(params);
        }

        @Override
        public void onLoadComplete(int current, int pageSize, int total) {
            Logger.log("CardMainFragment", total + "");
            if (adapter != null){
                ((LotteryHomeAdapter)adapter).setScratchCardIsVideo(scratchCardIsVideo);
                ((LotteryHomeAdapter)adapter).setScratchCardCountdown(scratchCardCountdown);
                adapter.notifyDataSetChanged();
            }
            refreshLotteryState();
        }
    }
}
