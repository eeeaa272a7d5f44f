/*
 * Builds and shows the app's Android dialogs for answer results, rewards, questionnaires,
 * withdrawals, login and consent, all as static helpers on one class. After an answer,
 * showAnswerResultDialog picks a dialog from the market mode, whether the answer was right, and
 * the server's dialog type. Each answer dialog reports back through AnswerCallback, often after a
 * reward video from AdManager. The reward-ad dialog keeps its Dialog and Context in static fields,
 * so refreshRewardDialog and refreshDoubleRewardDialog can rewrite the one that is showing;
 * showRewardAdDialog must therefore run first. The error and right-answer dialogs share one static
 * countdown counter, and each countdown timer is cancelled by its dialog's dismiss listener.
 */
package com.lannevel.box.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.appbox.baseutils.ImageLoader;
import com.appbox.baseutils.Logger;
import com.appbox.baseutils.StringUtil;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.config.AppConfig;
import com.lannevel.box.config.LoginState;
import com.lannevel.box.message.MessageEvent;
import com.lannevel.box.message.TaskRefreshMessageEvent;
import com.lannevel.box.misc.ActivityTracker;
import com.lannevel.box.misc.DensityUtil;
import com.lannevel.box.misc.ExchangeHelper;
import com.lannevel.box.misc.SpanUtils;
import com.lannevel.box.misc.ToastUtil;
import com.lannevel.box.misc.WxApiHolder;
import com.lannevel.box.misc.permission.PermissionUtils;
import com.lannevel.box.misc.text.HighlightStyle;
import com.lannevel.box.misc.text.TextHighlighter;
import com.lannevel.box.stats.EventTracker;
import com.lannevel.box.stats.StatsParams;
import com.lannevel.box.x5Webview.X5WebViewActivity;
import com.lannevel.union.sdk.UnionFeedAd;
import com.torraria.video.ads.AdManager;
import com.torraria.video.audio.BackgroundMusicPlayer;
import com.torraria.video.cheat.FastClickGuard;
import com.torraria.video.customview.DrawTitleView;
import com.torraria.video.customview.StrokeTextView;
import com.torraria.video.customview.TitleView;
import com.torraria.video.home.answer.adapter.QuestionListAdapter;
import com.torraria.video.home.answer.entity.AnswerEntity;
import com.torraria.video.home.answer.entity.QuestionnaireEntity;
import com.torraria.video.home.me.withdraw.WithdrawSuccessEntity;
import com.torraria.video.home.me.withdraw.WxWithdrawActivity;
import com.torraria.video.home.task.QuestionAdapter;
import com.torraria.video.home.task.TaskClickHandler;
import com.torraria.video.home.task.TaskDialogUtils;
import com.torraria.video.home.task.entity.TaskEntity;
import com.torraria.video.reward.RedRequestUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class DialogHelper {
    /**
     * Read only in showRewardAdDialog's fail branch. When it is set and its dialog type is 2, that
     * dialog shows a next-question button instead of the revive controls.
     */
    private static  AnswerEntity currentEntity;
    /**
     * Screen width in pixels, written by showRewardAdDialog from the default display's metrics.
     */
    private static int screenWidth;
    /**
     * Context of the last reward-ad dialog. refreshRewardDialog and refreshDoubleRewardDialog play
     * their sound through it, so it stays null until showRewardAdDialog has run.
     */
    private static Context currentContext;
    /**
     * Screen width minus 20 pixels, used to size the Lottie view and ad area in
     * showRewardAdDialog. Example: a 1080-pixel screen gives 1060.
     */
    private static int contentWidthMargin;
    /**
     * Single slot for the reward-ad dialog. showRewardAdDialog overwrites it on each call without
     * dismissing an older dialog. The refresh methods and showTaskRewardDialog's callbacks act on
     * whatever it holds at the moment they run.
     */
    private static Dialog currentDialog = null;
    /**
     * Countdown shared by showAnswerErrorDialog and showAnswerRightDialog. Each resets it to 3 and
     * their timers decrement it, so two of these dialogs alive at once would count down the same
     * value.
     */
    private static int countdownSeconds;
    /**
     * Keys passed as dialogType to showRewardAdDialog. They are matched there with equals to pick
     * icons and the end-of-countdown label, and are also sent as the dialogType stats value.
     */
    public static String TASK_DIALOG_TYPE = "taskDialog";
    public static String RED_PACK_DIALOG_TYPE = "redPackDialog";
    public static String GUAGUA_DIALOG_TYPE = "guaguaDialog";
    public static String SUCCESS_DIALOG_TYPE = "successDialog";
    public static String FAIL_DIALOG_TYPE = "failDialog";
    /**
     * Routes an answer result to one dialog. With marketMode 1, only the plain market dialogs
     * appear, with no stats, sound or user refresh. Otherwise a right answer refreshes user info,
     * records elapsed time and music id, plays the right sound, and picks a dialog by type: 3
     * gives the withdraw dialog, 4 the questionnaire or guide, and anything else the right-answer
     * dialog. A wrong answer records the same stats and shows the error dialog. A null entity
     * shows nothing and never calls back.
     */
    public static void showAnswerResultDialog(Context context, AnswerEntity answerEntity, long startTime, AnswerCallback callback) {
        Logger.debug("alex", "showAnswerResultDialog ");
        if (answerEntity == null) {
            return;
        }
        if (AppConfig.marketMode == 1){
            if (answerEntity.getIs_right() == 1) {
                showMarketRightDialog(context, answerEntity, callback);
            } else {
                showMarketErrorDialog(context, answerEntity, callback);
            }
        }else {
            if (answerEntity.getIs_right() == 1) {
                AccountManager.getInstance().refreshUserInfo();
                HashMap stats = new HashMap<>();
                // Elapsed milliseconds since startTime, sent as text. Example: a start 1500 ms
                // before now gives "1500".
                stats.put("answerTime", "" + (System.currentTimeMillis() - startTime));
                stats.put("musicId", answerEntity.getMusic_id());
                EventTracker.track("b_show_dialog_right", stats);
                BackgroundMusicPlayer.getInstance().play(context, R.raw.right);
                // getDialog_info is read without a null check, so a right answer outside market
                // mode needs dialog info present.
                if (answerEntity.getDialog_info().getDialogType() == 3) {
                    showWithdrawDialog(context, answerEntity, callback);
                }else if (answerEntity.getDialog_info().getDialogType() == 4){
                    // The questionnaire needs a non-empty configured question list. With none,
                    // type 4 falls back to the withdraw guide dialog.
                    JSONArray jsonArray =AppConfig.questionnaireConfig;
                    if (jsonArray != null && jsonArray.length() > 0){
                        showQuestionnaireDialog(context, answerEntity, callback, jsonArray);
                    }else {
                        showGuideWithdrawDialog(context, answerEntity, callback);
                    }
                }  else {
                    showAnswerRightDialog(context, answerEntity, callback);
                }
            } else {
                HashMap stats = new HashMap<>();
                stats.put("answerTime", "" + (System.currentTimeMillis() - startTime));
                stats.put("musicId", answerEntity.getMusic_id());
                EventTracker.track("b_show_dialog_error", stats);
                BackgroundMusicPlayer.getInstance().play(context, R.raw.error);
                showAnswerErrorDialog(context, answerEntity, callback);
            }
        }
    }

    /**
     * Wrong-answer dialog for market mode: a dimmed window with a single right button that
     * dismisses and then reports onDismissed.
     */
    private static void showMarketErrorDialog(Context context, final AnswerEntity answerEntity, final AnswerCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_answer_market_error_layout);
        // Zero decor padding removes the window's default inset around the layout, and dimAmount
        // 0.8 darkens the screen behind the dialog strongly.
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);
        // The back key and outside taps are both disabled, so onDismissed is reached only through
        // the button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvRight = dialog.findViewById(R.id.right);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (callback != null)
                    callback.onDismissed();
            }
        });
        dialog.show();
    }

    /**
     * Right-answer dialog for market mode. It is built the same way as the market error dialog,
     * with the right button dismissing and then reporting onDismissed as the only exit.
     */
    private static void showMarketRightDialog(Context context, AnswerEntity answerEntity, final AnswerCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_answer_market_right_layout);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvRight = dialog.findViewById(R.id.right);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (callback != null)
                    callback.onDismissed();
            }
        });
        dialog.show();

    }
    /**
     * Reward guide for dialog type 4 when no questionnaire is configured. Both buttons only
     * dismiss. onDismissed comes once from the dismiss listener, which also covers the back key
     * because the dialog stays cancelable.
     */
    private static void showGuideWithdrawDialog(final Context context, AnswerEntity answerEntity, final AnswerCallback callback) {
        Logger.debug("DialogHelper", "submitAnswer showGuideWithdrawDialog");
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.get_reward_cash);
        View confirm = dialog.findViewById(R.id.right);
        if (Objects.equals("com.suppose.gourmet", "com.funny.emoji")) {
            TextView contentText = dialog.findViewById(R.id.content);
            contentText.setText("获得现金奖励");
            TextView rewardCashText = dialog.findViewById(R.id.tv_reward_cash);
            rewardCashText.setText(answerEntity.getReward() + "");
            dialog.findViewById(R.id.tv_reward_cash_unit).setVisibility(View.VISIBLE);
            TextView contentText2 = dialog.findViewById(R.id.content_2);
            String content_2 = String.format(context.getResources().getString(R.string.get_reward_text_4), answerEntity.getNext_extract() + "");
            try {
                ArrayList<SpanUtils.ColorSpanItem> colorSpanItems = new ArrayList<>();
                colorSpanItems.add(new SpanUtils.ColorSpanItem(answerEntity.getNext_extract() + "", DensityUtil.dp2px(context, 20f), Color.parseColor("#EC4D33"), true));
                CharSequence content2 = SpanUtils.buildColorSpans(context, content_2, colorSpanItems);
                contentText2.setText(content2);
            } catch (Exception e) {
                contentText2.setText(content_2);
            }
        } else {
            TextView contentText = dialog.findViewById(R.id.content);
            String content1 = answerEntity.getDialog_info().getStrMessageInfo();
            // Highlights the reward, turned into text, wherever it appears in the server message,
            // with a 20dp size and a red-orange color. Example: a reward of 0.3 in a message
            // containing "0.3" gets that part restyled. If building the spans throws, the plain
            // message is shown instead, so a malformed message still displays.
            try {
                ArrayList<SpanUtils.ColorSpanItem> colorSpanItems = new ArrayList<>();
                colorSpanItems.add(new SpanUtils.ColorSpanItem(answerEntity.getReward() + "", DensityUtil.dp2px(context, 20f), Color.parseColor("#EC4D33"), true));
                CharSequence sequence = SpanUtils.buildColorSpans(context, content1, colorSpanItems);
                contentText.setText(sequence);
            } catch (Exception e) {
                contentText.setText(content1);
            }
            TextView contentText2 = dialog.findViewById(R.id.content_2);
            // get_reward_text_2 takes the next extract value as its single argument. That same
            // value is then highlighted inside the formatted result, again falling back to plain
            // text on any exception.
            String content_2 = String.format(context.getResources().getString(R.string.get_reward_text_2), answerEntity.getNext_extract() + "");
            try {
                ArrayList<SpanUtils.ColorSpanItem> colorSpanItems = new ArrayList<>();
                colorSpanItems.add(new SpanUtils.ColorSpanItem(answerEntity.getNext_extract() + "", DensityUtil.dp2px(context, 20f), Color.parseColor("#EC4D33"), true));
                CharSequence content2 = SpanUtils.buildColorSpans(context, content_2, colorSpanItems);
                contentText2.setText(content2);
            } catch (Exception e) {
                contentText2.setText(content_2);
            }
        }


        dialog.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // This is the single place that reports onDismissed, so the left button, the right button
        // and the back key each report exactly once.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });
        dialog.show();
    }

    /**
     * Questionnaire dialog for dialog type 4. The configured questions are parsed with fastjson. A
     * parallel list holds the same ids, is_many flags and question texts with empty answer lists,
     * and it is handed to QuestionListAdapter to collect the user's choices. Submitting posts
     * those answers with source "config". onDismissed comes from the dismiss listener, so it fires
     * alike on submit success, on the left button and on the back key.
     */
    private static void showQuestionnaireDialog(final Context context, AnswerEntity answerEntity, final AnswerCallback callback, JSONArray data) {
        Logger.debug("DialogHelper", "submitAnswer showQuestionnaireDialog");
        EventTracker.track("u_home_question_popup", null);
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_show_question);
        // Outside taps are ignored, but the back key can still cancel the dialog, and that also
        // reaches the dismiss listener.
        dialog.setCanceledOnTouchOutside(false);
        View confirm = dialog.findViewById(R.id.right);
        List<QuestionnaireEntity> mDatas = JSONObject.parseArray(data.toString(), QuestionnaireEntity.class);
        // Answer holders mirror mDatas one to one by index. Each starts with an empty answer list
        // for the adapter to fill.
        List<QuestionnaireEntity> answeredQuestions = new ArrayList<>();
        for (int i = 0; i < mDatas.size(); i++) {
            QuestionnaireEntity questionnaireEntity = new QuestionnaireEntity();
            questionnaireEntity.setId(mDatas.get(i).getId());
            questionnaireEntity.setIs_many(mDatas.get(i).getIs_many());
            questionnaireEntity.setQuestion(mDatas.get(i).getQuestion());
            questionnaireEntity.setAnswer_list(new ArrayList<>());
            answeredQuestions.add(questionnaireEntity);
        }
        RecyclerView recyclerViewQuestion = dialog.findViewById(R.id.recyclerview_question);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerViewQuestion.setLayoutManager(layoutManager);
        QuestionListAdapter adapter = new QuestionListAdapter(context, mDatas, answeredQuestions);

        recyclerViewQuestion.setAdapter(adapter);
        TextView contentText = dialog.findViewById(R.id.content);
        String content1 = answerEntity.getDialog_info().getStrMessageInfo();
        try {
            ArrayList<SpanUtils.ColorSpanItem> colorSpanItems = new ArrayList<>();
            colorSpanItems.add(new SpanUtils.ColorSpanItem(answerEntity.getReward() + "", DensityUtil.dp2px(context, 20f), Color.parseColor("#EC4D33"), true));
            CharSequence sequence = SpanUtils.buildColorSpans(context, content1, colorSpanItems);
            contentText.setText(sequence);
        } catch (Exception e) {
            contentText.setText(content1);
        }
        TextView contentText2 = dialog.findViewById(R.id.content_2);
        String content_2 = String.format(context.getResources().getString(R.string.get_reward_text_4), answerEntity.getNext_extract() + "");
        try {
            ArrayList<SpanUtils.ColorSpanItem> colorSpanItems = new ArrayList<>();
            colorSpanItems.add(new SpanUtils.ColorSpanItem(answerEntity.getNext_extract() + "", DensityUtil.dp2px(context, 20f), Color.parseColor("#EC4D33"), true));
            CharSequence content2 = SpanUtils.buildColorSpans(context, content_2, colorSpanItems);
            contentText2.setText(content2);
        } catch (Exception e) {
            contentText2.setText(content_2);
        }


        dialog.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits only when the adapter reports every question answered. Otherwise a toast
                // asks for a choice and the dialog stays open.
                if (adapter.hasAllAnswers()) {
                    // Serializes the adapter's answer holders to a JSON string, reparses it as a
                    // fastjson array and prints it back. The result is the JSON array text sent as
                    // answer_list.
                    String answerData = com.alibaba.fastjson.JSONArray.parseArray(JSON.toJSONString(adapter.getAnsweredQuestions())).toString();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("source", "config");
                    params.put("answer_list", answerData);
                    // Network failures are only logged, and the dialog stays open for another try.
                    RetrofitHttpManager.post("http://api.example/behaviors/answer_summit").params(params).execute(new SimpleCallBack() {
                        @Override
                        public void onSuccess(Object result) {
                            handleResponse((String) result);
                        }

                        @Override
                        public void onError(ApiException e) {
                            Logger.debug("DialogHelper", e.getMessage());
                        }

                        public void handleResponse(String result) {
                            try {
                                EventTracker.track("u_home_question_submit", null);
                                org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                                // Code 1 means success: a toast, then a dismiss, which triggers
                                // onDismissed. Other codes show the server message when it is
                                // non-empty and keep the dialog open. A body that is not JSON is
                                // caught and logged.
                                if (jsonObject.optInt("code") == 1) {
                                    ToastUtil.show(BaseApplication.getContext(), "提交成功", Toast.LENGTH_SHORT);
                                    dialog.dismiss();
                                } else {
                                    String message = jsonObject.optString("message");
                                    if (!TextUtils.isEmpty(message)) {
                                        ToastUtil.show(BaseApplication.getContext(), message, Toast.LENGTH_SHORT);
                                    }
                                }
                            } catch (Exception e) {
                                Logger.debug("DialogHelper", "error:" + e.getMessage());
                            }
                        }
                    });

                } else {
                    Toast.makeText(context, "为了向您提供更有趣的题目，请您选择选项后领取红包", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });
        // Recomputes the submit button's look after each selection. It switches between the
        // enabled and disabled drawables as hasAllAnswers changes.
        adapter.setOnQuestionAnsweredListener(new QuestionListAdapter.OnQuestionAnsweredListener() {
            @Override
            public void onSelected(int position) {
                if (adapter.hasAllAnswers()) {
                    confirm.setBackgroundResource(R.drawable.continue_answer_click);
                } else {
                    confirm.setBackgroundResource(R.drawable.continue_answer_no_click);
                }
            }
        });
        dialog.show();
    }

    /**
     * Questionnaire for a task, shown with no callback. Each task question is copied into a
     * QuestionnaireEntity with an empty answer list. QuestionAdapter gets both the source list and
     * these holders. Submit posts the holders with source "task"; the close view dismisses without
     * sending. data must be non-null, since the copy loop reads its size.
     */
    public static void showTaskQuestionDialog(Context context, List<TaskEntity.AnswerListBean> data) {
        Logger.debug("DialogHelper", "submitAnswer showTaskQuestionDialog");
        EventTracker.track("u_task_question_popup", null);
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_show_task_question);
        TextView tvSubmit = dialog.findViewById(R.id.tv_submit);
        View tvClose = dialog.findViewById(R.id.close);
        List<QuestionnaireEntity> mDatas = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            QuestionnaireEntity questionnaireEntity = new QuestionnaireEntity();
            questionnaireEntity.setId(data.get(i).getId());
            questionnaireEntity.setIs_many(data.get(i).getIs_many());
            questionnaireEntity.setQuestion(data.get(i).getQuestion());
            questionnaireEntity.setAnswer_list(new ArrayList<>());
            mDatas.add(questionnaireEntity);
        }
        RecyclerView recyclerViewQuestion = dialog.findViewById(R.id.recyclerview_task_question);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerViewQuestion.setLayoutManager(layoutManager);
        QuestionAdapter adapter = new QuestionAdapter(context, data, mDatas);
        recyclerViewQuestion.setAdapter(adapter);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as the home questionnaire: only a fully answered form is sent;
                // otherwise a toast appears and the dialog stays open.
                if (adapter.allAnswered()) {
                    String answerData = com.alibaba.fastjson.JSONArray.parseArray(JSON.toJSONString(adapter.getQuestionnaires())).toString();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("source", "task");
                    params.put("answer_list", answerData);
                    RetrofitHttpManager.post("http://api.example/behaviors/answer_summit").params(params).execute(new SimpleCallBack() {
                        @Override
                        public void onSuccess(Object result) {
                            handleResponse((String) result);
                        }

                        @Override
                        public void onError(ApiException e) {
                            Logger.debug("DialogHelper", e.getMessage());
                        }

                        public void handleResponse(String result) {
                            try {
                                EventTracker.track("u_task_question_submit", null);
                                org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                                // On code 1, user info is refreshed and TaskRefreshMessageEvent is
                                // posted on the default EventBus before the toast. The reward text
                                // uses the data object's reward and reward_type: "cash" gives a
                                // yuan message, anything else a coin message. Example: reward
                                // "0.3" with type "cash" reads 恭喜获得0.3元红包奖励. A missing data object
                                // throws after the refresh and event; it is caught and logged, and
                                // the dialog stays open.
                                if (jsonObject.optInt("code") == 1) {
                                    AccountManager.getInstance().refreshUserInfo();
                                    EventBus.getDefault().post(new TaskRefreshMessageEvent());
                                    org.json.JSONObject jsData = jsonObject.optJSONObject("data");
                                    String mReward = jsData.optString("reward");
                                    String reward;
                                    if(jsData.optString("reward_type").equals("cash")){
                                        reward = "恭喜获得" + mReward+ "元" + "红包奖励";
                                    } else {
                                        reward = "恭喜获得" + mReward+ "金币" + "奖励";
                                    }

                                    ToastUtil.show(BaseApplication.getContext(), reward, Toast.LENGTH_SHORT);
                                    dialog.dismiss();
                                } else {
                                    String message = jsonObject.optString("message");
                                    if (!TextUtils.isEmpty(message)) {
                                        ToastUtil.show(BaseApplication.getContext(), message, Toast.LENGTH_SHORT);
                                    }
                                }
                            } catch (Exception e) {
                                Logger.debug("DialogHelper", "error:" + e.getMessage());
                            }
                        }
                    });
                } else {
                    Toast.makeText(context, "请完成问卷后再次提交", Toast.LENGTH_SHORT).show();
                }
            }
        });
        adapter.setListener(new QuestionAdapter.SelectionListener() {
            @Override
            public void onSelected(int position) {
                if (adapter.allAnswered()) {
                    tvSubmit.setBackgroundResource(R.drawable.continue_answer_click);
                } else {
                    tvSubmit.setBackgroundResource(R.drawable.continue_answer_no_click);
                }
            }
        });
        dialog.show();
    }
    /**
     * Dialog type 3, showing the server's title and message. The right button also posts
     * key_my_page through TaskClickHandler after dismissing; onDismissed comes from the dismiss
     * listener once.
     */
    private static void showWithdrawDialog(final Context context, AnswerEntity answerEntity, final AnswerCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.answer_withdraw_dialog);
        TextView confirm = dialog.findViewById(R.id.right);
        TextView titleText = dialog.findViewById(R.id.title);
        TextView accountHint = dialog.findViewById(R.id.tv_desc);
        // Title and text come straight from dialog_info, so that object must be present.
        titleText.setText(answerEntity.getDialog_info().getStrTitleInfo());
        accountHint.setText(answerEntity.getDialog_info().getStrMessageInfo());
        // The left button only dismisses, so through the dismiss listener it reports onDismissed
        // without posting the key event.
        dialog.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                TaskClickHandler.postKeyEvent("key_my_page");
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });
        dialog.show();
    }
    /**
     * Plays a reward video from the force-reward slot. A granted reward reports onReward and then
     * requests it from the server with the ad_reward_info fields, which must then be non-null. A
     * skipped video shows a toast and reports onDismissed, and so does a video that fails to load
     * or play.
     */
    private static void watchAdForceReward(final AnswerEntity answerEntity, final AnswerCallback callback) {
        Toast.makeText(BaseApplication.getContext(), "观看视频即可获得翻倍奖励", Toast.LENGTH_LONG).show();
        EventTracker.track("b_click_ad_reward_force", null);
        // The reward slot id comes from AdManager with a null extra argument. onShow and
        // onVideoComplete do nothing in this flow.
        AdManager.getInstance().showRewardVideo(new AdManager.RewardAdCallback() {
            @Override
            public void onShow(String s) {

            }

            @Override
            public void onVideoComplete(String s) {

            }

            @Override
            public void onError(String s) {
                if (callback != null) {
                    callback.onDismissed();
                }
            }

            @Override
            public void onClose(String s, boolean isReward) {
                if (!isReward) {
                    ToastUtil.show(BaseApplication.getHostContext(), "跳过视频，获取奖励失败", Toast.LENGTH_LONG);
                    if (callback != null) {
                        callback.onDismissed();
                    }
                } else {
                    if (callback != null) {
                        callback.onReward();
                    }
                    RedRequestUtil.requestAdReward(
                            answerEntity.getAd_reward_info().getAd_type(),
                            answerEntity.getAd_reward_info().getTask_order_num(),
                            answerEntity.getAd_reward_info().getTask_level(),
                            answerEntity.getAd_reward_info().getQuestion_id(), null);
                }
            }
        }, AdManager.getRewardSlotId(), null);

    }

    /**
     * Used when force_video is 2. It behaves exactly like watchAdForceReward: the same toast,
     * tracked event and ad slot. A granted video reports onReward and then requests the ad reward
     * from ad_reward_info. A skip or an error reports onDismissed.
     */
    private static void watchAdDoubleReward(final AnswerEntity answerEntity, final AnswerCallback callback) {
        Toast.makeText(BaseApplication.getContext(), "观看视频即可获得翻倍奖励", Toast.LENGTH_LONG).show();
        EventTracker.track("b_click_ad_reward_force", null);
        AdManager.getInstance().showRewardVideo(new AdManager.RewardAdCallback() {
            @Override
            public void onShow(String s) {

            }

            @Override
            public void onVideoComplete(String s) {

            }

            @Override
            public void onError(String s) {
                if (callback != null) {
                    callback.onDismissed();
                }
            }

            @Override
            public void onClose(String s, boolean isReward) {
                if (!isReward) {
                    ToastUtil.show(BaseApplication.getHostContext(), "跳过视频，获取奖励失败", Toast.LENGTH_LONG);
                    if (callback != null) {
                        callback.onDismissed();
                    }
                } else {
                    if (callback != null) {
                        callback.onReward();
                    }
                    RedRequestUtil.requestAdReward(
                            answerEntity.getAd_reward_info().getAd_type(),
                            answerEntity.getAd_reward_info().getTask_order_num(),
                            answerEntity.getAd_reward_info().getTask_level(),
                            answerEntity.getAd_reward_info().getQuestion_id(), null);
                }
            }
        }, AdManager.getRewardSlotId(), null);
    }
    /**
     * Shows an error message for a failed answer request, plays the error sound and tracks the
     * event. An empty message keeps the layout's own title text. The dialog cannot be cancelled by
     * the back key or an outside tap, so its single button, which dismisses and then reports
     * onDismissed, is the only way out.
     */
    public static void showExceptionDialog(Context context, String exception, AnswerCallback callback) {
        EventTracker.track("b_show_exception_dialog", null);
        BackgroundMusicPlayer.getInstance().play(context, R.raw.error);
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_answer_error_layout_2);
        TextView tvStrTitleInfo = dialog.findViewById(R.id.tv_strTitleInfo);

        if (!TextUtils.isEmpty(exception)) {
            tvStrTitleInfo.setText(exception);
        }

        TextView tvNextMusic = dialog.findViewById(R.id.ib_watch_ad);
        tvNextMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    /**
     * Wrong-answer dialog outside market mode. It shows the combined balance, the server message,
     * a three-second countdown on the next button, and a reward video for a revival; with dialog
     * type 2, the video button goes straight to the next question instead. The dialog is not
     * cancelable. Each button reports to the callback itself, while the dismiss listener only
     * stops the timer and the icon animation.
     */
    private static void showAnswerErrorDialog(Context context, final AnswerEntity answerEntity, final AnswerCallback callback) {
        Logger.debug("alex", "showAnswerErrorDialog ConfigFromServer.reward_toast_flag " + AppConfig.rewardToastFlag);
        EventTracker.track("b_fail_dialog_show", null);
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_answer_error_layout);
        // title_view may be either of the two custom title classes, depending on the layout.
        // Whichever it is gets refreshTitle, and any other view is left alone.
        View titleView = dialog.findViewById(R.id.title_view);
        if (titleView instanceof TitleView) {
            ((TitleView) titleView).refreshTitle();
        } else if (titleView instanceof DrawTitleView) {
            ((DrawTitleView) titleView).refreshTitle();
        }
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);
        ImageView ivErrorIcon = dialog.findViewById(R.id.iv_error_bg);
        TextView tvTotalMoney = dialog.findViewById(R.id.tv_total_money);
        // Gold coins are divided by 100000 and rounded half-up to two places, then added to the
        // cash balance for the total. Example: 250000 coins give 2.50, and with a cash balance of
        // 1.2 the text reads 3.70元. String.format uses the default locale, so the decimal
        // separator follows the device.
        final double coinsInYuan = new BigDecimal(AccountManager.getInstance().getGoldCoins() / 100000f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        tvTotalMoney.setText(String.format("%.2f元", coinsInYuan + AccountManager.getInstance().getCashBalance()));

        // Paired mode s1 or s2 swaps the error art for the streak-end art and prompt; d shows the
        // error art. Any other value keeps the layout defaults. pairedMode must be non-null,
        // because equals is called on it.
        if (AppConfig.pairedMode.equals("s1") || AppConfig.pairedMode.equals("s2")) {
            dialog.findViewById(R.id.iv_error_bg_2).setVisibility(View.GONE);
            dialog.findViewById(R.id.iv_error_icon).setVisibility(View.GONE);
            dialog.findViewById(R.id.iv_paird_end).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.layout_paird_prompt).setVisibility(View.VISIBLE);
        } else if (AppConfig.pairedMode.equals("d")){
            dialog.findViewById(R.id.iv_error_bg_2).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.iv_error_icon).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.iv_paird_end).setVisibility(View.GONE);
            dialog.findViewById(R.id.layout_paird_prompt).setVisibility(View.GONE);
        }

        TextView tvNextReward = dialog.findViewById(R.id.next_reward_num);
        TextView tvNextMusic = dialog.findViewById(R.id.tv_next_music);
        TextView tvWatchAd = dialog.findViewById(R.id.ib_watch_ad);

        // Dialog type 2 removes the countdown button, the reward text and the paired prompt, and
        // the watch-ad button takes the next-question drawable. Its click handler below also skips
        // the video for this type.
        if (answerEntity.getDialog_info().getDialogType() == 2) {
            tvNextMusic.setVisibility(View.GONE);
            tvNextReward.setVisibility(View.GONE);
            dialog.findViewById(R.id.layout_paird_prompt).setVisibility(View.GONE);
            tvWatchAd.setBackgroundResource(R.drawable.next_question);
        }

        CharSequence rewardText = SpanUtils.colorText(answerEntity.getDialog_info().getStrMessageInfo(), "#FAE559");
        tvNextReward.setText(rewardText);
        // Resets the shared counter before the first tick, so the label reads 3s right away.
        countdownSeconds = 3;
        tvNextMusic.setText(String.format("%ds", countdownSeconds));
        // Integer.MAX_VALUE milliseconds is about 24.8 days, so onFinish is never the stop signal;
        // the dismiss listener cancels the timer instead. Each tick shows the counter, then lowers
        // it. The label runs 3s, 2s, 1s and 0s, and at 0 the button text from dialog_info replaces
        // 0s when it is non-empty, so getPBtnsInfo must be non-null by then. Once the counter is
        // below 0, ticks return early and the label stays as it is.
        final CountDownTimer timer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long leftTime) {
                if (countdownSeconds < 0) {
                    return;
                }
                tvNextMusic.setText(String.format("%ds", countdownSeconds));

                if (countdownSeconds == 0 && !TextUtils.isEmpty(answerEntity.getDialog_info().getPBtnsInfo().getDescs())) {
                    tvNextMusic.setText(answerEntity.getDialog_info().getPBtnsInfo().getDescs());
                }
                countdownSeconds--;
            }

            @Override
            public void onFinish() {

            }
        };
        timer.start();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (timer != null) {
                    timer.cancel();
                }
                if (ivErrorIcon != null) {
                    ivErrorIcon.clearAnimation();
                }
            }
        });
        tvNextMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while the counter is above 0. The counter reaches 0 right after
                // the tick that shows 1s, so the button already works while that label is up.
                if (countdownSeconds > 0) {
                    return;
                }
                dialog.dismiss();
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });
        // Dismisses before branching, so the ad plays without the dialog behind it. A granted
        // video reports onNext, meaning a revival. A skipped video shows a toast and reports
        // onDismissed, as does a video that fails to load or play.
        tvWatchAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Type 2 only reports onDismissed, matching the next-question drawable set above.
                // Every other type plays a reward video.
                if (answerEntity.getDialog_info().getDialogType() == 2) {
                    EventTracker.track("b_click_error_next", null);
                    if (callback != null) {
                        callback.onDismissed();
                    }
                }else {
                    EventTracker.track("b_click_ad_error", null);
                    AdManager.getInstance().showRewardVideo(new AdManager.RewardAdCallback() {
                        @Override
                        public void onShow(String s) {

                        }

                        @Override
                        public void onVideoComplete(String s) {

                        }

                        @Override
                        public void onError(String s) {
                            if (callback != null) {
                                callback.onDismissed();
                            }
                        }

                        @Override
                        public void onClose(String s, boolean isReward) {
                            Logger.debug("DialogHelper", "showAnswerErrorDialog onReward");
                            if (!isReward) {
                                ToastUtil.show(BaseApplication.getHostContext(), "跳过视频,复活失败", Toast.LENGTH_LONG);
                                if (callback != null) {
                                    callback.onDismissed();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onNext();
                                }

                            }
                        }
                    }, AdManager.getRewardSlotId(), null);
                }
            }
        });

        // The back key and outside taps are off, so the callback is reached only through the two
        // buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     * Right-answer dialog outside market mode, for dialog types other than 3 and 4. It shows the
     * reward message with reward-type art, the total balance, an optional title tip and, in paired
     * modes s1 and s2, the streak count. The double button plays a video at once. The collect
     * button works after the countdown and then, by force_video, forces a video, offers the double
     * path, or reports onRetry. The dismiss listener only stops the timer and rotation, so every
     * callback comes from these buttons.
     */
    private static void showAnswerRightDialog(Context context, final AnswerEntity answerEntity, final AnswerCallback callback) {
        String rightMsg = answerEntity.getDialog_info().getStrMessageInfo();
        EventTracker.track("b_success_dialog_show", null);
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_answer_right_layout);
        View titleView = dialog.findViewById(R.id.title_view);
        if (titleView instanceof TitleView) {
            ((TitleView) titleView).refreshTitle();
        } else if (titleView instanceof DrawTitleView) {
            ((DrawTitleView) titleView).refreshTitle();
        }
        // rose_bg spins with the rotate_anim resource at a linear rate, and the dismiss listener
        // clears that animation.
        ImageView roseBg = dialog.findViewById(R.id.rose_bg);
        ImageView mRewardImage = dialog.findViewById(R.id.reward_coin);
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
        operatingAnim.setInterpolator(new LinearInterpolator());
        if (operatingAnim != null) {
            roseBg.startAnimation(operatingAnim);
        } else {
            roseBg.setAnimation(operatingAnim);
            roseBg.startAnimation(operatingAnim);
        }
        LottieAnimationView lottieAnimationView = dialog.findViewById(R.id.lottie_coin);
        // reward_type in dialog_info must be non-null. "cash" picks the cash Lottie assets and
        // art; any other value picks the coin ones.
        if (answerEntity.getDialog_info().getReward_type().equals("cash")) {
            lottieAnimationView.setImageAssetsFolder("images_cash_reward/");
            lottieAnimationView.setAnimation("data_cash_reward.json");
            mRewardImage.setBackgroundResource(R.drawable.reward_cash);
        } else {
            lottieAnimationView.setImageAssetsFolder("images_coin_reward/");
            lottieAnimationView.setAnimation("data_coin_reward.json");
            mRewardImage.setBackgroundResource(R.drawable.reward_coin);
        }
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tips = dialog.findViewById(R.id.tv_tips);
        // The tip line shows only when the server sends a title. Otherwise it is removed from the
        // layout.
        if (!TextUtils.isEmpty(answerEntity.getDialog_info().getStrTitleInfo())) {
            tips.setText(answerEntity.getDialog_info().getStrTitleInfo());
            tips.setVisibility(View.VISIBLE);
        } else {
            tips.setVisibility(View.GONE);
        }
        StrokeTextView tvReward = dialog.findViewById(R.id.tv_reward);
        if ("com.draw.guess".equals("com.suppose.gourmet")) {
            tvReward.outlineText.setTextColor(context.getResources().getColor(R.color.black));
        }else if ("com.funny.emoji".equals("com.suppose.gourmet")) {
            tvReward.outlineText.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            tvReward.outlineText.setTextColor(context.getResources().getColor(R.color.white));
        }

        tvReward.setText(rightMsg);
        if ("com.draw.guess".equals("com.suppose.gourmet")) {
            dialog.findViewById(R.id.reward_img).setVisibility(View.INVISIBLE);
            tvReward.setVisibility(View.GONE);
            // 放一张新背景
            dialog.findViewById(R.id.layout_reward_no_stroke).setVisibility(View.VISIBLE);
            TextView tvRewardNoStroke = dialog.findViewById(R.id.tv_reward_no_stroke);
            tvRewardNoStroke.setText(" " + rightMsg);
            ImageView rewardCoin = dialog.findViewById(R.id.iv_reward_coin);
            if (answerEntity.getDialog_info().getReward_type().equals("cash")) {
                rewardCoin.setBackgroundResource(R.drawable.reward_cash);
            } else {
                ImageView roseBgWin = dialog.findViewById(R.id.iv_rose_bg);
                roseBgWin.setVisibility(View.VISIBLE);
                rewardCoin.setBackgroundResource(R.drawable.reward_coin);
                if (operatingAnim != null) {
                    roseBgWin.startAnimation(operatingAnim);
                } else {
                    roseBgWin.setAnimation(operatingAnim);
                    roseBgWin.startAnimation(operatingAnim);
                }
            }
        }

        TextView tvRightBtn = dialog.findViewById(R.id.tv_answer_right_btn);
        TextView tvGetReward = dialog.findViewById(R.id.tv_get_reward);

        TextView tvTotalMoney = dialog.findViewById(R.id.tv_total_money);
        // Same total as the error dialog: coins divided by 100000, rounded half-up to two places,
        // plus the cash balance, formatted in the default locale.
        final double coinsInYuan = new BigDecimal(AccountManager.getInstance().getGoldCoins() / 100000f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        tvTotalMoney.setText(String.format("%.2f元", coinsInYuan + AccountManager.getInstance().getCashBalance()));

        // Resets the shared counter. The collect label starts at 3s, and the timer below counts it
        // down the same way as in the error dialog, with the button text from dialog_info
        // replacing 0s when it is non-empty.
        countdownSeconds = 3;
        tvGetReward.setText(String.format("%ds", countdownSeconds));

        final CountDownTimer timer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long leftTime) {
                if (countdownSeconds < 0) {
                    return;
                }
                tvGetReward.setText(String.format("%ds", countdownSeconds));

                if (countdownSeconds == 0 && !TextUtils.isEmpty(answerEntity.getDialog_info().getPBtnsInfo().getDescs())) {
                    tvGetReward.setText(answerEntity.getDialog_info().getPBtnsInfo().getDescs());
                }
                countdownSeconds--;
            }

            @Override
            public void onFinish() {

            }
        };
        // Paired modes replace the flower art with the streak count from continuous_win. s2 splits
        // the reward into two amounts by streak length. s1 shows the separate continuous reward
        // only when its type is set.
        if (AppConfig.pairedMode.equals("s1") || AppConfig.pairedMode.equals("s2")) {
            dialog.findViewById(R.id.iv_rose_flower).setVisibility(View.GONE);
            TextView tvPairedSubsidy = dialog.findViewById(R.id.tv_paird_subsidy_msg);
            StrokeTextView tvPairedCount = dialog.findViewById(R.id.tv_paird_count);
            tvPairedCount.outlineText.setTextColor(context.getResources().getColor(R.color.white));

            TextView tvPairedCoin = dialog.findViewById(R.id.tv_paird_subsidy);
            String count = answerEntity.getContinuous_win();
            tvPairedCount.setText("连对 x " + count);
            if (AppConfig.pairedMode.equals("s2")) {
                tvPairedSubsidy.setVisibility(View.GONE);
                float reward = answerEntity.getReward();
                // This uses the entity's own reward_type, not the one in dialog_info. "cash" gives
                // yuan, and anything else gives coins.
                String rewardType = answerEntity.getReward_type().equals("cash") ? "元": "金币";
                // continuous_win must be an integer string in s2, or parseInt throws. Streaks of 5
                // to 14 split the reward 0.91 and 0.09, 15 to 49 split 0.83 and 0.17, and 50 or
                // more split 0.67 and 0.33. Below 5, the text is left as in the layout. Example: a
                // streak of 20 and a reward of 10 coins give 8.30金币 and 1.70金币.
                int countInt = Integer.parseInt(count);
                if (countInt >= 5 && countInt < 15) {
                    CharSequence sequence = buildRewardText(context, reward, 0.91, 0.09, rewardType);
                    tvPairedCoin.setText(sequence);
                } else if (countInt >= 15 && countInt < 50) {
                    CharSequence sequence = buildRewardText(context, reward, 0.83, 0.17, rewardType);
                    tvPairedCoin.setText(sequence);
                } else if (countInt >= 50) {
                    CharSequence sequence = buildRewardText(context, reward, 0.67, 0.33, rewardType);
                    tvPairedCoin.setText(sequence);
                }
            } else {
                // Cash amounts print through float-to-string, so 0.5 shows as 0.5元. Coin amounts
                // use the pattern "#0", which rounds half-even: 12.5 gives 12, and 13.5 gives 14.
                // With an empty type, the subsidy views keep their layout state.
                float rewardPaid = answerEntity.getContinuous_reward();
                String type = answerEntity.getContinuous_reward_type();
                if (!TextUtils.isEmpty(type)) {
                    tvPairedSubsidy.setVisibility(View.VISIBLE);
                    tvPairedCoin.setTextColor(Color.parseColor("#FFD11A"));
                    if (type.equals("cash")) {
                        tvPairedCoin.setText(rewardPaid + "元");
                    } else {
                        DecimalFormat df = new DecimalFormat("#0");
                        tvPairedCoin.setText(df.format(rewardPaid) + "金币");
                    }
                }
            }
        } else {
            dialog.findViewById(R.id.iv_rose_flower).setVisibility(View.VISIBLE);
        }
        // The timer starts only after the paired section, once all label text is in place.
        timer.start();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (timer != null)
                    timer.cancel();
                if (roseBg != null) {
                    roseBg.clearAnimation();
                }

            }
        });
        // Dismisses first, then plays a video at once with no countdown. A granted video reports
        // onReward and requests the ad reward from ad_reward_info, which must then be non-null. A
        // skip shows a toast and reports onDismissed, and so does a load or play error. onShow
        // tracks the video with dialogType oldDialog.
        tvRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Toast.makeText(BaseApplication.getContext(), "观看视频即可获得翻倍奖励", Toast.LENGTH_LONG).show();
                EventTracker.track("b_click_ad_reward", null);
                AdManager.getInstance().showRewardVideo(new AdManager.RewardAdCallback() {
                    @Override
                    public void onError(String s) {
                        if (callback != null) {
                            callback.onDismissed();
                        }
                    }

                    @Override
                    public void onClose(String s, boolean isReward) {
                        if (!isReward) {
                            ToastUtil.show(BaseApplication.getHostContext(), "跳过视频,获取翻倍奖励失败", Toast.LENGTH_LONG);
                            if (callback != null) {
                                callback.onDismissed();
                            }
                        } else {
                            if (callback != null) {
                                callback.onReward();
                            }
                            RedRequestUtil.requestAdReward(
                                    answerEntity.getAd_reward_info().getAd_type(),
                                    answerEntity.getAd_reward_info().getTask_order_num(),
                                    answerEntity.getAd_reward_info().getTask_level(),
                                    answerEntity.getAd_reward_info().getQuestion_id(), null);
                        }
                    }

                    @Override
                    public void onShow(String s) {
                        HashMap<String, String> stats = new HashMap<>();
                        stats.put("dialogType", "oldDialog");
                        EventTracker.track("b_show_video", stats);
                    }

                    @Override
                    public void onVideoComplete(String s) {

                    }

                }, AdManager.getRewardSlotId(), null);
            }
        });

        tvGetReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the counter is above 0, as in the error dialog. force_video 1
                // forces a video and 2 offers the double path. Any other value, such as 0, reports
                // onRetry with no video.
                if (countdownSeconds > 0) {
                    return;
                }
                dialog.dismiss();
                if (answerEntity.getDialog_info().getForce_video() == 1) {
                    watchAdForceReward(answerEntity, callback);
                } else if (answerEntity.getDialog_info().getForce_video() == 2) {
                    watchAdDoubleReward(answerEntity, callback);
                } else {
                    if (callback != null) {
                        callback.onRetry();
                    }
                }
            }
        });

        dialog.show();

    }

    // Splits the reward by the two ratios and highlights both amounts.
    public static SpannableStringBuilder buildRewardText(Context context, float reward, double shareRatio, double paidRatio, String rewardType) {
        // Both amounts use two decimals with the unit appended. They fill the two placeholders of
        // paird_reward and are then highlighted at 16dp in yellow. Example: reward 10, ratios 0.91
        // and 0.09, and unit 元 give 9.10元 and 0.90元. DecimalFormat rounds half-even here, unlike
        // the half-up rounding of the balance.
        DecimalFormat df = new DecimalFormat("#0.00");
        String template = context.getResources().getString(R.string.paird_reward);
        double shareAmount = shareRatio * reward;
        double paidAmount = paidRatio * reward;
        String rewardText = String.format(template, df.format(shareAmount) + rewardType, df.format(paidAmount) + rewardType);
        ArrayList<SpanUtils.ColorSpanItem> colorSpanItems = new ArrayList<>();
        colorSpanItems.add(new SpanUtils.ColorSpanItem(df.format(shareAmount) + rewardType, DensityUtil.dp2px(context, 16f), Color.parseColor("#FFD11A"), true));
        colorSpanItems.add(new SpanUtils.ColorSpanItem(df.format(paidAmount) + rewardType, DensityUtil.dp2px(context, 16f), Color.parseColor("#FFD11A"), true));
        return SpanUtils.buildColorSpans(context, rewardText, colorSpanItems);
    }

    /**
     * Builds the reward text and shows it through showRewardAdDialog. The reward counts as coins
     * unless dialog_info says "cash". Example: a reward of 12.5 with type "cash" gives "+12.50元".
     * The same reward as coins gives (int) 12.5 = 12, shown as "+12金币". A zero reward shows "+0金币"
     * for either type. Both buttons dismiss whatever dialog is current when tapped, and only the
     * reward button then calls TaskDialogUtils.handleDialogButton. A null entity is only
     * tracked; no dialog is shown.
     */
    public static void showTaskRewardDialog(Context context, AnswerEntity answerEntity, String dialogType) {
        Logger.debug("alex", "showTaskRewardDialog  answerEntity " + answerEntity);

        // Tracking runs before the null check, so a null entity is still counted. The ad_type
        // field is sent only when ad_reward_info exists.
        if (answerEntity == null || answerEntity.getAd_reward_info() == null) {
            EventTracker.track("b_show_task_dialog", null);
        } else {
            HashMap<String, String> stats = new HashMap<>();
            stats.put("ad_type", answerEntity.getAd_reward_info().getAd_type());
            EventTracker.track("b_show_task_dialog", stats);
        }
        if (answerEntity == null) {
            return;
        }
        int goldCoinNum = (int) answerEntity.getReward();
        double cash = answerEntity.getReward();
        // Formatted before the type check, so cashText holds the raw reward even after cash is
        // zeroed. String.format uses the default locale, so the decimal separator follows the
        // device.
        String cashText = String.format("%.2f", cash);
        String rewardStr;
        // dialog_info must be non-null here. Only the exact string "cash" keeps the cash value,
        // and a null reward type counts as coins, because equals is called on the literal.
        if ("cash".equals(answerEntity.getDialog_info().getReward_type())) {
            goldCoinNum = 0;
        }else {
            cash = 0;
        }
        if (cash == 0) {
            rewardStr = "+" + goldCoinNum + "金币";
        } else if (goldCoinNum == 0) {
            rewardStr = "+" + cashText + "元";
        } else {
            rewardStr = "+" + goldCoinNum + "金币=" + cashText + "元现金";
        }

        BackgroundMusicPlayer.getInstance().play(context, R.raw.right);

        // The title is empty, and the caller's dialogType is passed on. The callbacks close
        // currentDialog, which showRewardAdDialog has just set to this dialog, unless another
        // reward dialog replaces it before the tap.
        showRewardAdDialog(context, rewardStr, "", dialogType, new RewardCallback() {
            @Override
            public void onRewardClick() {
                if (currentDialog != null) {
                    currentDialog.dismiss();
                }

                TaskDialogUtils.handleDialogButton(answerEntity, dialogType);
            }

            @Override
            public void onRewardClose() {
                if (currentDialog != null) {
                    currentDialog.dismiss();
                }
            }
        });
    }

    //新用户提现引导弹窗
    public static void showNewWithdrawGuideDialog(final Context context) {

        // Withdraw guide for new users, showing the combined balance highlighted in orange inside
        // get_reward_text_7. Example: 50000 coins, which give 0.50, and a cash balance of 0.3 give
        // 0.80. The right button dismisses and posts a MessageEvent with 2 and key_my_page on the
        // default EventBus. The left button dismisses with its own tracked event.
        EventTracker.track("b_show_new_withdraw_guide", null);

        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.withdraw_guide_dialog);
        if ("com.draw.guess".equals("com.suppose.gourmet")) {
            dialog.setCancelable(false);
        }

        ImageView mRightView = dialog.findViewById(R.id.right);
        ImageView mLeftView = dialog.findViewById(R.id.left);

        TextView contentText = dialog.findViewById(R.id.content);

        final double coinsInYuan = new BigDecimal(AccountManager.getInstance().getGoldCoins() / 100000f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        Double sumMoney = AccountManager.getInstance().getCashBalance() + coinsInYuan;
        // The sum is formatted the same way for the template and for the highlight, so the
        // highlighted text matches what the template contains.
        String content1 = String.format(contentText.getResources().getString(R.string.get_reward_text_7), String.format("%.2f", sumMoney));
        ArrayList<SpanUtils.ColorSpanItem> colorSpanItems = new ArrayList<>();
        colorSpanItems.add(new SpanUtils.ColorSpanItem(String.format("%.2f",sumMoney) + "", DensityUtil.dp2px(context, 16f), Color.parseColor("#FA6400"), true));
        CharSequence sequence = SpanUtils.buildColorSpans(context, content1, colorSpanItems);
        contentText.setText(sequence);

        dialog.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EventTracker.track("u_click_withdraw_close", null);
            }
        });
        mRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EventTracker.track("b_withdraw_guide_click", null);

                EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));

            }
        });
        if (AppConfig.withdrawGuideMode.equals("s1") && "com.draw.guess".equals("com.suppose.gourmet")) {
            mLeftView.setVisibility(View.GONE);
        }

        dialog.show();
    }

    //新用户引导弹窗
    public static void showNewUserGuideDialog(Context context, DialogInterface.OnDismissListener dismissListener) {
        // Welcome dialog for new users. It shows a remote first-task image with a local
        // placeholder, a line built from withdrawQuestionCount, and one confirm button. It ignores
        // the back key and outside taps, so confirm is the only exit, and the caller's listener
        // runs on that dismissal. The two flags are set after show and still apply to the showing
        // dialog.
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);

        EventTracker.track("u_show_new_guid", null);
        dialog.setContentView(R.layout.guide_new_user_dialog2);

        ImageView imgUrl = dialog.findViewById(R.id.first_task_url);
        ImageLoader.loadImage(imgUrl, AppConfig.firstTaskImageUrl, R.drawable.guide_default_img);
        TextView taskGuide = dialog.findViewById(R.id.tv_task_guide);
        if (!"com.draw.guess".equals("com.suppose.gourmet") && !"com.funny.emoji".equals("com.suppose.gourmet")) {
            taskGuide.setText("答对" + AppConfig.withdrawQuestionCount + "道题即可提现");
        }

        TextView confirmText = dialog.findViewById(R.id.right);
        confirmText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.track("u_click_new_guid", null);
                        dialog.dismiss();
                    }
                });
        dialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (dismissListener != null) {
                            dismissListener.onDismiss(dialogInterface);
                        }
                    }
                });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * Shows a toast with the reward from the server response.
     * @param response server response JSON
     */
    public static void showDailyRewardToast(String response) {
        try{
            org.json.JSONObject data = new org.json.JSONObject(response);
            org.json.JSONObject dailyJson = data.optJSONObject("data");
            // The data object is mapped with Gson into AnswerEntity. desc fills the description,
            // and dialog_info's title fills the amount line. A missing data object or dialog info
            // throws inside the try, the catch drops it silently, and no toast appears.
            AnswerEntity dailyEntity = new Gson().fromJson(dailyJson.toString(), AnswerEntity.class);
            if (dailyEntity == null){
                return;
            }
            // The toast view is inflated from the tracked activity. With no activity, or one that
            // is finishing or destroyed, the toast is skipped.
            if (ActivityTracker.getInstance().getActivity() == null
                    || ActivityTracker.getInstance().getActivity().isDestroyed()
                    || ActivityTracker.getInstance().getActivity().isFinishing()) {
                return;
            }
            Toast toast = new Toast(BaseApplication.getContext());
            LayoutInflater inflater = LayoutInflater.from(ActivityTracker.getInstance().getActivity());
            View view = inflater.inflate(R.layout.toast_ad_video_reward, null);
            TextView tvDesc = view.findViewById(R.id.tv_desc);
            tvDesc.setText(dailyEntity.getDesc());
            TextView tvRewardAmount = view.findViewById(R.id.tv_reward_gold);
            tvRewardAmount.setText(dailyEntity.getDialog_info().getStrTitleInfo());

            toast.setGravity(Gravity.CENTER,0,0);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
            EventTracker.track("click_daily_reward_dialog_video", new HashMap<>());
        }catch (Exception e){

        }
    }
    /**
     * Builds, but does not show, a dialog for permissions the user has blocked from being asked
     * again. It ignores the back key. OK opens the app's permission settings and dismisses; close
     * only dismisses. An empty server message keeps the layout's text.
     */
    public static Dialog createPermissionDialog(final Context context, String serverMsg) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_permission_never_ask);
        dialog.setCancelable(false);
        TextView tvContent = dialog.findViewById(R.id.tv_permisstion_content);
        TextView tvClose = dialog.findViewById(R.id.btn_close);
        TextView tvOk = dialog.findViewById(R.id.btn_ok);
        if (!TextUtils.isEmpty(serverMsg)) {
            tvContent.setText(serverMsg);
        }
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionUtils.openPermissionSettings(context);
                dialog.dismiss();
            }
        });
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Builds the privacy-consent dialog without showing it. Confirm tracks and dismisses. Cancel
     * tracks and hands control to cancelCallback but leaves the dialog open, so closing it then
     * falls to the caller. Outside taps are ignored.
     */
    public static Dialog createOpenInfoDialog(final android.content.Context context, final CancelCallback cancelCallback) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_open_info_protected_layout);
        TextView confirm = dialog.findViewById(R.id.dialog_ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.track("b_click_enter", StatsParams.buildParams(null, null, null, null, null));
                dialog.dismiss();
            }
        });

        TextView cancel = dialog.findViewById(R.id.dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.track("b_click_cancel", StatsParams.buildParams(null, null, null, null, null));
                if (cancelCallback != null) {
                    cancelCallback.onCancel();
                }
            }
        });
        TextView description = dialog.findViewById(R.id.dialog_description3);
        SpannableString protectedText = new SpannableString(context.getResources().getString(R.string.info_protected_desc3));
        SpannableString andText = new SpannableString(context.getResources().getString(R.string.and));
        SpannableString agreementText = new SpannableString(context.getResources().getString(R.string.info_protected_agreement_1));
        agreementText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Logger.debug("sam", "close openPop");
                // This AppConfig is the one in com.lannevel.box.misc, not the imported
                // com.lannevel.box.config one. The page opens with a title and the black-title
                // flag.
                X5WebViewActivity.startWebViewActivity(context, com.lannevel.box.misc.AppConfig.getPrivacyPolicyUrl(), new X5WebViewActivity.IntentBuilder() {
                    @Override
                    public void configure(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "隐私政策");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // super applies the default link style first, and these two calls then override
                // it: orange text with no underline.
                ds.setColor(Color.parseColor("#FA6400"));
                ds.setUnderlineText(false);
            }
        }, 0, agreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString userText = new SpannableString(context.getResources().getString(R.string.info_protected_user_1));
        userText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Logger.debug("sam", "close openPop");
                X5WebViewActivity.startWebViewActivity(context, com.lannevel.box.misc.AppConfig.getUserAgreementUrl(), new X5WebViewActivity.IntentBuilder() {
                    @Override
                    public void configure(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "用户协议");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FA6400"));
                ds.setUnderlineText(false);
            }
        }, 0, userText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The description is built as intro text, the privacy-policy link, a joining word, and the
        // user-agreement link. append adds to any text the layout already placed in the view.
        description.append(protectedText);
        description.append(agreementText);
        description.append(andText);
        description.append(userText);
        // LinkMovementMethod is needed for ClickableSpan taps to reach onClick.
        description.setMovementMethod(LinkMovementMethod.getInstance());
        // Returning true consumes long presses, so the view gets no further long-click handling.
        description.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
    /**
     * Shows a two-button dialog immediately and returns it. Content and description are hidden
     * when empty, and the icon is hidden for resId 0 or -1. The left button shows leftOK and calls
     * onLeftClick; the right shows rightCancel and calls onRightClick. Each button dismisses
     * before calling back, so a given dismiss listener also runs on either tap and on the back
     * key.
     */
    public static Dialog createLeftRightDialog(final android.content.Context context, String content, String desc, String leftOK, String rightCancel, int resId, final DialogInterface.OnDismissListener onDismissListener, final OptionCallback optionCallback) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_show_left_and_right_btn);
        TextView contentText = dialog.findViewById(R.id.content_text);
        TextView confirm = dialog.findViewById(R.id.btn_left);
        TextView cancel = dialog.findViewById(R.id.btn_right);
        if (TextUtils.isEmpty(content)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(content);
        }
        confirm.setText(leftOK);
        cancel.setText(rightCancel);
        TextView description = dialog.findViewById(R.id.desc);
        if (TextUtils.isEmpty(desc)) {
            description.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
            description.setText(desc);
        }

        ImageView iv = dialog.findViewById(R.id.icon);
        if (resId != -1 && resId != 0) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(resId);
        } else {
            iv.setVisibility(View.GONE);
        }

        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (optionCallback != null) {
                    optionCallback.onLeftClick();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (optionCallback != null) {
                    optionCallback.onRightClick();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Offers to exchange gold coins for cash and shows the dialog. Coins are cut down to a whole
     * thousand before anything is shown or sent. canWithdrawnNum divides that by the account's
     * exchange rate. Example: 12345 coins become 12000, and a rate of 10000 gives 1.2. Code 1
     * refreshes user info and shows a success toast. Other codes show the server message through
     * flash_coin_exchange_fail.
     */
    public static Dialog createBalanceGoCashDialog(final android.content.Context context) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.balance_go_cash_dialog);
        TextView mRightView = dialog.findViewById(R.id.right);

        TextView contentText = dialog.findViewById(R.id.content);
        TextView contentText2 = dialog.findViewById(R.id.content_2);

        // Integer division truncates, so any balance under 1000 gives 0.
        final long goldPureNum = AccountManager.getInstance().getGoldCoins() / 1000 * 1000;

        double goldCoinNum = goldPureNum;
        final double exchangeRate = AccountManager.getInstance().exchangeRate;
        final double canWithdrawnNum = goldCoinNum / exchangeRate;
        // Double's toString renders the amount, so 1.2 prints as 1.2 and a whole 3 as 3.0. The
        // same string is highlighted, so it matches the formatted text.
        String content1 = String.format(contentText.getResources().getString(R.string.go_cash_text_1), canWithdrawnNum + "");
        String content2 = String.format(contentText.getResources().getString(R.string.go_cash_text_2), goldPureNum + "");

        String numStr = canWithdrawnNum + "";
        ArrayList<SpanUtils.ColorSpanItem> colorSpanItems = new ArrayList<>();
        colorSpanItems.add(new SpanUtils.ColorSpanItem(numStr, DensityUtil.dp2px(context, 20f), Color.parseColor("#FA6400"), true));
        CharSequence sequence = SpanUtils.buildColorSpans(context, content1, colorSpanItems);
        contentText.setText(sequence);
        contentText2.setText(content2);

        dialog.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismisses first, then sends the yid and the rounded amount, which matches the
                // number shown rather than the full balance.
                RetrofitHttpManager.post("http://api.example/behaviors/gold_coin_exchange").params("yid", AccountManager.getInstance().getYid()).params("amount", goldPureNum + "").execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        String response = (String) result;
                        Logger.debug("flashCoinExchange----------", response);
                        try {
                            org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                            String msg = jsonObject.optString("message");
                            if (jsonObject.optInt("code") == 1) {
                                AccountManager.getInstance().refreshUserInfo();
                                Toast.makeText(context.getApplicationContext(), context.getString(R.string.flash_coin_exchange_success), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context.getApplicationContext(), String.format(context.getString(R.string.flash_coin_exchange_fail), msg), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Network errors produce no toast or log.
                    @Override
                    public void onError(ApiException e) {

                    }
                });

            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Shows a withdraw-success dialog in the get_reward_cash layout with the unit hidden. The
     * title highlights the cash amount. Only the tracking step tolerates a null entity; the title
     * lookup below needs data to be non-null. Both buttons only dismiss.
     */
    public static Dialog createWithdrawSuccessDialog(final android.content.Context context, WithdrawSuccessEntity data) {
        if (data != null) {
            String numStr = data.getCash_num() + "";
            HashMap<String, String> map = new HashMap<>();
            map.put("money", numStr);
            EventTracker.track("u_show_withdraw_success_dialog", map);
        }
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.get_reward_cash);
        dialog.findViewById(R.id.tv_reward_cash_unit).setVisibility(View.GONE);
        TextView mRightView = dialog.findViewById(R.id.right);
        if ("com.draw.guess".equals("com.suppose.gourmet")) {
        }
        TextView contentText = dialog.findViewById(R.id.content);
        String content1 = data.getTitle();
        ArrayList<SpanUtils.ColorSpanItem> colorSpanItems = new ArrayList<>();
        colorSpanItems.add(new SpanUtils.ColorSpanItem(data.getCash_num() + "", DensityUtil.dp2px(context, 20f), Color.parseColor("#EC4D33"), true));
        CharSequence sequence = SpanUtils.buildColorSpans(context, content1, colorSpanItems);
        contentText.setText(sequence);

        TextView contentText2 = dialog.findViewById(R.id.content_2);
        String content_2 = data.getContent();
        // next_level is highlighted only when the content text contains it; otherwise the content
        // shows plain. content_2 must be non-null, since contains is called on it.
        if (content_2.contains(data.getNext_level() + "")) {
            ArrayList<SpanUtils.ColorSpanItem> colorSpanItems2 = new ArrayList<>();
            colorSpanItems2.add(new SpanUtils.ColorSpanItem(data.getNext_level() + "", DensityUtil.dp2px(context, 20f), Color.parseColor("#EC4D33"), true));
            CharSequence sequence2 = SpanUtils.buildColorSpans(context, content_2, colorSpanItems2);
            contentText2.setText(sequence2);
        } else {
            contentText2.setText(content_2);
        }

        dialog.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Shows a WeChat login dialog and returns it. Tapping login dismisses, records login_weChat as
     * the login method, and sends a SendAuth request with scope snsapi_userinfo and a state made
     * from the current time in milliseconds. If sendReq returns false, a toast asks the user to
     * check that WeChat is installed. Market mode 1 hides the tips view.
     */
    public static Dialog createWxLoginDialog(final Context context) {
        EventTracker.track("login_dialog_show", null);
        final Dialog dialogLogin = new Dialog(context, R.style.BaseDialog);
        dialogLogin.setContentView(R.layout.wx_login_dialog);
        if (AppConfig.marketMode == 1) {
            dialogLogin.findViewById(R.id.wx_tips).setVisibility(View.GONE);
        }
        dialogLogin.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        View wx = dialogLogin.findViewById(R.id.ib_wx_login_btn);

        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogLogin.dismiss();
                EventTracker.track("login_dialog_wx_click", null);
                Logger.debug("WXTest", "dialog show");
                LoginState.loginMethod = "login_weChat";
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "state" + System.currentTimeMillis();
                WxApiHolder wxApiHolder = new WxApiHolder(context);
                boolean sendResult = wxApiHolder.getApi().sendReq(req);
                if (!sendResult) {
                    Toast.makeText(context, "打开微信失败，请检查微信是否安装！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        setUserRulesText(context, dialogLogin.findViewById(R.id.tv_user_rules));
        if (!dialogLogin.isShowing() || !AccountManager.getInstance().isLoggedIn()) {
            dialogLogin.show();
        }

        return dialogLogin;
    }

    /**
     * Appends consent text with two links to description, as in the consent dialog but with the
     * login intro string. Because it appends, calling it twice on one view repeats the text.
     */
    private static void setUserRulesText(final Context context, final TextView description) {
        SpannableString protectedText = new SpannableString(context.getResources().getString(R.string.login_protected_desc));
        SpannableString andText = new SpannableString(context.getResources().getString(R.string.and));
        SpannableString agreementText = new SpannableString(context.getResources().getString(R.string.info_protected_agreement_1));
        agreementText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Logger.debug("sam", "close openPop");
                X5WebViewActivity.startWebViewActivity(context, com.lannevel.box.misc.AppConfig.getPrivacyPolicyUrl(), new X5WebViewActivity.IntentBuilder() {
                    @Override
                    public void configure(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "隐私政策");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FA6400"));
                ds.setUnderlineText(false);
            }
        }, 0, agreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString userText = new SpannableString(context.getResources().getString(R.string.info_protected_user_1));
        userText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Logger.debug("sam", "close openPop");
                X5WebViewActivity.startWebViewActivity(context, com.lannevel.box.misc.AppConfig.getUserAgreementUrl(), new X5WebViewActivity.IntentBuilder() {
                    @Override
                    public void configure(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "用户协议");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // #fffa6400 is the same orange as #FA6400, with full alpha written out.
                ds.setColor(Color.parseColor("#fffa6400"));
                ds.setUnderlineText(false);
            }
        }, 0, userText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        description.append(protectedText);
        description.append(agreementText);
        description.append(andText);
        description.append(userText);
        description.setMovementMethod(LinkMovementMethod.getInstance());
        description.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Builds, without showing, a stage-three withdraw-success dialog. The first title is the
     * reward type word, the amount in red and, only for cash, a unit string. The second title is a
     * tip, the level in red and a level word. rewardType must be non-null. Cancel only dismisses,
     * and dismissListener runs then. Outside taps are ignored.
     */
    public static Dialog createWithdraw3SuccessDialog(final Context context, String rewardType, String amount, String level, DialogInterface.OnDismissListener dismissListener) {
        EventTracker.track("b_go_draw_dialog2", new HashMap<>());
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_withdraw3_success);
        TextView titleTv1 = dialog.findViewById(R.id.withdraw_money_title1);
        TextView titleTv2 = dialog.findViewById(R.id.withdraw_money_title2);
        // Only exactly "cash" picks the cash word; any other value uses the coin word.
        String rewardTypeString = rewardType.equals("cash") ? context.getResources().getString(R.string.reward_cash) : context.getResources().getString(R.string.reward_coin);
        SpannableString typeText = new SpannableString(rewardTypeString + " ");
        SpannableString amountText = new SpannableString(amount);
        amountText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_btn_color)), 0, amountText.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString unitText = new SpannableString(" " + context.getResources().getString(R.string.coin));
        titleTv1.append(typeText);
        titleTv1.append(amountText);
        if (rewardType.equals("cash")) {
            titleTv1.append(unitText);

        }

        SpannableString tipsText = new SpannableString(context.getResources().getString(R.string.paly_game_next_tips) + " ");
        SpannableString levelText = new SpannableString(level);
        levelText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_btn_color)), 0, levelText.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString levelUnitText = new SpannableString(" " + context.getResources().getString(R.string.level));
        titleTv2.append(tipsText);
        titleTv2.append(levelText);
        titleTv2.append(levelUnitText);

        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnDismissListener(dismissListener);

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Same title logic as the stage-three dialog, with its own layout. Its cancel button also
     * posts a MessageEvent with 2 and key_answer_page on the default EventBus after dismissing. It
     * tracks the same b_go_draw_dialog2 event as stage three.
     */
    public static Dialog createWithdraw2SuccessDialog(final Context context, String rewardType, String amount, String level, DialogInterface.OnDismissListener dismissListener) {
        EventTracker.track("b_go_draw_dialog2", new HashMap<>());
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_withdraw2_success);
        TextView titleTv1 = dialog.findViewById(R.id.withdraw_money_title1);
        TextView titleTv2 = dialog.findViewById(R.id.withdraw_money_title2);
        String rewardTypeString = rewardType.equals("cash") ? context.getResources().getString(R.string.reward_cash) : context.getResources().getString(R.string.reward_coin);

        SpannableString typeText = new SpannableString(rewardTypeString + " ");
        SpannableString amountText = new SpannableString(amount);
        amountText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_btn_color)), 0, amountText.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString unitText = new SpannableString(" " + context.getResources().getString(R.string.coin));
        titleTv1.append(typeText);
        titleTv1.append(amountText);
        if (rewardType.equals("cash")) {
            titleTv1.append(unitText);

        }

        SpannableString tipsText = new SpannableString(context.getResources().getString(R.string.paly_game_next_tips) + " ");
        SpannableString levelText = new SpannableString(level);
        levelText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_btn_color)), 0, levelText.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString levelUnitText = new SpannableString(" " + context.getResources().getString(R.string.level));
        titleTv2.append(tipsText);
        titleTv2.append(levelText);
        titleTv2.append(levelUnitText);

        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnDismissListener(dismissListener);

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EventBus.getDefault().post(new MessageEvent(2, "key_answer_page"));
            }
        });
        return dialog;
    }

    /**
     * Builds, without showing, a stage-one dialog whose title reads a tip and then the amount in
     * red. Confirm dismisses, tracks and then withdraws; cancel tracks, then dismisses. amount
     * must parse as a double, or the confirm tap throws NumberFormatException.
     */
    public static Dialog createWithdraw1SuccessDialog(final Context context, final String amount, int level, DialogInterface.OnDismissListener dismissListener) {
        EventTracker.track("b_go_draw_dialog1", new HashMap<>());
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_withdraw1_success);
        TextView titleTv1 = dialog.findViewById(R.id.withdraw_money_title);

        SpannableString tipsText = new SpannableString(context.getResources().getString(R.string.with_draw_tips) + " ");
        SpannableString amountText = new SpannableString(amount);
        amountText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_btn_color)), 0, amountText.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        titleTv1.append(tipsText);
        titleTv1.append(amountText);

        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EventTracker.track("b_go_draw_withdraw", new HashMap<>());
                // The balance is checked first: a cash balance below amount shows "余额不足" and
                // stops. Amounts of 1 yuan or less then go straight to ExchangeHelper.exchange,
                // and larger ones open WxWithdrawActivity. Example: "0.3" withdraws directly,
                // while "5" opens the activity.
                if (AccountManager.getInstance().getCashBalance() < Double.parseDouble(amount)) {
                    Toast.makeText(com.lannevel.box.BaseApplication.getContext(), "余额不足", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (Double.parseDouble(amount) <= 1) {
                    ExchangeHelper.exchange(ActivityTracker.getInstance().getActivity(), Double.parseDouble(amount));
                } else {
                    WxWithdrawActivity.startWithDrawActivity(ActivityTracker.getInstance().getActivity(), Double.parseDouble(amount), "withdraw_dialog", null, "温馨提示：按照国家相关规定，您的提现收入将被征收20%的手续费。", null, null, null);
                }
            }
        });

        dialog.setOnDismissListener(dismissListener);

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track("b_go_draw_withdraw_cancel", new HashMap<>());
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Shows the full-screen reward dialog and stores it in currentDialog, with its context in
     * currentContext, for the refresh methods. It sizes a Lottie area and ad area from the screen
     * width, loads a feed ad when the ad view is visible, spins the light image, and runs a
     * countdown on the time label. goWallet reports onRewardClick. The time label and close image
     * report onRewardClose only after the countdown ends. context must be an Activity, since it is
     * cast to one to read the display.
     */
    public static void showRewardAdDialog(Context context, String descText, String strTitleInfo, String dialogType, RewardCallback callback) {
        Logger.log("showRewardAdDialog strTitleInfo " + strTitleInfo);
        currentContext = context;
        HashMap<String, String> stats = new HashMap<>();
        stats.put("dialogType", dialogType);
        EventTracker.track("b_show_reward_dialog", stats);

        // A one-element array lets the anonymous timer change the remaining count. It starts at 4,
        // and each tick lowers it first, so the label reads 3s, 2s, 1s and then the end text.
        final int[] time = {4};

        currentDialog = new Dialog(context, R.style.BaseDialog);

        currentDialog.setContentView(R.layout.lottery_popwindow);
        // 点击是否消失弹出框
        currentDialog.setCanceledOnTouchOutside(false);
        //点击返回键是否消失弹出框
        currentDialog.setCancelable(false);
        /**
         * 获取Window类，用于设置dialog显示的位置和窗口大小
         */
        Window dialogWindow = currentDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.BaseDialog);  //添加动画
        dialogWindow.setContentView(R.layout.lottery_popwindow);
        dialogWindow.setBackgroundDrawable(new BitmapDrawable());
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams params = currentDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // FLAG_TRANSLUCENT_STATUS lets the window draw under a translucent status bar.
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        params.height = display.getHeight();   //高度设置为屏幕的高
        params.width = display.getWidth();    //宽度设置为屏幕的宽
        currentDialog.getWindow().setAttributes(params);     //设置生效

        Window dialogWindow2 = currentDialog.getWindow();
        WindowManager.LayoutParams lp2 = dialogWindow2.getAttributes();
        // These attributes are applied last, so the window ends up MATCH_PARENT in both
        // directions.
        lp2.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp2.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow2.setAttributes(lp2);

        // The dialog is shown before its views are filled, so the steps below update a visible
        // window.
        if (currentDialog != null && !currentDialog.isShowing()) {
            currentDialog.show();
        }
        // Screen metrics are read again here; the width is stored in screenWidth, and
        // contentWidthMargin drives the sizes below.
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        contentWidthMargin = screenWidth - 20;

        TextView goNextMusic = currentDialog.findViewById(R.id.go_next);
        TextView tvDesc = currentDialog.findViewById(R.id.desc);
        RelativeLayout goWallet = currentDialog.findViewById(R.id.go_wallet);
        TextView tvTime = currentDialog.findViewById(R.id.tv_time);
        ImageView imClose = currentDialog.findViewById(R.id.close_img);
        TextView tvDescTips2 = currentDialog.findViewById(R.id.desc_tips2);
        ImageView imType = currentDialog.findViewById(R.id.img_type);
        ImageView imRun = currentDialog.findViewById(R.id.img_run);
        ImageView playImg = currentDialog.findViewById(R.id.play_img);
        TextView tvDesc0 = currentDialog.findViewById(R.id.desc);

        imRun.setBackgroundResource(R.drawable.round_img);
        goWallet.setBackgroundResource(R.drawable.btn_look_video);
        tvDesc0.setTextColor(context.getResources().getColor(R.color.color_FFE085));
        goNextMusic.setText("看视频3-5倍奖励");

        if (StringUtil.isNotEmpty(strTitleInfo)) {
            tvDescTips2.setVisibility(View.VISIBLE);
            tvDescTips2.setText(strTitleInfo);
        } else {
            tvDescTips2.setVisibility(View.GONE);
        }
        // dialogType must be non-null. Gua-gua and red-pack share the reward icon, while task and
        // success have their own. Fail switches the icon, light, button and text color, and
        // relabels the button for a revival. An unknown type keeps the defaults.
        if (dialogType.equals(GUAGUA_DIALOG_TYPE) || dialogType.equals(RED_PACK_DIALOG_TYPE)) {
            imType.setBackgroundResource(R.drawable.reward_dialog_icon);
        } else if (dialogType.equals(TASK_DIALOG_TYPE)) {
            imType.setBackgroundResource(R.drawable.task_dialog_icon);
        } else if (dialogType.equals(SUCCESS_DIALOG_TYPE)) {
            imType.setBackgroundResource(R.drawable.answer_dialog_icon);
        } else if (dialogType.equals(FAIL_DIALOG_TYPE)) {
            imType.setBackgroundResource(R.drawable.answer_fail_icon);
            imRun.setBackgroundResource(R.drawable.fail_light);
            goWallet.setBackgroundResource(R.drawable.dialog_btn_fail);
            tvDesc0.setTextColor(currentContext.getResources().getColor(R.color.white));
            goNextMusic.setText("看视频复活");

            // With currentEntity of dialog type 2, the fail dialog hides the play icon, timer and
            // close image, and the button reads next question.
            if (currentEntity != null && currentEntity.getDialog_info().getDialogType() == 2) {
                playImg.setVisibility(View.GONE);
                tvTime.setVisibility(View.GONE);
                imClose.setVisibility(View.GONE);
                goNextMusic.setText("下一题");
            }
        }
        RelativeLayout adImg = currentDialog.findViewById(R.id.ad_img);
        LinearLayout adView = currentDialog.findViewById(R.id.ad_view);

        LottieAnimationView lottieAnimationView = currentDialog.findViewById(R.id.lottie_coin);
        // The Lottie height keeps a 33:25 width-to-height ratio. Example: a 1080-pixel screen
        // gives 1060 by 803, with integer division dropping the remainder, and the ad image below
        // gets 780.
        int lottieHeight = contentWidthMargin * 25 / 33;
        lottieAnimationView.setLayoutParams(new RelativeLayout.LayoutParams(contentWidthMargin, lottieHeight));
        // On screens where the height exceeds the width by less than 750 pixels, such as 1080 by
        // 1800, the ad view gets the Lottie size with 40-pixel side margins.
        if (outMetrics.heightPixels - outMetrics.widthPixels < 750) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(contentWidthMargin, lottieHeight);
            layoutParams.rightMargin = 40;
            layoutParams.leftMargin = 40;
            adView.setLayoutParams(layoutParams);
        }
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(contentWidthMargin, lottieHeight - 23);
        layoutParams2.addRule(RelativeLayout.BELOW, R.id.content);

        // 20dp converted to pixels; at a density of 3 it is 60.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, context.getResources().getDisplayMetrics());
        Logger.debug("alex",">>px "+px);
        layoutParams2.leftMargin = px;
        layoutParams2.rightMargin = px;
        adImg.setLayoutParams(layoutParams2);

        // A feed ad view still attached elsewhere is removed from its old parent first, because an
        // Android view can have only one parent.
        if (adView.getVisibility() == View.VISIBLE) {
            final UnionFeedAd feedAd = AdManager.getInstance().loadFeedAd();
            if (feedAd != null) {
                adView.removeAllViews();
                if (feedAd.getView() != null) {
                    if (feedAd.getView().getParent() != null) {
                        ((ViewGroup) feedAd.getView().getParent()).removeView(feedAd.getView());
                    }
                    adView.addView(feedAd.getView());
                    HashMap<String, String> stats2 = new HashMap<>();
                    stats2.put("dialogType", dialogType);
                    EventTracker.track("b_show_reward_img", stats2);
                }
                feedAd.render();
                EventTracker.track("b_ad_feed", StatsParams.buildParams(null,null,null,null,null));
            }
        }

        // One full turn around the image's center every 2000 ms, with fill-after, repeating
        // without end until cleared.
        Animation opearteAnim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f); //这个是和控件成比例
        opearteAnim.setFillAfter(true);
        opearteAnim.setDuration(2000);
        opearteAnim.setRepeatCount(-1);
        opearteAnim.setInterpolator(new LinearInterpolator());  //为了防止转动卡顿停顿现象
        imRun.startAnimation(opearteAnim);
        // descText is shown through TextHighlighter with a default HighlightStyle.
        tvDesc.setText(TextHighlighter.highlight(descText, new HighlightStyle()));

        goWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that FastClickGuard flags as fast are dropped before tracking and the
                // callback.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                HashMap<String, String> stats = new HashMap<>();
                stats.put("dialogType", dialogType);
                EventTracker.track("b_click_reward_btn", stats);
                if (callback != null) {
                    callback.onRewardClick();
                }

            }
        });

        // The label starts at 3s before the first tick.
        if (time[0] >= 3) {
            tvTime.setText("3s");
        }
        final CountDownTimer timer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long l) {
                time[0]--;

                if (time[0] > 0) {
                    tvTime.setText(time[0] + "s");
                } else {
                    // At zero, the label text depends on the type. Gua-gua, red-pack and task get
                    // an empty label with the close image shown. Success gets a next-round label
                    // and fail a next-question label, both hiding the close image. Other types
                    // keep the single-collect label. Only now do the label and close image get
                    // listeners that dismiss currentDialog and report onRewardClose, and cancel
                    // stops the timer.
                    tvTime.setText("1倍领取");
                    if (dialogType.equals(GUAGUA_DIALOG_TYPE) || dialogType.equals(RED_PACK_DIALOG_TYPE) || dialogType.equals(TASK_DIALOG_TYPE)) {
                        tvTime.setText("");
                        imClose.setVisibility(View.VISIBLE);
                    } else if (dialogType.equals(SUCCESS_DIALOG_TYPE)) {
                        tvTime.setText("领奖,开始下一题");
                        imClose.setVisibility(View.GONE);
                    } else if (dialogType.equals(FAIL_DIALOG_TYPE)) {
                        tvTime.setText("下一题");
                        imClose.setVisibility(View.GONE);
                    }
                    tvTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (currentDialog != null) {
                                currentDialog.dismiss();
                            }
                            if (callback != null) {
                                callback.onRewardClose();
                            }
                        }
                    });
                    imClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (currentDialog != null) {
                                currentDialog.dismiss();
                            }
                            if (callback != null) {
                                callback.onRewardClose();
                            }
                        }
                    });
                    cancel();
                }
            }

            @Override
            public void onFinish() {

            }
        };
        timer.start();

        // Cancels the timer if the dialog closes before the countdown ends; otherwise it would
        // keep ticking for up to Integer.MAX_VALUE milliseconds.
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (timer != null) {
                    timer.cancel();
                }
            }
        });
    }

    /**
     * Updates the showing reward dialog after a reward is granted. It plays the right sound
     * through currentContext. If currentDialog is showing, it reveals desc_tips, reloads the feed
     * ad, writes the reward into desc, removes goWallet and shows the title. The time label then
     * closes the dialog at once and reports onRewardClose, even mid-countdown. When no reward
     * dialog is showing, only the sound plays.
     */
    public static void refreshRewardDialog(int goldCoinNum, double cash, RewardCallback callback) {
        Logger.debug("alex", "refreshRewardDialog ");
        if(currentContext != null){
            BackgroundMusicPlayer.getInstance().play(currentContext, R.raw.right);
        }

        if (currentDialog != null && currentDialog.isShowing()) {
            TextView tvDesc = currentDialog.findViewById(R.id.desc);
            RelativeLayout goWallet = currentDialog.findViewById(R.id.go_wallet);
            TextView tvTime = currentDialog.findViewById(R.id.tv_time);
            LinearLayout adView = currentDialog.findViewById(R.id.ad_view);
            TextView descTips = currentDialog.findViewById(R.id.desc_tips);
            descTips.setVisibility(View.VISIBLE);

            if (adView.getVisibility() == View.VISIBLE) {
                final UnionFeedAd feedAd = AdManager.getInstance().loadFeedAd();
                if (feedAd != null) {
                    adView.removeAllViews();
                    if (feedAd.getView() != null) {
                        adView.addView(feedAd.getView());
                    }
                    feedAd.render();
                    HashMap<String, String> stats2 = new HashMap<>();
                    stats2.put("dialogType", GUAGUA_DIALOG_TYPE);
                    EventTracker.track("b_show_reward_img", stats2);
                }

            }

            String cashText = String.format("%.2f", cash);
            String rewardStr;
            // Example: 300 coins and 0 cash give +300金币, 0 coins and 1.5 cash give +1.50元, and 300
            // coins with 0.03 cash give +300金币=0.03元现金. Both zero give +0金币. The cash text follows
            // the default locale.
            if (cash == 0) {
                rewardStr = "+" + goldCoinNum + "金币";
            } else if (goldCoinNum == 0) {
                rewardStr = "+" + cashText + "元";
            } else {
                rewardStr = "+" + goldCoinNum + "金币=" + cashText + "元现金";
            }
            tvDesc.setText(rewardStr);
            goWallet.setVisibility(View.GONE);
            TextView tvTitle = currentDialog.findViewById(R.id.tv_title);
            if (tvTitle != null) {
                tvTitle.setVisibility(View.VISIBLE);
            }

            tvTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                    }
                    if (callback != null) {
                        callback.onRewardClose();
                    }
                }
            });
        }
    }

    /**
     * Same as refreshRewardDialog, except that the text goes into desc_tips after a double-reward
     * heading. desc and goWallet become INVISIBLE rather than removed, so they keep their space in
     * the layout.
     */
    public static void refreshDoubleRewardDialog(int goldCoinNum, double cash, RewardCallback callback) {
        Logger.debug("alex", "refreshRewardDialog ");
        if(currentContext != null){
            BackgroundMusicPlayer.getInstance().play(currentContext, R.raw.right);
        }

        if (currentDialog != null && currentDialog.isShowing()) {
            TextView tvDesc = currentDialog.findViewById(R.id.desc);
            RelativeLayout goWallet = currentDialog.findViewById(R.id.go_wallet);
            TextView tvTime = currentDialog.findViewById(R.id.tv_time);
            LinearLayout adView = currentDialog.findViewById(R.id.ad_view);
            TextView descTips = currentDialog.findViewById(R.id.desc_tips);
            descTips.setVisibility(View.VISIBLE);

            if (adView.getVisibility() == View.VISIBLE) {
                final UnionFeedAd feedAd = AdManager.getInstance().loadFeedAd();
                if (feedAd != null) {
                    adView.removeAllViews();
                    if (feedAd.getView() != null) {
                        adView.addView(feedAd.getView());
                    }
                    feedAd.render();
                    HashMap<String, String> stats2 = new HashMap<>();
                    stats2.put("dialogType", GUAGUA_DIALOG_TYPE);
                    EventTracker.track("b_show_reward_img", stats2);
                }

            }

            String cashText = String.format("%.2f", cash);
            String rewardStr;
            if (cash == 0) {
                rewardStr = "+" + goldCoinNum + "金币";
            } else if (goldCoinNum == 0) {
                rewardStr = "+" + cashText + "元";
            } else {
                rewardStr = "+" + goldCoinNum + "金币=" + cashText + "元现金";
            }
            descTips.setText("翻倍奖励\n" + rewardStr);
            tvDesc.setVisibility(View.INVISIBLE);
            goWallet.setVisibility(View.INVISIBLE);
            TextView tvTitle = currentDialog.findViewById(R.id.tv_title);
            if (tvTitle != null) {
                tvTitle.setVisibility(View.VISIBLE);
            }

            tvTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                    }
                    if (callback != null) {
                        callback.onRewardClose();
                    }
                }
            });
        }
    }

    /**
     * Shows the streak-reward table. Each entry from getPairedRewards with count 10, 30, 60 or 99
     * fills one of four slots. Gold entries switch that slot's label to a coin label and show the
     * bare amount; other types append 元. Other counts are ignored. Any exception, such as a null
     * array, stops the fill and is swallowed, and the dialog still shows whatever was set. Only
     * the dismiss button closes it.
     */
    public static void showPairedInfoDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_paired_info);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        try {
            JSONArray jsonArray = AccountManager.getInstance().getPairedRewards();
            for (int i = 0; i < jsonArray.length(); i++) {
                org.json.JSONObject jsonObj = jsonArray.getJSONObject(i);
                String type = jsonObj.optString("reward_type");
                String amount = jsonObj.optString("amount");
                String count = jsonObj.optString("count");
                if (count.equals("10")) {
                    TextView patedTv1 = dialog.findViewById(R.id.tv_paird_1);
                    if (type.equals("gold")) {
                        TextView rewardLabel = dialog.findViewById(R.id.tv_reward);
                        rewardLabel.setText("金币奖励");
                        patedTv1.setText(amount);
                    } else {
                        patedTv1.setText(amount + "元");
                    }
                } else if (count.equals("30")) {
                    TextView patedTv2 = dialog.findViewById(R.id.tv_paird_2);
                    if (type.equals("gold")) {
                        TextView rewardLabel = dialog.findViewById(R.id.tv_reward2);
                        rewardLabel.setText("金币奖励");
                        patedTv2.setText(amount);
                    } else {
                        patedTv2.setText(amount + "元");
                    }
                } else if (count.equals("60")) {
                    TextView patedTv3 = dialog.findViewById(R.id.tv_paird_3);
                    if (type.equals("gold")) {
                        TextView rewardLabel = dialog.findViewById(R.id.tv_reward3);
                        rewardLabel.setText("金币奖励");
                        patedTv3.setText(amount);
                    } else {
                        patedTv3.setText(amount + "元");
                    }
                } else if (count.equals("99")) {
                    TextView patedTv4 = dialog.findViewById(R.id.tv_paird_4);
                    if (type.equals("gold")) {
                        TextView rewardLabel = dialog.findViewById(R.id.tv_reward4);
                        rewardLabel.setText("金币奖励");
                        patedTv4.setText(amount);
                    } else {
                        patedTv4.setText(amount + "元");
                    }
                }
            }
        } catch (Exception e) {

        }

        Button dismiss = dialog.findViewById(R.id.btn_dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();


    }

    /**
     * Static s2 streak table with nothing filled in. The back key and outside taps are off, so
     * only the button closes it.
     */
    public static void showPairedInfoS2Dialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_paired_info_s2);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        Button dismiss = dialog.findViewById(R.id.btn_dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Answer-flow outcomes. onReward follows a granted reward video, onNext a granted revival
     * video, and onRetry the collect button when no video is required. onDismissed covers every
     * other exit, including skipped or failed videos.
     */
    public interface AnswerCallback {
        void onReward();

        void onNext();

        void onRetry();

        void onDismissed();
    }

    /**
     * Button results of createLeftRightDialog, each called after its button has dismissed the
     * dialog.
     */
    public interface OptionCallback {
        void onLeftClick();

        void onRightClick();
    }

    /**
     * Called by the open-info dialog's cancel button, which does not dismiss the dialog itself.
     */
    public interface CancelCallback {
        void onCancel();
    }

    /**
     * Reward-dialog actions: onRewardClick for the video button, and onRewardClose for the time
     * label or close image once they have listeners.
     */
    public interface RewardCallback {
        void onRewardClick();

        void onRewardClose();
    }
}
