/*
 * Decides what a task dialog's main button does and runs the reward-video flows behind it.
 * handleDialogButton reads the button type from the entity's dialog info. If any part of that info
 * is missing it plays a plain reward video, "go_answer" posts an EventBus message for the answer
 * page, "go_ad_reward" runs the ad-reward flow, and any other type does nothing. Both video flows
 * track a "b_show_video" event carrying the dialog type when the ad is shown.
 */
package com.torraria.video.home.task;

import android.widget.Toast;

import com.appbox.baseutils.Logger;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.stats.EventTracker;
import com.lannevel.box.message.MessageEvent;
import com.torraria.video.home.answer.entity.AnswerEntity;
import com.torraria.video.ads.AdManager;
import com.torraria.video.reward.RedRequestUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class TaskDialogUtils {

    public static void handleDialogButton(AnswerEntity answerEntity, String dialogType) {
        if (answerEntity == null || answerEntity.getDialog_info() == null || answerEntity.getDialog_info().getPBtnsInfo() == null) {
            playRewardVideo(dialogType);
            return;
        }
        String btnType = answerEntity.getDialog_info().getPBtnsInfo().getStrBtnType();
        // A switch on a String compares with equals, so the match is case-sensitive, and unmatched
        // types fall through with no action.
        switch (btnType) {
            case "go_answer":
                postAnswerPageEvent("key_answer_page");
                break;
            case "go_ad_reward":
                playAdRewardVideo(answerEntity, dialogType);
                break;
        }
    }

    private static void playAdRewardVideo(AnswerEntity answerEntity, String dialogType) {
        Logger.log("forceWatchVideoAD", ">>answerEntity " + answerEntity);
        // The toast appears before the ad is requested, whether or not the ad later shows or
        // fails.
        Toast.makeText(BaseApplication.getContext(), "观看视频即可获得翻倍奖励", Toast.LENGTH_LONG).show();
        // The click event is tracked in both branches, but only an entity with ad_reward_info adds
        // its ad_type as a parameter.
        if (answerEntity != null && answerEntity.getAd_reward_info() != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("ad_type", answerEntity.getAd_reward_info().getAd_type());
            EventTracker.track("b_click_task_dialog_ad_item", map);
        }else{
            EventTracker.track("b_click_task_dialog_ad_item", null);
        }
        Logger.log("forceWatchVideoAD", ">>showRewardVideoAd ");
        AdManager.getInstance().showRewardVideo(new AdManager.RewardAdCallback() {

            @Override
            public void onError(String s) {
                Logger.log("forceWatchVideoAD", ">>showRewardVideoAd onError ");
            }

            @Override
            public void onShow(String s) {
                HashMap<String, String> params = new HashMap<>();
                params.put("dialogType", dialogType);
                EventTracker.track("b_show_video", params);
            }

            @Override
            public void onClose(String s, boolean isReward) {
                Logger.log("forceWatchVideoAD", ">>showRewardVideoAd isReward " + isReward);
                // The reward request goes out only when the close reports the video as rewarded.
                // It is built from the entity's ad_reward_info, so an entity without one sends none.
                if (isReward && answerEntity.getAd_reward_info() != null) {
                    RedRequestUtil.requestAdReward(answerEntity.getAd_reward_info().getAd_type(),
                            answerEntity.getAd_reward_info().getTask_order_num(),
                            answerEntity.getAd_reward_info().getTask_level(),
                            answerEntity.getAd_reward_info().getQuestion_id(), null);
                }
            }

            @Override
            public void onVideoComplete(String s) {

            }
        }, AdManager.getFeedSlotId(), null);

    }

    /**
     * Posts a MessageEvent with code 2 and the given key on the default EventBus; the subscriber
     * that handles that code opens the page.
     */
    private static void postAnswerPageEvent(final String key) {
        EventBus.getDefault().post(new MessageEvent(2, key));
    }


    /**
     * Used when the dialog has no button info. Unlike playAdRewardVideo it uses the reward slot id
     * and sends no reward request, and it reports completion to AccountManager from
     * onVideoComplete rather than acting on close.
     */
    private static void playRewardVideo(String dialogType) {
        AdManager.getInstance().showRewardVideo(new AdManager.RewardAdCallback() {
            @Override
            public void onError(String s) {

            }

            @Override
            public void onShow(String s) {
                HashMap<String, String> params = new HashMap<>();
                params.put("dialogType", dialogType);
                EventTracker.track("b_show_video", params);
            }

            @Override
            public void onClose(String s, boolean isReward) {
                Logger.log("DialogItemClick", "showAnswerErrorDialog onReward");
            }

            @Override
            public void onVideoComplete(String s) {
                AccountManager.getInstance().onRewardVideoComplete();
            }
        }, AdManager.getRewardSlotId(), null);
    }
}
