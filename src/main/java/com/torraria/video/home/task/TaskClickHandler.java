/*
 * Routes taps on level tasks, daily tasks, sign-in entries and personal reward entries to a login
 * prompt, a toast, a server request or a withdrawal screen. Each tap handler logs a
 * "b_click_task_item" event (except the reward entry handler) and checks login state, and most
 * also check RepeatGuard, before anything reaches the network. The three request senders share one
 * response shape. A JSON "code" of 1 turns "data" into an AnswerEntity, refreshes user info and
 * shows the reward dialog; any other code toasts the server "message". Task and personal page
 * refreshes and page switches are announced only through EventBus events.
 */
package com.torraria.video.home.task;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.appbox.baseutils.Logger;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.stats.EventTracker;
import com.lannevel.box.dialog.DialogHelper;
import com.lannevel.box.misc.ActivityTracker;
import com.lannevel.box.misc.ExchangeHelper;
import com.lannevel.box.misc.RepeatGuard;
import com.lannevel.box.misc.ToastUtil;
import com.lannevel.box.message.MessageEvent;
import com.lannevel.box.message.PersonRefreshMessageEvent;
import com.lannevel.box.message.TaskRefreshMessageEvent;
import com.torraria.video.home.answer.entity.AnswerEntity;
import com.torraria.video.home.me.entity.RewardInfoEntity;
import com.torraria.video.home.me.withdraw.WxWithdrawActivity;
import com.torraria.video.home.task.entity.TaskEntity;
import com.torraria.video.lottery.LotteryDialog;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Description:任务点击
 */
public class TaskClickHandler {

    /**
     * The click is tracked with tab "0" before the switch, so every type is tracked, including
     * ones that then do nothing. Only "go_extract", "guafen" and "win" lead anywhere. A null type
     * makes the String switch throw NullPointerException.
     */
    public static void handleCgTaskClick(Context mContext, TaskEntity.CgTaskListBean task) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", task.getType());
        params.put("tab", "0");
        EventTracker.track("b_click_task_item", params);
        switch (task.getType()) {
            case "go_extract":
                switchToMyPage();
                break;
            case "guafen":
            case "win":
                saveCgTask(mContext, task);
                break;
            default:
                break;
        }
    }

    /**
     * The first log line records whether the item is null. Fields are read only after the null
     * return, so a null item never reaches RepeatGuard or tracking.
     */
    public static void handleDailyTaskClick(Context context, TaskEntity.DailyTaskListBean tasksListBean) {
        Logger.info("TaskItemClick", "onDailyTaskItemClick:" + (tasksListBean == null));
        if (tasksListBean == null) {
            return;
        }
        Logger.info("TaskItemClick", "onDailyTaskItemClick:tasksListBean.getTotal_num()" + tasksListBean.getTotal_num());
        Logger.info("TaskItemClick", "onDailyTaskItemClick:tasksListBean.getFishing_num()" + tasksListBean.getFishing_num());
        // The repeat check comes after the null check, so null items never reach RepeatGuard.
        if (RepeatGuard.isRepeated()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // Concatenating with "" turns the type into a String; a null type becomes "null".
        params.put("type", "" + tasksListBean.getType());
        params.put("tab", "1");
        EventTracker.track("b_click_task_item", params);
        // A guest counts as not logged in. Either case gets the WeChat login dialog and no request
        // is sent.
        if (AccountManager.getInstance().isGuest() || !AccountManager.getInstance().isLoggedIn()) {
            DialogHelper.createWxLoginDialog(context);
        } else {
            // Status -1 is tested before progress, so a claimed task always shows the claimed
            // toast. For example, fishing_num 2 with total_num 3 shows the "finish first" toast,
            // while 3 of 3 sends the claim.
            if (tasksListBean.getStatus() == -1) {
                ToastUtil.show(BaseApplication.getContext(), "这个任务奖励已经领取了～", Toast.LENGTH_SHORT);
            } else if (tasksListBean.getFishing_num() < tasksListBean.getTotal_num()) {
                ToastUtil.show(BaseApplication.getContext(), "需要先完成任务哦～", Toast.LENGTH_SHORT);
            } else {
                saveDailyTask(context, tasksListBean);
            }
        }
    }

    /**
     * Unlike the daily handler, the repeat check comes first. A null list returns silently, and
     * only after the login check.
     */
    public static void handleSignInClick(Context context, List<TaskEntity.SignInListBean> signInListBeans) {
        if (RepeatGuard.isRepeated()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "sign");
        params.put("tab", "1");
        EventTracker.track("b_click_task_item", params);
        if (AccountManager.getInstance().isGuest() || !AccountManager.getInstance().isLoggedIn()) {
            DialogHelper.createWxLoginDialog(context);
        } else {
            if (signInListBeans == null) {
                return;
            }
            boolean isUnFinished = false;
            String orderNum = "";
            // There is no break, so a later status-1 entry overwrites an earlier one. For example,
            // statuses [2, 1, 1] with order numbers 5, 6, 7 send "7".
            for (int i = 0; i < signInListBeans.size(); i++) {
                if (signInListBeans.get(i).getStatus() == 1) {
                    isUnFinished = true;
                    orderNum = "" + signInListBeans.get(i).getTask_order_num();
                }
            }
            // An empty list, or one with no status-1 entry, leaves isUnFinished false and shows
            // the "not yet time" toast.
            if (isUnFinished) {
                signIn(context, orderNum);
            } else {
                ToastUtil.show(BaseApplication.getContext(), "未到领奖时间，请稍后", Toast.LENGTH_SHORT);
            }
        }

    }

    /**
     * This has its own repeat guard because handleCgTaskClick calls it without one.
     */
    private static void saveCgTask(Context context, TaskEntity.CgTaskListBean task) {
        if (RepeatGuard.isRepeated()) return;
        // A guest or a logged-out user gets the login dialog instead of the request.
        if (!AccountManager.getInstance().isLoggedIn() || AccountManager.getInstance().isGuest()) {
            //  没有登录，强制登录
            DialogHelper.createWxLoginDialog(context);
        } else {
            // The level is sent as a string via "" +. The type is sent as given.
            RetrofitHttpManager
                    .post("https://api.example/tasks/save_cg_task")
                    .params("task_level", "" + task.getLevel())
                    .params("task_type", task.getType()).execute(new SimpleCallBack() {
                // Request failures are dropped: no toast, no dialog and no refresh.
                @Override
                public void onError(ApiException e) {
                }

                @Override
                public void onSuccess(Object response) {
                    handleCgTaskResponse((String) response);
                }

                public void handleCgTaskResponse(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // optInt yields 0 when "code" is missing or not numeric, which takes the
                        // error branch.
                        int code = json.optInt("code");
                        if (code == 1) {
                            Gson gson = new Gson();
                            // If "data" is missing, optJSONObject returns null and toString
                            // throws. The catch below logs it, and no dialog is shown.
                            AnswerEntity answerResultBean = gson.fromJson(json.optJSONObject("data").toString(), AnswerEntity.class);
                            // No TaskRefreshMessageEvent is posted here, unlike saveDailyTask and
                            // signIn.
                            AccountManager.getInstance().refreshUserInfo();
                            DialogHelper.showTaskRewardDialog(context, answerResultBean, DialogHelper.TASK_DIALOG_TYPE);
                        } else {
                            // optString yields "" for a missing message, so the isEmpty check
                            // shows no toast in that case.
                            String errorMsg = json.optString("message");
                            if (!TextUtils.isEmpty(errorMsg)) {
                                ToastUtil.show(BaseApplication.getContext(), errorMsg, Toast.LENGTH_SHORT);
                            }
                        }
                    } catch (Exception e) {
                        // JSON parse failures and the missing-data case end here with only a log
                        // line.
                        Logger.info("TaskItemClick", "saveCgTask error:" + e.getMessage());
                    }
                }
            });
        }

    }


    /**
     * 切换到 我的 页面
     */
    public static void switchToMyPage() {
        // This is the same type 2 event as postKeyEvent, with the fixed key "key_my_page".
        EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
    }

    /**
     * 切换到指定页面
     */
    public static void postKeyEvent(String mPageName) {
        // Receivers of the type 2 event decide which page the name selects.
        EventBus.getDefault().post(new MessageEvent(2, mPageName));
    }

    /**
     * No login or repeat check is done here. Callers must do both first, as handleDailyTaskClick
     * does.
     */
    private static void saveDailyTask(Context context, TaskEntity.DailyTaskListBean dailyTasksListBean) {
        // Only the order number is sent. The server works out which task it is.
        RetrofitHttpManager
                .post("https://api.example/tasks/save_daily_task")
                .params("task_order_num", "" + dailyTasksListBean.getTask_order_num())
                .execute(new SimpleCallBack() {
                    @Override
                    public void onError(ApiException e) {
                    }

                    @Override
                    public void onSuccess(Object response) {
                        handleDailyTaskResponse((String) response);
                    }

                    public void handleDailyTaskResponse(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int code = json.optInt("code");
                            if (code == 1) {
                                // The refresh is posted before "data" is parsed, so the task list
                                // still refreshes if parsing then throws.
                                EventBus.getDefault().post(new TaskRefreshMessageEvent());
                                Gson gson = new Gson();
                                AnswerEntity answerResultBean = gson.fromJson(json.optJSONObject("data").toString(), AnswerEntity.class);
                                AccountManager.getInstance().refreshUserInfo();
                                DialogHelper.showTaskRewardDialog(context, answerResultBean, DialogHelper.TASK_DIALOG_TYPE);
                            } else {
                                String errorMsg = json.optString("message");
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    ToastUtil.show(BaseApplication.getContext(), errorMsg, Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * orderNum is sent as given. From handleSignInClick it is the order number of the last entry
     * with status 1.
     */
    public static void signIn(Context context, String orderNum) {
        // No login or repeat check is made here. handleSignInClick does both before calling.
        RetrofitHttpManager
                .post("https://api.example/tasks/task_sign_in")
                .params("task_order_num", orderNum)
                .execute(new SimpleCallBack() {
                    @Override
                    public void onError(ApiException e) {
                    }

                    @Override
                    public void onSuccess(Object response) {
                        handleSignInResponse((String) response);
                    }

                    public void handleSignInResponse(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int code = json.optInt("code");
                            if (code == 1) {
                                // User info refresh and task refresh both come before parsing, so
                                // they happen even when "data" is missing.
                                AccountManager.getInstance().refreshUserInfo();
                                EventBus.getDefault().post(new TaskRefreshMessageEvent());
                                Gson gson = new Gson();
                                AnswerEntity answerResultBean = gson.fromJson(json.optJSONObject("data").toString(), AnswerEntity.class);
                                DialogHelper.showTaskRewardDialog(context, answerResultBean, DialogHelper.TASK_DIALOG_TYPE);
                            } else {
                                String errorMsg = json.optString("message");
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    ToastUtil.show(BaseApplication.getContext(), errorMsg, Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * withdraw_type 1 opens the lottery, 2 withdraws cash and 3 withdraws only after enough
     * progress; other values do nothing. The whole switch is inside one try, so a null entity or a
     * cash_num that Double.parseDouble rejects ends in the log line. Only case 1 uses RepeatGuard.
     */
    public static void onPersonTaskClick(Context mContext, RewardInfoEntity rewardInfoEntity
            , long lotteryTime) {
        try {
            switch (rewardInfoEntity.getWithdraw_type()) {
                case 1:
                    if (RepeatGuard.isRepeated()) return;
                    if (!AccountManager.getInstance().isLoggedIn() || AccountManager.getInstance().isGuest()) {
                        //  没有登录，强制登录
                        DialogHelper.createWxLoginDialog(mContext);
                    } else {
                        // The event is tracked only for logged-in users, just before the dialog is
                        // built.
                        EventTracker.track("u_click_chou_jiang_me", null);
                        LotteryDialog lotteryDialog = new LotteryDialog(mContext
                                , lotteryTime
                                , rewardInfoEntity.getLevel()
                                , new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The personal page is told to refresh only when the lottery
                                // dialog is dismissed, not when it opens.
                                EventBus.getDefault().post(new PersonRefreshMessageEvent(0));
                            }
                        });
                        lotteryDialog.show();
                    }

                    break;
                case 2:
                    if (!AccountManager.getInstance().isLoggedIn() || AccountManager.getInstance().isGuest()) {
                        //  没有登录，强制登录
                        DialogHelper.createWxLoginDialog(mContext);
                    } else {
                        // cash_num is a string parsed on each use. For example, a balance of 0.5
                        // against "1" shows the insufficient-balance toast and stops.
                        if (AccountManager.getInstance().getCashBalance() < Double.parseDouble(rewardInfoEntity.getCash_num())) {
                            Toast.makeText(BaseApplication.getContext(), "余额不足", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The test is strictly greater than 1. For example, "1.5" opens
                        // WxWithdrawActivity with source "my_withdraw_task_2", while exactly "1"
                        // goes to ExchangeHelper.
                        if (Double.parseDouble(rewardInfoEntity.getCash_num()) > 1) {
                            // The tracked current activity starts the screen, not mContext.
                            WxWithdrawActivity.startWithDrawActivity(ActivityTracker.getInstance().getActivity()
                                    , Double.parseDouble(rewardInfoEntity.getCash_num()), "my_withdraw_task_2"
                                    , rewardInfoEntity.getType(), rewardInfoEntity.getWithdraw_tips(), rewardInfoEntity.getMutable_fields()
                                    , rewardInfoEntity.getNeed_fields(), rewardInfoEntity.getReject_desc());
                        } else {
                            ExchangeHelper.exchange(ActivityTracker.getInstance().getActivity()
                                    , Double.parseDouble(rewardInfoEntity.getCash_num()));
                        }
                    }

                    break;
                case 3:
                    if (!AccountManager.getInstance().isLoggedIn() || AccountManager.getInstance().isGuest()) {
                        //  没有登录，强制登录
                        DialogHelper.createWxLoginDialog(mContext);
                    } else {
                        // For example, progress 10 with secend_progress 7 puts 3 into the toast
                        // and stops before any balance check.
                        if (rewardInfoEntity.getSecend_progress() < rewardInfoEntity.getProgress()) {
                            String toastHintMessage = "还差" +
                                    (rewardInfoEntity.getProgress() - rewardInfoEntity.getSecend_progress()) +
                                    "道题即可提现";
                            ToastUtil.show(BaseApplication.getContext(), toastHintMessage, Toast.LENGTH_SHORT);
                        } else {
                            // Once progress is reached, the balance check and the split at 1 match
                            // case 2, with source "my_withdraw_task_3".
                            if (AccountManager.getInstance().getCashBalance() < Double.parseDouble(rewardInfoEntity.getCash_num())) {
                                Toast.makeText(BaseApplication.getContext(), "余额不足", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (Double.parseDouble(rewardInfoEntity.getCash_num()) > 1) {
                                WxWithdrawActivity.startWithDrawActivity(ActivityTracker.getInstance().getActivity()
                                        , Double.parseDouble(rewardInfoEntity.getCash_num()), "my_withdraw_task_3"
                                        , rewardInfoEntity.getType()
                                        , rewardInfoEntity.getWithdraw_tips(), rewardInfoEntity.getMutable_fields(), rewardInfoEntity.getNeed_fields()
                                        , rewardInfoEntity.getReject_desc());
                            } else {
                                ExchangeHelper.exchange(ActivityTracker.getInstance().getActivity()
                                        , Double.parseDouble(rewardInfoEntity.getCash_num()));
                            }
                        }

                    }

                    break;
            }
        } catch (Exception e) {
            // Parse failures from cash_num and null getters end here with only a log line.
            Logger.info("TaskItemClick", "onPersonTaskClick error:" + e.getMessage());
        }
    }

}
