/*
 * Robolectric tests for two reward flows reached from the task tab: the small red packet dialog's
 * video button and the lucky draw wheel. setUp logs in once through the WeChat dialog against a
 * fresh local BackendServer, so each test starts with a logged-in account. Unlike the task list
 * tests, waitFor here checks its condition before idling and does not wait for HTTP calls to
 * finish, so conditions name the backend call or state they need. tearDown logs out before
 * stopping the backend.
 */
package com.torraria.video.home.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.backend.BackendServer;
import com.lannevel.box.dialog.DialogHelper;
import com.lannevel.box.wxapi.WXEntryActivity;
import com.torraria.video.ads.AdManager;
import com.torraria.video.home.me.entity.RewardInfoEntity;
import com.torraria.video.lottery.LotteryDialogView;
import com.torraria.video.lottery.LotteryInfoLoader;
import com.torraria.video.reward.RedRequestUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TaskRewardTest {

    private BackendServer backend;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Paused while WXEntryActivity runs, as switching to another activity would, and resumed once
     * the login is in.
     */
    private ActivityController<Activity> screen;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        screen = Robolectric.buildActivity(Activity.class).setup();
        activity = screen.get();
        // The home screen sets up the feed ad that reward dialogs show.
        AdManager.getInstance().setupFeed(activity);
        // Logged in through the WeChat login dialog and the WeChat stand-in.
        DialogHelper.createWxLoginDialog(activity).findViewById(R.id.ib_wx_login_btn).performClick();
        Intent answer = shadowOf(app).getNextStartedActivity();
        screen.pause();
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        waitFor(() -> AccountManager.getInstance().isLoggedIn());
        screen.resume();
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().logout(false);
        backend.stop();
    }

    /**
     * Advances only the looper's simulated clock; timers such as the reward video's run on it.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * 500 rounds, each 20 ms of looper time plus 20 ms of real sleep for network threads, about 10
     * s in all.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            idle(20);
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void taskRewardDialogVideoAddsTheAdRewardAndShowsItsToast() throws Exception {
        // A one-element array lets the callback lambda store the result.
        String[] extract = new String[1];
        // Requests small packet 2; its reward dialog is the latest one created once the result
        // arrives.
        RedRequestUtil.requestSmallExtract(2, result -> extract[0] = result);
        waitFor(() -> extract[0] != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("+0.30元", text(dialog, R.id.desc));

        // The reward button: TaskDialogUtils plays the reward video, then RedRequestUtil asks the
        // backend for the reward and DialogHelper shows it in a toast.
        dialog.findViewById(R.id.go_wallet).performClick();
        assertFalse(dialog.isShowing());
        // Both the ad_reward call and the toast with a custom view must be present before the
        // toast's gold field can be read.
        waitFor(() -> !backend.calls("tasks/ad_reward").isEmpty() && ShadowToast.getLatestToast().getView() != null);
        BackendServer.Call reward = backend.calls("tasks/ad_reward").get(0);
        assertEquals("small_extract", reward.params.get("ad_type"));
        // The ad reward carries the packet's type and the order number 2 it was requested with.
        assertEquals("2", reward.params.get("task_order_num"));
        TextView gold = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_reward_gold);
        assertEquals("+100金币", gold.getText().toString());
        // The 100 gold reaches the account asynchronously, while the cash balance still holds the
        // packet's 0.3.
        waitFor(() -> AccountManager.getInstance().getGoldCoins() == 100);
        assertEquals(0.3, AccountManager.getInstance().getCashBalance(), 0.001);

        // A reward without ad_reward_info: its video plays to the end and no ad reward is asked.
        backend.on("tasks/small_extract", call -> "{\"code\":1,\"data\":{\"reward\":0.3,\"dialog_info\":"
                + "{\"reward_type\":\"cash\",\"pBtnsInfo\":{\"strBtnType\":\"go_ad_reward\"}}}}");
        extract[0] = null;
        RedRequestUtil.requestSmallExtract(3, result -> extract[0] = result);
        waitFor(() -> extract[0] != null);
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.go_wallet).performClick();
        assertFalse(second.isShowing());
        // 3.5 s of looper time lets the video run to its end; the count staying at 1 shows no
        // second ad reward was sent.
        idle(3500);
        assertEquals(1, backend.calls("tasks/ad_reward").size());
    }

    @Test
    public void luckyDrawSpinsToThePrizeTheBackendDrawsAndShowsIt() throws Exception {
        // Cleared first so the wait below sees this load's list, not one left by another test.
        LotteryInfoLoader.luckInfoList = null;
        LotteryInfoLoader.load();
        waitFor(() -> LotteryInfoLoader.luckInfoList != null);
        assertEquals(8, LotteryInfoLoader.luckInfoList.size());

        // withdraw_type 1 with level 2 opens the lottery dialog rather than another reward path.
        TaskClickHandler.onPersonTaskClick(activity, new RewardInfoEntity().formJson(new JSONObject("{\"withdraw_type\":1,\"level\":2}")), 60000);
        Dialog lottery = ShadowDialog.getLatestDialog();
        assertTrue(lottery.isShowing());
        LotteryDialogView view = lottery.findViewById(R.id.lotteryview);
        // measure(0, 0) uses unspecified specs, so the view takes its own size; a first draw then
        // gives it a laid-out frame before touches.
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));

        long now = SystemClock.uptimeMillis();
        // A press at the view's centre starts the spin and sends the draw request.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        waitFor(() -> !backend.calls("reward/lucky_draw").isEmpty());
        assertEquals("2", backend.calls("reward/lucky_draw").get(0).params.get("level"));
        // Each frame the screen draws moves the spin one cell on.
        for (int i = 0; i < 200 && lottery.isShowing(); i++) {
            view.draw(new Canvas(frame));
            idle(60);
            Thread.sleep(5);
        }
        assertFalse(lottery.isShowing());

        Dialog result = ShadowDialog.getLatestDialog();
        assertNotSame(lottery, result);
        assertTrue(result.isShowing());
        BackendServer.Account account = backend.accounts().get(0);
        String title = text(result, R.id.withdraw_money_title1);
        // The spin stopped on the cell of the prize the backend drew, and the dialog shows it.
        String cell = LotteryInfoLoader.luckInfoList.get(view.getLuckNum()).getMsg1();
        // The account shows which prize the backend drew: gold if any coins were credited, cash
        // otherwise.
        if (account.goldCoins > 0) {
            assertEquals("获得金币 " + account.goldCoins, title);
            assertEquals(account.goldCoins + "金币", cell);
        } else {
            assertEquals("获得现金 " + account.cash + " 元", title);
            // Cash cells drop trailing zeros, so 0.3 reads as "0.3元" and 1.0 as "1元".
            assertEquals(new BigDecimal(String.valueOf(account.cash)).stripTrailingZeros().toPlainString() + "元", cell);
        }
        // The result dialog points to the next level, 3, after level 2.
        assertEquals("继续闯关至第 3 关", text(result, R.id.withdraw_money_title2));
    }
}
