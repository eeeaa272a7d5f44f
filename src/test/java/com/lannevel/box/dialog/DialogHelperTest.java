/*
 * Robolectric tests of the dialogs DialogHelper builds, shown on a plain Activity with a local
 * BackendServer. Every outcome a dialog produces is appended to the events list, both through the
 * AnswerCallback and through MessageEvents posted on the default EventBus, with which the test
 * instance registers itself; tests compare that list, order included. setUp sets AppConfig's
 * marketMode to 0 and pairedMode to "d" before each test, and tests that need an account go
 * through login, which drives the WeChat dialog and WXEntryActivity to a backend login. tearDown
 * unregisters from the bus, logs out and stops the backend.
 */
package com.lannevel.box.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.backend.BackendServer;
import com.lannevel.box.config.AppConfig;
import com.lannevel.box.message.MessageEvent;
import com.lannevel.box.wxapi.WXEntryActivity;
import com.lannevel.box.x5Webview.X5WebViewActivity;
import com.torraria.video.home.answer.entity.AnswerEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    /**
     * Started in setUp; tests count its calls by path and change its account data directly.
     */
    private BackendServer backend;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity the dialogs are shown on; login pauses it while WXEntryActivity runs and
     * resumes it afterwards.
     */
    private org.robolectric.android.controller.ActivityController<Activity> screen;
    private Activity activity;
    /**
     * Callback and bus events in arrival order; JUnit makes a new test instance per method, so
     * each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Each method appends one word, so a test can tell which path a dialog took and in what order
     * the calls came.
     */
    private final DialogHelper.AnswerCallback callback = new DialogHelper.AnswerCallback() {
        @Override
        public void onReward() {
            events.add("reward");
        }

        @Override
        public void onNext() {
            events.add("next");
        }

        @Override
        public void onRetry() {
            events.add("retry");
        }

        @Override
        public void onDismissed() {
            events.add("dismissed");
        }
    };

    /**
     * Called by EventBus for every MessageEvent while the test is registered; records it as
     * "switch " plus its value, for example "switch key_my_page".
     */
    @Subscribe
    public void onMessage(MessageEvent event) {
        events.add("switch " + event.value);
    }

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        screen = Robolectric.buildActivity(Activity.class).setup();
        activity = screen.get();
        // Both fields are static on AppConfig, so each test starts from the same values;
        // marketModeShowsThePlainDialog sets marketMode to 1 for itself.
        AppConfig.marketMode = 0;
        AppConfig.pairedMode = "d";
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        AccountManager.getInstance().logout(false);
        backend.stop();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Unlike other tests' waits, this one checks only the condition, not running calls; at most
     * 500 rounds of 20 ms looper time and 20 ms sleep.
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

    /**
     * The dialog Robolectric recorded last, which is the one the call just before it showed.
     */
    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads a TextView of the dialog by id as a plain string.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The WeChat login dialog, WeChat (stand-in) answering to WXEntryActivity, the backend login. */
    private void login() throws Exception {
        Dialog dialog = DialogHelper.createWxLoginDialog(activity);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ib_wx_login_btn).performClick();
        assertFalse(dialog.isShowing());
        // The login button closes the dialog and starts WXEntryActivity; building that activity
        // from the started intent makes it send the backend login.
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        screen.pause();
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        waitFor(() -> AccountManager.getInstance().isLoggedIn());
        screen.resume();
    }

    /**
     * Parses a result reply into an AnswerEntity; each test writes the reply whose is_right and
     * dialog_info.dialogType pick the dialog it checks.
     */
    private static AnswerEntity answer(String json) {
        return new Gson().fromJson(json, AnswerEntity.class);
    }

    @Test
    public void openInfoDialogCancelsThroughTheCallbackAcceptsAndOpensItsLinks() {
        // Cancel runs the callback but leaves the dialog up; only OK closes it.
        Dialog dialog = DialogHelper.createOpenInfoDialog(activity, () -> events.add("cancel"));
        dialog.show();
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertEquals(List.of("cancel"), events);
        assertTrue(dialog.isShowing());

        TextView description = dialog.findViewById(R.id.dialog_description3);
        // The third description line holds two clickable spans: the first opens X5WebViewActivity
        // with the privacy-policy title, the second with the user-agreement title.
        ClickableSpan[] links = ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(description);
        Intent privacy = shadowOf(app).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("隐私政策", privacy.getStringExtra("title"));
        links[1].onClick(description);
        assertEquals("用户协议", shadowOf(app).getNextStartedActivity().getStringExtra("title"));

        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void wxLoginDialogLogsInThroughTheStandIn() throws Exception {
        login();
        // One user/login call is made, and the account manager then holds the yid of the account
        // the backend keeps first.
        assertEquals(1, backend.calls("user/login").size());
        assertEquals(backend.accounts().get(0).yid, AccountManager.getInstance().getYid());
    }

    @Test
    public void wrongAnswerRevivesByVideo() throws Exception {
        DialogHelper.showAnswerResultDialog(activity, answer("{\"is_right\":0,"
                + "\"dialog_info\":{\"dialogType\":1,\"strMessageInfo\":\"答错了\",\"pBtnsInfo\":{\"descs\":\"下一题\"}}}"),
                System.currentTimeMillis(), callback);
        Dialog dialog = latest();
        // The next button counts down from 3 before it takes taps.
        dialog.findViewById(R.id.tv_next_music).performClick();
        assertTrue(dialog.isShowing());
        // 3100 ms of looper time lets a countdown from 3 run out with 100 ms to spare, after which
        // the button shows its text from pBtnsInfo.descs.
        idle(3100);
        assertEquals("下一题", text(dialog, R.id.tv_next_music));

        // Watch-ad closes the dialog at once; the callback comes later, so the test waits for it,
        // and it must be onNext alone.
        dialog.findViewById(R.id.ib_watch_ad).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("next"), events);
    }

    @Test
    public void withdrawDialogSwitchesToTheMyPageOnce() {
        DialogHelper.showAnswerResultDialog(activity, answer("{\"is_right\":1,"
                + "\"dialog_info\":{\"dialogType\":3,\"strTitleInfo\":\"可以提现了\",\"strMessageInfo\":\"去我的页面提现0.3元\"}}"),
                System.currentTimeMillis(), callback);
        Dialog dialog = latest();
        assertEquals("可以提现了", text(dialog, R.id.title));
        // The right button posts the switch to the my page on the bus first and then calls
        // onDismissed, the order the list asserts.
        dialog.findViewById(R.id.right).performClick();
        idle(10);
        assertEquals(List.of("switch key_my_page", "dismissed"), events);
    }

    @Test
    public void questionnaireIsPostedOnlyOnceEveryQuestionIsAnswered() throws Exception {
        // One single-choice question (is_many 0) with two answers; the dialog builds its list from
        // this config.
        AppConfig.questionnaireConfig = new JSONArray("[{\"id\":1,\"is_many\":0,\"question\":\"你最喜欢哪类美食？\",\"answer_list\":[\"川菜\",\"粤菜\"]}]");
        DialogHelper.showAnswerResultDialog(activity, answer("{\"is_right\":1,\"reward\":0.3,\"next_extract\":5,"
                + "\"dialog_info\":{\"dialogType\":4,\"strMessageInfo\":\"获得0.3元\"}}"), System.currentTimeMillis(), callback);
        Dialog dialog = latest();
        idle(10);
        // Claiming with no answer chosen shows a toast asking for a choice and sends nothing to
        // answer_summit.
        dialog.findViewById(R.id.right).performClick();
        assertEquals("为了向您提供更有趣的题目，请您选择选项后领取红包", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.calls("behaviors/answer_summit").isEmpty());

        // The list is measured and laid out by hand so its rows, and the radio group inside them,
        // exist to be found.
        RecyclerView list = dialog.findViewById(R.id.recyclerview_question);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        RadioGroup group = findRadioGroup(list);
        ((RadioButton) group.getChildAt(1)).setChecked(true);
        // With the second answer chosen the claim goes through: one answer_summit call with source
        // "config" and an answer_list holding the chosen text, then the dialog closes with
        // onDismissed only.
        dialog.findViewById(R.id.right).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("config", backend.calls("behaviors/answer_summit").get(0).params.get("source"));
        assertTrue(backend.calls("behaviors/answer_summit").get(0).params.get("answer_list").contains("粤菜"));
        assertEquals(List.of("dismissed"), events);
    }

    /**
     * Depth-first search of the view tree; returns the first RadioGroup reached, or null when
     * there is none.
     */
    private static RadioGroup findRadioGroup(View view) {
        if (view instanceof RadioGroup) {
            return (RadioGroup) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RadioGroup found = findRadioGroup(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void marketModeShowsThePlainDialog() {
        // With marketMode 1 a bare correct reply gives the plain dialog: back does not close it,
        // and its right button ends in onDismissed.
        AppConfig.marketMode = 1;
        DialogHelper.showAnswerResultDialog(activity, answer("{\"is_right\":1}"), System.currentTimeMillis(), callback);
        Dialog dialog = latest();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.right).performClick();
        assertEquals(List.of("dismissed"), events);
    }

    @Test
    public void exceptionAndGuideDialogs() {
        // The exception text becomes the dialog's title; watch-ad only dismisses it.
        DialogHelper.showExceptionDialog(activity, "网络异常", callback);
        Dialog exception = latest();
        assertEquals("网络异常", text(exception, R.id.tv_strTitleInfo));
        exception.findViewById(R.id.ib_watch_ad).performClick();
        assertEquals(List.of("dismissed"), events);

        // The new-user guide ignores back; its right button closes it, and the dismiss listener
        // runs once the looper is idled.
        DialogHelper.showNewUserGuideDialog(activity, dialog -> events.add("guide closed"));
        Dialog guide = latest();
        assertNotSame(exception, guide);
        guide.onBackPressed();
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.right).performClick();
        idle(10);
        assertEquals("guide closed", events.get(1));

        // No account is logged in here, so the withdraw guide shows 0.00; its button closes it and
        // posts the switch to the my page.
        DialogHelper.showNewWithdrawGuideDialog(activity);
        Dialog withdraw = latest();
        assertEquals("您已累计0.00元，快去提现吧", text(withdraw, R.id.content));
        withdraw.findViewById(R.id.right).performClick();
        assertFalse(withdraw.isShowing());
        assertEquals("switch key_my_page", events.get(2));
    }

    @Test
    public void balanceGoCashExchangesWholeThousandsOfCoins() throws Exception {
        login();
        // The coins are set on the backend's account record, and refreshUserInfo brings them into
        // the account manager.
        BackendServer.Account account = backend.account(AccountManager.getInstance().getYid());
        account.goldCoins = 12345;
        AccountManager.getInstance().refreshUserInfo();
        waitFor(() -> AccountManager.getInstance().getGoldCoins() == 12345);

        Dialog dialog = DialogHelper.createBalanceGoCashDialog(activity);
        // Only whole thousands are exchanged: 12345 coins give 12000, leaving 345, and the balance
        // becomes 1.2, so each 1000 coins are worth 0.1.
        assertEquals("本次将兑换12000金币", text(dialog, R.id.content_2));
        dialog.findViewById(R.id.right).performClick();
        waitFor(() -> AccountManager.getInstance().getGoldCoins() == 345);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1.2, AccountManager.getInstance().getCashBalance(), 0.001);

        // Below 1000 coins the floored amount is 0, which the backend refuses.
        DialogHelper.createBalanceGoCashDialog(activity).findViewById(R.id.right).performClick();
        // The second exchange starts with 345 coins and floors to 0; the wait ends only when both
        // the second call has arrived and a failure toast is up.
        waitFor(() -> backend.calls("behaviors/gold_coin_exchange").size() == 2 && ShadowToast.getTextOfLatestToast().startsWith("兑换失败"));
        assertEquals("0", backend.calls("behaviors/gold_coin_exchange").get(1).params.get("amount"));
        assertEquals("兑换失败：金币不足", ShadowToast.getTextOfLatestToast());
    }
}
