/*
 * Sends three reward-related POST requests and reports the outcome asynchronously through the
 * nested callback interfaces. Each response is parsed in an inner handleResult, which acts only
 * when the JSON code equals 1. The small-extract and ad-reward paths first refresh the account and
 * show a dialog or toast, then call back. Callbacks may be null, and network errors reach the
 * caller only for the lucky draw.
 */
package com.torraria.video.reward;

import com.appbox.baseutils.Logger;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.dialog.DialogHelper;
import com.lannevel.box.misc.ActivityTracker;
import com.torraria.video.home.answer.entity.AnswerEntity;

import org.json.JSONObject;

public class RedRequestUtil {
    private static final String logTag = "RedRequestUtil";
    /**
     * Records the index of the most recent requestSmallExtract call; the method parameter of the
     * same name shadows it, so the class name is needed to assign it.
     */
    private static int currentIndex = 0;

    /**
     * Requests the small extract reward for the given index with if_video fixed at "0".
     */
    public static void requestSmallExtract(int currentIndex, final ExtractCallback callback) {
        RedRequestUtil.currentIndex = currentIndex;
        RetrofitHttpManager.post("http://api.example/tasks/small_extract")
                .params("if_video", "0")
                .params("index", currentIndex + "")
                .execute(new SimpleCallBack<String>() {

                    @Override
                    public void onSuccess(String t) {
                        handleResult(t);
                    }

                    public void handleResult(String result) {
                        Logger.log(logTag, "getAdDialogData>>>>result " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getInt throws when code is missing or not numeric; the catch below
                            // then swallows it, so no dialog and no callback follow.
                            int code = jsonObject.getInt("code");
                            if (code == 1) {
                                JSONObject rewardRedData = jsonObject.getJSONObject("data");
                                AccountManager.getInstance().refreshUserInfo();
                                AnswerEntity answerEntity = new Gson().fromJson(rewardRedData.toString(), AnswerEntity.class);
                                // The reward dialog is shown on the activity currently tracked
                                // before the callback runs; the callback receives the whole raw
                                // response, not the parsed entity.
                                DialogHelper.showTaskRewardDialog(ActivityTracker.getInstance().getActivity(), answerEntity, DialogHelper.RED_PACK_DIALOG_TYPE);
                                if (callback != null) {
                                    callback.onExtractResult(result);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(ApiException e) {

                    }
                });
    }

    /**
     * Reports an ad reward for a task; every argument is sent as a string form field.
     */
    public static void requestAdReward(String adType, String taskOrderNumber, String taskLevel, String questionId,
                                   final AdRewardCallback callback) {
        Logger.log(logTag, "addAdReward");
        RetrofitHttpManager.post("http://api.example/tasks/ad_reward")
                .params("ad_type", adType)
                .params("task_order_num", taskOrderNumber)
                .params("task_level", taskLevel)
                .params("question_id", questionId)
                .execute(new SimpleCallBack<String>() {

                    @Override
                    public void onSuccess(String t) {
                        handleResult(t);
                    }

                    public void handleResult(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // optInt yields 0 when code is missing, so a response without a code
                            // is treated as a plain failure without throwing.
                            int code = jsonObject.optInt("code");
                            if (code == 1) {
                                AccountManager.getInstance().refreshUserInfo();
                                // The toast is given the full response text, not just the data
                                // object.
                                DialogHelper.showDailyRewardToast(result);
                                if (callback != null) {
                                    callback.onAdRewarded();
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onError(ApiException e) {

                    }
                });
    }

    /**
     * Asks the server for a lucky draw at the given level; unlike the other two requests, failures
     * are forwarded to onLuckyDrawError.
     */
    public static void requestLuckyDraw(int level, final LuckyDrawCallback callback) {
        Logger.log(logTag, "getLuckyDrawData>>>>index  " + level);
        RetrofitHttpManager.post("http://api.example/reward/lucky_draw")
                .params("level", level + "")
                .execute(new SimpleCallBack<String>() {

                    @Override
                    public void onSuccess(String t) {
                        handleResult(t);
                    }

                    @Override
                    public void onError(ApiException e) {
                        Logger.log(logTag, "getLuckyDrawData>>>>onError e " + e);
                        if (callback != null) {
                            // The error text is "onError" followed by the exception's string form.
                            callback.onLuckyDrawError("onError" + e);
                        }
                    }

                    public void handleResult(String result) {
                        Logger.log(logTag, "getLuckyDrawData>>>>result>>>> " + result);
                        // A malformed body throws inside this try and is swallowed, so then
                        // neither callback fires.
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            if (code == 1) {
                                JSONObject rewardObj = jsonObject.getJSONObject("data");
                                // Missing fields come through as 0 or an empty string rather than
                                // throwing.
                                int rotary_index = rewardObj.optInt("rotary_index");
                                int next_level = rewardObj.optInt("next_level");
                                String tx_type = rewardObj.optString("tx_type");
                                String reward = rewardObj.optString("reward");
                                if (callback != null) {
                                    callback.onLuckyDraw(rotary_index, next_level, tx_type, reward);
                                }
                            } else {
                                if (callback != null) {
                                    // A non-success code forwards the server's message, which is
                                    // empty when the response has none.
                                    String message = jsonObject.optString("message");
                                    callback.onLuckyDrawError(message);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                });
    }

    /**
     * Receives the raw response of a successful small extract.
     */
    public interface ExtractCallback {
        void onExtractResult(String result);
    }

    /**
     * Signals a successful ad reward; no data is passed.
     */
    public interface AdRewardCallback {
        void onAdRewarded();
    }

    /**
     * Receives the wheel index, next level, payout type and reward text of a draw, or an error
     * message.
     */
    public interface LuckyDrawCallback {
        void onLuckyDraw(int rotaryIndex, int nextLevel, String txType, String reward);
        void onLuckyDrawError(String message);
    }
}
