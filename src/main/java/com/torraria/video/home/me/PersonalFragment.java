/*
 * Shows the personal page: the cash and coin balances, a grid of withdrawal denominations, a list
 * of reward entries, and server notices. requestCashData loads all of these from one request. It
 * runs when the page is created while visible, when it becomes visible, on an account change, on a
 * refresh event, or on a tap of the no-network layout. The response refills withdrawItems and
 * rewardInfos in place, and setupCashingList and setupRewardList then bind or notify adapters that
 * wrap those same lists. A tap on the grid stores selectedIdx, which onWithdrawClick reads to
 * check balance, status and reject text before routing the user. EventBus and account listeners
 * are added with the view in onCreateView and removed in onDestroyView.
 */
package com.torraria.video.home.me;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighlightOptions;
import com.appbox.baseutils.Logger;
import com.appbox.baseutils.NetworkUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.gyf.immersionbar.ImmersionBar;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.stats.EventTracker;
import com.lannevel.box.config.AppConfig;
import com.lannevel.box.dialog.DialogHelper;
import com.lannevel.box.base.BaseFragment;
import com.lannevel.box.misc.CustomerService;
import com.lannevel.box.misc.ExchangeHelper;
import com.lannevel.box.message.PersonRefreshMessageEvent;
import com.torraria.video.cheat.FastClickGuard;
import com.torraria.video.customview.GridViewInScrollView;
import com.torraria.video.home.me.adapter.CashingItemAdapter;
import com.torraria.video.home.me.adapter.RewardAdapter;
import com.torraria.video.home.me.entity.RewardInfoEntity;
import com.torraria.video.home.me.entity.WithdrawItemData;
import com.torraria.video.home.me.setting.PersonalSettingsActivity;
import com.torraria.video.home.me.withdraw.CashingRecordActivity;
import com.torraria.video.home.me.withdraw.WxWithdrawActivity;
import com.torraria.video.home.task.TaskClickHandler;
import com.torraria.video.lottery.LotteryInfoLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * As an account state listener, a change of account reloads the whole page, while a change of
 * account info only rewrites the two balance texts.
 */
public class PersonalFragment extends BaseFragment implements AccountManager.AccountStateListener {
    private View rootView;
    private TextView moneyText;
    private TextView cashText;

    private TextView kefuText;
    private TextView cashingInfoText;
    private ImageView withdrawGuideImage;
    private TextView cashingNoticeText;
    private GridViewInScrollView cashingGrid;
    private CashingItemAdapter cashingAdapter;
    /**
     * Index into withdrawItems of the chosen denomination; it survives reloads and is reset to 0
     * only when a new list is too short to contain it.
     */
    private int selectedIdx = 0;
    /**
     * cashingAdapter wraps this exact instance, so it is only cleared and refilled, never
     * reassigned.
     */
    private ArrayList<WithdrawItemData> withdrawItems = new ArrayList<>();
    private ArrayList<RewardInfoEntity> rewardInfos = new ArrayList<>();
    private RecyclerView recyclerView;
    private RewardAdapter rewardAdapter;
    /**
     * Kept in fields so that the click handlers built inside each guide's own builder can reach
     * the guide's controller.
     */
    private Controller tixianGuide;
    private Controller gridGuide;
    private AnimatorSet withdrawGuideAnimator;
    boolean loaded = true;

    private LinearLayout netEmptyLayout;
    private NestedScrollView contentScrollView;
    private static String TAG = "PersonalFragment";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_personal, container, false);
        findViews();
        bindClickListeners();
        // onDestroyView unregisters, so each created view registers exactly once; EventBus rejects
        // a second register of the same subscriber.
        EventBus.getDefault().register(this);//注册EventBus
        // A pager marks its first page visible before the page has a view: the page loads now.
        if (getUserVisibleHint()) {
            requestCashData("");
            checkAutoWithdraw();
            initLottery();
        }
        return rootView;
    }

    private void initLottery(){
        LotteryInfoLoader.load();
    }

    private void findViews() {
        moneyText = rootView.findViewById(R.id.txt_my_money);
        cashText = rootView.findViewById(R.id.txt_my_cash);
        kefuText = rootView.findViewById(R.id.tv_connect_kefu);
        cashingInfoText = rootView.findViewById(R.id.txt_cashing_info);
        withdrawGuideImage = rootView.findViewById(R.id.iv_guide_withdraw);
        cashingNoticeText = rootView.findViewById(R.id.txt_cashing_notice);
        cashingGrid = rootView.findViewById(R.id.grid_cashing);
        netEmptyLayout = rootView.findViewById(R.id.layout_net_empty);
        contentScrollView = rootView.findViewById(R.id.layout_content);
        // Fills the balance texts from the account's cached values at once, before the request
        // returns.
        updateBalanceText();
    }

    private void showNetEmpty(boolean show) {
        if(show) {
            contentScrollView.setVisibility(View.GONE);
            netEmptyLayout.setVisibility(View.VISIBLE);
            // The empty layout works as a retry button; the listener is set again on each show,
            // replacing the previous one.
            netEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestCashData("");
                }
            });
        }else {
            contentScrollView.setVisibility(View.VISIBLE);
            netEmptyLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Pulses the withdraw hint between scale 1 and 1.15 on both axes, 500 ms per cycle, repeating
     * until the next call or hideWithdrawGuide cancels it. Passing false does nothing;
     * hideWithdrawGuide is what hides it.
     */
    private void showWithdrawGuide(boolean show) {
        if (show) {
            withdrawGuideImage.setVisibility(View.VISIBLE);
            // Cancels the previous set first, so two sets never drive the scale of the same view
            // at once.
            if (withdrawGuideAnimator != null) {
                withdrawGuideAnimator.cancel();
            }
            AnimatorSet set = new AnimatorSet();
            withdrawGuideAnimator = set;
            ObjectAnimator xAnim = ObjectAnimator.ofFloat(withdrawGuideImage, "scaleX", 1f, 1.15f, 1f);
            ObjectAnimator yAnim = ObjectAnimator.ofFloat(withdrawGuideImage, "scaleY", 1f, 1.15f, 1f);
            xAnim.setRepeatCount(ObjectAnimator.INFINITE);
            yAnim.setRepeatCount(ObjectAnimator.INFINITE);
            set.setDuration(500);
            set.setInterpolator(new DecelerateInterpolator());
            set.play(xAnim).with(yAnim);

            // Raised above its siblings so the enlarged image is drawn over neighbouring views
            // rather than under them.
            withdrawGuideImage.bringToFront();
            set.start();
        }
    }

    private void hideWithdrawGuide() {
        // The null check lets this run before onCreateView has looked up the views, for example
        // from setUserVisibleHint(false).
        if (withdrawGuideImage != null) {
            if (withdrawGuideImage.getVisibility() == View.VISIBLE) {
                // clearAnimation only stops view animations; the scale pulse is a property
                // animator and stops through the cancel below.
                withdrawGuideImage.clearAnimation();
                if (withdrawGuideAnimator != null) {
                    withdrawGuideAnimator.cancel();
                }
                withdrawGuideImage.setVisibility(View.GONE);
            }
        }
    }



    /**
     * The adapter is built over rewardInfos, which is refilled in place, for each view of the
     * page. Later calls only notify, so that list instance must stay the same.
     */
    private void setupRewardList() {
        recyclerView = rootView.findViewById(R.id.reward_recyclerview);
        // The second test catches a view made again after onDestroyView: the adapter field
        // survives, but the new RecyclerView has no adapter yet.
        if (rewardAdapter == null || recyclerView.getAdapter() == null) {
            rewardAdapter = new RewardAdapter(rewardInfos, getActivity());
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(rewardAdapter);
        } else {
            rewardAdapter.notifyDataSetChanged();
        }
    }

    private void updateBalanceText() {
        // moneyText is null until findViews runs, and account callbacks can arrive before then.
        if (moneyText == null) {
            return;
        }
        // For example, a balance of 3.5 shows as "3.5元", and 12000 coins show as "12000".
        moneyText.setText(AccountManager.getInstance().getCashBalance() + "元");
        cashText.setText(AccountManager.getInstance().getGoldCoins() + "");
    }

    private WithdrawItemData getSelectedItem() {
        try {
            // Any exception gives null, for example when cashingAdapter is still null because no
            // load has succeeded yet; onWithdrawClick then returns silently.
            return cashingAdapter.getItem(selectedIdx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void bindClickListeners() {
        // Removed again in onDestroyView, so each view adds the listener once.
        AccountManager.getInstance().addListener(this);

        rootView.findViewById(R.id.btn_personal_kefu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerService.openChat(CustomerService.groupId);
                EventTracker.track("b_click_customer_service", null);
            }
        });

        rootView.findViewById(R.id.btn_personal_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that FastClickGuard reports as too quick are dropped; otherwise guests are
                // sent to the login dialog and logged-in users to the settings screen.
                if (!FastClickGuard.isFastClick()) {
                    if (!AccountManager.getInstance().isLoggedIn()) {
                        DialogHelper.createWxLoginDialog(getActivity());
                    } else {
                        getActivity().startActivity(new Intent(getActivity(), PersonalSettingsActivity.class));
                    }
                }
            }
        });

        rootView.findViewById(R.id.btn_cashing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWithdrawClick();
            }
        });

        rootView.findViewById(R.id.txt_cashing_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), CashingRecordActivity.class));
            }
        });

        rootView.findViewById(R.id.btn_coin_to_cash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    DialogHelper.createWxLoginDialog(getActivity());
                } else {
                    DialogHelper.createBalanceGoCashDialog(getActivity());
                }
            }
        });


    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getView() is null when the hint arrives before onCreateView; the check in onCreateView
        // then does the load. Without a view, or when hidden, control goes to the else branch, and
        // hideWithdrawGuide tolerates the missing view.
        if (isVisibleToUser && getView() != null) {
            requestCashData("");
            checkAutoWithdraw();
            initLottery();
        }else {
            hideWithdrawGuide();
        }
        updateStatusBar();
    }

    private void checkAutoWithdraw(){
        long coins = AccountManager.getInstance().getGoldCoins();//当前当前余额
        // Integer division floors the coins to whole thousands, for example 2500 becomes 2000;
        // with a threshold of 2000 the ratio is 1.0 and the conversion dialog opens.
        long quota = coins / 1000 * 1000;
        double threshold = AccountManager.getInstance().cashThreshold;

        // Double division: a zero threshold gives Infinity for a positive quota, which opens the
        // dialog, and NaN for a zero quota, which does not.
        double ratio = quota/threshold;
        if(ratio>=1){
            DialogHelper.createBalanceGoCashDialog(getActivity());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        updateStatusBar();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AccountManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);//注销EventBus
        hideWithdrawGuide();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PersonRefreshMessageEvent messageEvent) {
        // Code 0 reloads the page data; code 1 shows the grid guide with the event value as text;
        // any other code is ignored. The subscription runs on the main thread, so views can be
        // touched directly.
        switch (messageEvent.code) {
            case 0:
                requestCashData("");
                break;
            case 1:
                showGridGuide(messageEvent.value + "");
                break;
            default:
                break;
        }
    }

    private void onWithdrawClick() {
        EventTracker.track("b_click_cashing_btn", null);

        // Tracks which of the two states the tap came from; only a logged-in non-guest account
        // reaches the withdrawal checks below.
        if (AccountManager.getInstance().isLoggedIn() && !AccountManager.getInstance().isGuest()) {
            EventTracker.track("u_click_withdraw2_login", null);
        } else {
            EventTracker.track("u_click_withdraw2_no_login", null);
        }

        if (AccountManager.getInstance().isLoggedIn() && !AccountManager.getInstance().isGuest()) {
            WithdrawItemData item = getSelectedItem();
            if (item == null) {
                return;
            }

            // 余额不足
            if (AccountManager.getInstance().getCashBalance() < item.getDenomination()) {
                // The server's reject text wins over the default message when one is present.
                Toast.makeText(BaseApplication.getContext(), TextUtils.isEmpty(item.getReject_desc()) ? "余额不足" : item.getReject_desc(), Toast.LENGTH_SHORT).show();
                return;
            }
            // An item with no status is treated like one the balance cannot cover.
            if (TextUtils.isEmpty(item.getStatus())) {
                Toast.makeText(BaseApplication.getContext(), TextUtils.isEmpty(item.getReject_desc()) ? "余额不足" : item.getReject_desc(), Toast.LENGTH_SHORT).show();
                return;
            }

            // Any reject text blocks the withdrawal even when the balance suffices.
            if (!TextUtils.isEmpty(item.getReject_desc())) {
                Toast.makeText(BaseApplication.getContext(), item.getReject_desc(), Toast.LENGTH_SHORT).show();
                return;
            }

            // The pulsing hint goes away once every check has passed, whichever route follows.
            hideWithdrawGuide();
            // Status "-2" gets the already-withdrawn toast; any other status continues to a
            // withdrawal.
            if (!"-2".equals(item.getStatus())) {
                // Strictly above 1.00 opens the withdrawal screen with the item's fields, so 5.0
                // goes there, while 0.3 or exactly 1.00 goes to the exchange.
                if (item.getDenomination()>1.00) {
                    //显示提现界面
                    WxWithdrawActivity.startWithDrawActivity(getActivity(), item.getDenomination(), "personal",item.getType(),item.getWithdraw_tips(),item.getMutable_fields(),item.getNeed_fields(),item.getReject_desc());
                } else {
                    // 去兑换
                    ExchangeHelper.exchange(getActivity(), item.getDenomination());
                }
            } else {
                // 已提现
                Toast.makeText(BaseApplication.getContext(), "已提现", Toast.LENGTH_SHORT).show();
            }

        } else {
            DialogHelper.createWxLoginDialog(getActivity());
        }

    }

    private void showGridGuide(String message) {
        if (recyclerView == null) {
            return;
        }
        // Posted so that it runs after layout, when recyclerView.getChildAt(0) has a row to
        // highlight; earlier the child would be null.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                gridGuide = NewbieGuide.with(getActivity())
                        .setLabel("grid_view_guide")
                        .alwaysShow(true)
                        .addGuidePage(GuidePage.newInstance().addHighLight(recyclerView.getChildAt(0)).setEverywhereCancelable(false).setLayoutRes(R.layout.view_guide_person_withdraw, new int[0]).setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View view, Controller controller) {
                                TextView getReward = view.findViewById(R.id.tv_answer_right_btn);
                                TextView tipsText = view.findViewById(R.id.tv_guide_next_level);
                                // The event value is put into the tips string resource's format
                                // placeholder.
                                tipsText.setText(String.format(getResources().getString(R.string.tips_withdraw), message + ""));
                                TextView totalText = view.findViewById(R.id.tv_total_money);
                                // Coins convert at 100000 per yuan, rounded half-up to two places:
                                // 123456 coins give 1.23, which is added to the cash balance and
                                // shown as, say, "4.73元".
                                BigDecimal bigDecimal = new BigDecimal(AccountManager.getInstance().getGoldCoins() / 100000.00f);
                                double coinMoney = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                double total = AccountManager.getInstance().getCashBalance() + coinMoney;
                                totalText.setText(String.format("%.2f元", total));

                                getReward.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        EventTracker.track("u_click_continue_guess", null);
                                        gridGuide.b();
                                        TaskClickHandler.postKeyEvent("key_answer_page");
                                    }
                                });
                            }
                        })).setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void a(Controller controller) {
                    }

                    // This callback logs the same event and posts the same key as the button
                    // above, so both ways out of the guide lead to the answer page.
                    @Override
                    public void b(Controller controller) {
                        EventTracker.track("u_click_continue_guess", null);
                        TaskClickHandler.postKeyEvent("key_answer_page");
                    }
                }).a();
            }
        });
    }

    @Override
    protected String getPageName() {
        return "p_user";
    }

    @Override
    public void updateStatusBar() {
        // Styles the status bar only when this page is shown and attached, so a hidden pager page
        // does not override the visible one.
        if (getUserVisibleHint() && getActivity() != null) {
            ImmersionBar.with(this).statusBarDarkFont(true).init();
        }
    }

    @Override
    public void accountStateChange() {
        // A changed account invalidates denominations and rewards, so everything is fetched again.
        requestCashData("");
    }

    @Override
    public void updateAccountInfo() {
        // Only the balance texts change; no request is made.
        updateBalanceText();
    }


    private void requestCashData(String isExtract) {
        // Hidden pages skip the request; setUserVisibleHint calls this again once the page is
        // shown.
        if (!getUserVisibleHint() ) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(getActivity()) ) {
            showNetEmpty(true);
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        // Every call in this class passes an empty is_extract.
        map.put("yid", AccountManager.getInstance().getYid());
        map.put("is_extract",isExtract);
        PostRequest postRequest = RetrofitHttpManager.post("https://api.example/behaviors/extract_cash_denomination");
        postRequest.params(map);
        postRequest.execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object t) {
                String result = (String) t;
                Logger.log("PersonFragment", "refreshData onSuccess result=" + result);
                // The reward list is rebuilt from nothing on every response, before parsing.
                rewardInfos.clear();
                try {
                    showNetEmpty(false);
                    JSONObject json = new JSONObject(result);
                    // Any code other than 1 counts as a failed load and shows placeholders instead
                    // of the grid.
                    if (json.optInt("code") == 1) {
                        JSONObject dataJson = json.getJSONObject("data");
                        // extract_cashs is required, and a missing array throws into the catch,
                        // which shows the no-network layout; reward_info is optional and may be
                        // null.
                        JSONArray extractCashArray = dataJson.getJSONArray("extract_cashs");
                        JSONArray rewardInfoArray = dataJson.optJSONArray("reward_info");

                        String checkDesc = dataJson.optString("check_code_desc");
                        String notice = dataJson.optString("notice");
                        // optString returns an empty string when notice is absent, which leaves
                        // the notice blank.
                        cashingNoticeText.setText(Html.fromHtml(notice));

                        int length = extractCashArray.length();
                        withdrawItems.clear();
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObject = extractCashArray.getJSONObject(i);
                            WithdrawItemData data = new WithdrawItemData().fromJson(jsonObject);
                            // Items the parser returns as null are skipped, so grid positions
                            // index only the parsed items.
                            if (data != null) {
                                withdrawItems.add(data);
                            }
                        }

                        if(withdrawItems.size()>0){
                            // A shorter list than before moves the selection back to the first item.
                            if (selectedIdx >= withdrawItems.size()) {
                                selectedIdx = 0;
                                if (cashingAdapter != null) {
                                    cashingAdapter.setSelectedPosition(0);
                                }
                            }
                            Logger.log("PersonFragment","refreshData data.get(selectedIdx).getDesc()"+withdrawItems.get(selectedIdx).getDesc());
                            setupCashingList(withdrawItems);
                        }

                        // Shows or hides the customer-service line according to check_code_desc.
                        showNoticeText(checkDesc);

                        for (int i = 0; rewardInfoArray != null && i < rewardInfoArray.length(); i++) {
                            JSONObject jsonObject = rewardInfoArray.optJSONObject(i);
                            // Each entry is added as the parser returns it; rewardInfos is the
                            // list the reward adapter wraps.
                            RewardInfoEntity entity = new RewardInfoEntity().formJson(jsonObject);
                            rewardInfos.add(entity);

                        }
                        setupRewardList();
                    } else {
                        showPlaceholderValues();
                        // The reward list was cleared above: its rows go too.
                        setupRewardList();
                    }
                } catch (Exception e) {
                    // A parse failure is shown the same way as having no connection, which offers
                    // a retry.
                    showNetEmpty(true);
                }
            }

            @Override
            public void onError(ApiException e) {
                // A request error shows the retry layout; the current lists stay as they were.
                showNetEmpty(true);
                Logger.log("PersonFragment", "refreshData onError e=" + e.getMessage());
            }
        });
    }

    private void showPlaceholderValues() {
        if (moneyText == null) {
            return;
        }
        // Dashes mark the balances as unknown after a failed load.
        moneyText.setText("----");
        cashText.setText("----");
    }

    private void showNoticeText(String checkDesc) {
        if (!TextUtils.isEmpty(checkDesc)) {
            kefuText.setVisibility(View.VISIBLE);
            // The message reads check_code_desc + "请您", then the clickable "联系客服", then "解决".
            SpannableString clickable = new SpannableString(checkDesc + "请您");
            SpannableString clickableRule = new SpannableString("联系客服");
            SpannableString clickableRuleEnd = new SpannableString("解决");
            clickableRule.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Logger.log("devuser", "close openPop");
                    CustomerService.openChat(CustomerService.groupId);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#2A6CFE"));
                    ds.setUnderlineText(false);
                }
            }, 0, clickableRule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Cleared before appending, so repeated loads do not stack the message.
            kefuText.setText("");
            kefuText.append(clickable);
            kefuText.append(clickableRule);
            kefuText.append(clickableRuleEnd);
            // Without LinkMovementMethod the ClickableSpan would draw but never receive taps.
            kefuText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // No check description means no customer-service line.
            kefuText.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter wraps withdrawItems directly, which the caller refills in place before calling,
     * so notifyDataSetChanged picks up the new items. A view made again gets the same adapter.
     */
    private void setupCashingList(final ArrayList<WithdrawItemData> list) {
        if (cashingAdapter == null) {
            // Built over the withdrawItems field itself, not the list argument, so later refills
            // show up through notifyDataSetChanged.
            cashingAdapter = new CashingItemAdapter(getActivity(), R.layout.cashing_item, withdrawItems);
            cashingGrid.setAdapter(cashingAdapter);
        } else if (cashingGrid.getAdapter() == null) {
            cashingGrid.setAdapter(cashingAdapter);
        } else {
            cashingAdapter.notifyDataSetChanged();
        }

        if (Objects.equals("com.suppose.gourmet", "com.draw.guess") && (AppConfig.userGroup.equals("s1") || AppConfig.userGroup.equals("s2"))) {
            WithdrawItemData itemData = list.get(0);
            if (itemData.getDenomination() == 0.30 && !"-2".equals(itemData.getStatus()) && TextUtils.isEmpty(itemData.getReject_desc())) {
                cashingGrid.post(new Runnable() {
                    @Override
                    public void run() {
                        cashingAdapter.setSelectedPosition(0);
                        showWithdrawGuide(true);

                        HighlightOptions options = new HighlightOptions.Builder().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tixianGuide.b();
                                onWithdrawClick();
                            }
                        }).build();

                        tixianGuide = NewbieGuide.with(getActivity())
                                .setLabel("tixian")
                                .alwaysShow(false)
                                .addGuidePage(GuidePage.newInstance().addHighLight(cashingGrid.getChildAt(0)).addHighLightWithOptions(rootView.findViewById(R.id.btn_cashing), options).setEverywhereCancelable(false))
                                .a();
                    }
                });
            }
        }

        // Set on every call, replacing the previous listener on the same grid.
        cashingGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WithdrawItemData data = cashingAdapter.getItem(position);
                showDescription(data.getDesc());
                // Stored so that onWithdrawClick and later reloads use this position.
                selectedIdx = position;
                cashingAdapter.setSelectedPosition(selectedIdx);

                // The hint pulses only for the first item when it has denomination 0.3, a status
                // other than "-2", and no reject text; any other tap hides it.
                if (position == 0 && data.getDenomination() == 0.3 && !"-2".equals(data.getStatus()) && TextUtils.isEmpty(data.getReject_desc())) {
                    showWithdrawGuide(true);
                } else {
                    hideWithdrawGuide();
                }
            }
        });

        // The caller only calls with a non-empty list, and it has already clamped selectedIdx to a
        // valid position.
        if (withdrawItems == null || withdrawItems.size() == 0) {
            return;
        }
        showDescription(withdrawItems.get(selectedIdx).getDesc());
    }

    private void showDescription(String text) {
        // An empty description hides the info text instead of showing a blank line; otherwise the
        // text is rendered as HTML.
        if (TextUtils.isEmpty(text)) {
            cashingInfoText.setVisibility(View.GONE);
        } else {
            cashingInfoText.setVisibility(View.VISIBLE);
            cashingInfoText.setText(Html.fromHtml(text));
        }
    }


}
