/*
 * Robolectric tests that drive the task tab against a local BackendServer started for each test.
 * setUp adds a TaskFragment to a plain FragmentActivity and waits for the task list to load. Each
 * test then logs in or stays logged out, taps rows and tabs, and checks the list, dialogs and
 * toasts along with the calls the backend recorded. waitFor is the shared synchronisation point:
 * it returns only once no HTTP call is running and the main looper is idle, so assertions see
 * settled state. tap goes through the repeat guard first so back-to-back taps all count.
 */
package com.torraria.video.home.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.backend.BackendServer;
import com.lannevel.box.dialog.DialogHelper;
import com.lannevel.box.misc.RepeatGuard;
import com.lannevel.box.wxapi.WXEntryActivity;
import com.torraria.video.ads.AdManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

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

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The task tab hosted as the home screen hosts it: a fragment activity with TaskFragment. */
@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started fresh in setUp, so the lists returned by calls() and accounts() hold only this
     * test's traffic.
     */
    private BackendServer backend;
    /**
     * Kept so logIn can pause and resume the screen around the WeChat activity, and tearDown can
     * destroy it.
     */
    private ActivityController<FragmentActivity> screen;
    private FragmentActivity activity;
    /**
     * One recycler serves both tabs; switching tabs swaps its adapter between TaskAdapter and
     * DailyTaskAdapter instead of replacing the view.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Started before the fragment is added, so the fragment's first task list request is
        // answered by it.
        backend = BackendServer.start();
        screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = screen.get();
        // Reward dialogs opened from this page show the feed ad, which has to be set up against
        // the activity before any of them appears.
        AdManager.getInstance().setupFeed(activity);
        // commitNow rather than commit, so the fragment's view exists as soon as the next line
        // looks up the recycler.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TaskFragment()).commitNow();
        list = activity.findViewById(R.id.recycler_task);
        // Both counts must exceed one: the adapter must have the loaded tasks, and rows must be
        // laid out so row() can find bound view holders.
        waitFor(() -> list.getAdapter().getItemCount() > 1 && list.getChildCount() > 1);
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        // AccountManager is a shared singleton, so logging out here keeps later tests, such as the
        // logged-out one, from starting logged in; idle() then runs what the logout posted before
        // the backend stops.
        AccountManager.getInstance().logout(false);
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    /**
     * Idles the main looper until the condition holds, no request is under way and no answer waits
     * on the looper (up to 10 s).
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s limit. idleFor only advances the looper's simulated
        // clock, so the real sleep below gives background HTTP threads wall time to finish.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // A finished call may still have posted its answer to the looper, so the looper must
            // be idle as well as the dispatcher empty before the condition is trusted.
            if (RetrofitHttpManager.getClient().dispatcher().runningCallsCount() == 0
                    && shadowOf(Looper.getMainLooper()).isIdle() && condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // Thrown as an AssertionError so a timeout fails the test rather than hanging it.
        throw new AssertionError("timed out");
    }

    /** Logs in through the WeChat login dialog and the WeChat stand-in, as a user does. */
    private void logIn(Dialog loginDialog) throws InterruptedException {
        loginDialog.findViewById(R.id.ib_wx_login_btn).performClick();
        // The login button starts the WeChat intent; Robolectric only records it, and that
        // recorded intent becomes the input to WXEntryActivity below.
        Intent answer = shadowOf(app).getNextStartedActivity();
        // Paused as a real switch to another activity would pause it; resuming afterwards brings
        // the fragment back to the foreground.
        screen.pause();
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        waitFor(() -> AccountManager.getInstance().isLoggedIn());
        screen.resume();
        // Login alone is not enough: the page's data is settled only once the account's red point
        // counts have arrived.
        waitFor(() -> AccountManager.getInstance().dailyRedPointCount > 0);
    }

    /** A user's next tap comes later than the repeat guard's second. */
    private static void tap(View view) {
        // The existing comment's reason: calling the guard with zeros means the tap that follows
        // is not seen as a repeat of the one before.
        RepeatGuard.isRepeated(0, 0);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not bound, so the row is
        // scrolled into view and the looper idled first.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private RecyclerView signInSlots() {
        // Only valid on the daily tab, where row 0 is the sign-in row holding a nested recycler of
        // time slots.
        return row(0).findViewById(R.id.sign_recycler);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int barColor(View row) {
        // The bar's progress layer is a ClipDrawable wrapping a GradientDrawable, and its fill
        // colour tells a bar that reached its target (0xFF43A047) from one that did not
        // (0xFFFFB300).
        LayerDrawable bar = (LayerDrawable) ((ProgressBar) row.findViewById(R.id.task_progress)).getProgressDrawable();
        ClipDrawable progress = (ClipDrawable) bar.findDrawableByLayerId(android.R.id.progress);
        return ((GradientDrawable) progress.getDrawable()).getColor().getDefaultColor();
    }

    private static Dialog shownDialog() {
        // getLatestDialog gives the most recently created dialog even if it has been dismissed,
        // hence the showing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void taskListShowsLevelAndDailyTasksWithRedPointsAndSwitchesTabs() throws Exception {
        logIn(DialogHelper.createWxLoginDialog(activity));
        // Logging in on the page opens the first small red packet.
        assertEquals("0", backend.calls("tasks/small_extract").get(0).params.get("index"));
        assertEquals(0.3, backend.accounts().get(0).cash, 0.001);
        View cgTab = activity.findViewById(R.id.layout_cg);
        View dailyTab = activity.findViewById(R.id.layout_daily);
        // The level tab is the one selected when the page opens.
        assertTrue(cgTab.isSelected());
        // Red points from the account: two finished level tasks; a finished daily task and an open slot.
        TextView cgPoint = activity.findViewById(R.id.cg_red_point_red);
        TextView dailyPoint = activity.findViewById(R.id.daily_red_point_red);
        assertEquals(View.VISIBLE, cgPoint.getVisibility());
        assertEquals("2", cgPoint.getText().toString());
        assertEquals("2", dailyPoint.getText().toString());

        // Level tasks, then the next-level footer.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("闯过第2关即可提现", text(row(0), R.id.tv_task_title));
        assertEquals("已答对12题，答对20题可提现0.3元", text(row(0), R.id.tv_extract_tips));
        View win = row(1);
        assertEquals("闯关答对10题", text(win, R.id.tv_task_title));
        assertEquals("x0.5", text(win, R.id.tv_reward_num));
        assertEquals("10", text(win, R.id.tv_progress));
        assertEquals("/10", text(win, R.id.tv_progress_all));
        assertEquals(View.VISIBLE, win.findViewById(R.id.iv_tixian_change).getVisibility());
        // Row 1 stands at 10 of 10 and draws the green bar; row 2 has not reached its target and
        // draws amber.
        assertEquals(0xFF43A047, barColor(win));
        assertEquals(0xFFFFB300, barColor(row(2)));
        // A share task that reached its target is green too (30 of 30).
        View share = row(3);
        assertEquals("答对30题即可参与瓜分", text(share, R.id.tv_guanfen_sdesc));
        assertEquals(0xFF43A047, barColor(share));
        assertEquals("x0.3元", text(row(4), R.id.tv_answer_num));
        assertEquals("闯过第3关，解锁更多任务", text(row(5), R.id.tv_next_level_desc));

        tap(dailyTab);
        assertTrue(dailyTab.isSelected());
        assertFalse(cgTab.isSelected());
        assertTrue(list.getAdapter() instanceof DailyTaskAdapter);
        View signIn = row(0);
        assertEquals("每日签到领金币", text(signIn, R.id.tv_sign_title));
        RecyclerView slots = signInSlots();
        // Four sign-in slots, of which position 1 is the open one, as its coin animation shows.
        assertEquals(4, slots.getAdapter().getItemCount());
        View open = slots.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("12:00", text(open, R.id.tv_sign_desc));
        assertEquals("+30", text(open, R.id.tv_reward));
        assertEquals(View.VISIBLE, open.findViewById(R.id.lottie_coin).getVisibility());
        // The left-hand view is hidden on the first slot and shown on later ones.
        assertEquals(View.GONE, slots.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_left).getVisibility());
        assertEquals(View.VISIBLE, open.findViewById(R.id.view_left).getVisibility());
        View daily = row(1);
        assertEquals("观看3次视频", text(daily, R.id.tv_task_title));
        assertEquals("x100", text(daily, R.id.tv_reward_num));
        assertEquals("3", text(daily, R.id.tv_progress));
        // Row 2 is a daily task with a target of 20.
        assertEquals("/20", text(row(2), R.id.tv_progress_all));

        tap(cgTab);
        assertTrue(cgTab.isSelected());
        assertTrue(list.getAdapter() instanceof TaskAdapter);
    }

    @Test
    public void asTheFirstPageOfAPagerTheTabLoadsOnceItsViewIsThere() throws Exception {
        // The pager marks its first page visible before the page has a view or an activity.
        ActivityController<FragmentActivity> homeScreen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity home = homeScreen.get();
        ViewPager pager = new ViewPager(home);
        pager.setId(View.generateViewId());
        home.setContentView(pager);
        pager.setAdapter(new FragmentPagerAdapter(home.getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return new TaskFragment();
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
        // Six items is the same list the main screen shows, so the load happened exactly once the
        // view existed.
        waitFor(() -> pager.findViewById(R.id.recycler_task) != null
                && ((RecyclerView) pager.findViewById(R.id.recycler_task)).getAdapter().getItemCount() == 6);
        assertEquals(View.VISIBLE, pager.findViewById(R.id.recycler_task).getVisibility());
        // Destroyed here because tearDown only handles the screen built in setUp.
        homeScreen.pause().stop().destroy();
    }

    @Test
    public void loggedOutClicksAskForLoginAndSendNothing() throws Exception {
        // Every clickable entry point is tried while logged out; each opens the WeChat login
        // dialog instead of calling the backend.
        tap(row(1).findViewById(R.id.ib_task_btn));
        Dialog login = shownDialog();
        assertTrue(login.findViewById(R.id.ib_wx_login_btn) != null);
        login.dismiss();

        tap(row(4).findViewById(R.id.iv_answer_btn));
        // A second click builds a new login dialog rather than reshowing the dismissed one.
        assertNotSame(login, shownDialog());
        assertTrue(shownDialog().findViewById(R.id.ib_wx_login_btn) != null);
        shownDialog().dismiss();

        tap(activity.findViewById(R.id.layout_daily));
        tap(row(0).findViewById(R.id.iv_get_reward));
        assertTrue(shownDialog().findViewById(R.id.ib_wx_login_btn) != null);
        shownDialog().dismiss();
        // A tap on the open sign-in slot also raises a dialog, which is dismissed without checking
        // it.
        tap(signInSlots().findViewHolderForAdapterPosition(1).itemView);
        shownDialog().dismiss();
        tap(row(1).findViewById(R.id.ib_task_btn));
        Dialog last = shownDialog();
        assertTrue(last.findViewById(R.id.ib_wx_login_btn) != null);

        // None of the three claim endpoints was reached while logged out.
        assertTrue(backend.calls("tasks/save_cg_task").isEmpty());
        assertTrue(backend.calls("tasks/save_daily_task").isEmpty());
        assertTrue(backend.calls("tasks/task_sign_in").isEmpty());
        // Logging in from the dialog the page opened fills the red points.
        logIn(last);
        // The dialog the page itself opened completes the login, and the page then shows the
        // account's daily red point count.
        assertEquals("2", ((TextView) activity.findViewById(R.id.daily_red_point_red)).getText().toString());
    }

    @Test
    public void signingInMarksTheSlotSignedAndRefreshesTheList() throws Exception {
        logIn(DialogHelper.createWxLoginDialog(activity));
        tap(activity.findViewById(R.id.layout_daily));
        // Counted before the sign-in so the wait below can tell when the list has been fetched
        // again.
        int listCalls = backend.calls("tasks/task_list").size();

        // The sign-in button signs in the open slot (12:00).
        tap(row(0).findViewById(R.id.iv_get_reward));
        waitFor(() -> backend.calls("tasks/task_list").size() > listCalls);
        // The open slot at position 1 is sent as order number 2.
        assertEquals("2", backend.calls("tasks/task_sign_in").get(0).params.get("task_order_num"));
        assertEquals("+30金币", text(shownDialog(), R.id.desc));
        // The 30 coins shown in the dialog match what the backend credited.
        assertEquals(30, backend.accounts().get(0).goldCoins);

        // Refreshed on the task refresh event: the slot shows signed, and signs in no more.
        View signed = signInSlots().findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.GONE, signed.findViewById(R.id.lottie_coin).getVisibility());
        // After the refresh the signed slot loses its coin animation and its time text turns grey
        // (0xFFBDBDBD).
        assertEquals(0xFFBDBDBD, ((TextView) signed.findViewById(R.id.tv_sign_desc)).getCurrentTextColor());
        // A signed slot, the sign-in button with no slot currently open, and the expired slot at
        // position 0 each answer with a toast and no request.
        tap(signed);
        assertEquals("该时段奖励已领取", ShadowToast.getTextOfLatestToast());
        tap(row(0).findViewById(R.id.iv_get_reward));
        assertEquals("未到领奖时间，请稍后", ShadowToast.getTextOfLatestToast());
        tap(signInSlots().findViewHolderForAdapterPosition(0).itemView);
        assertEquals("该时段奖励已过期", ShadowToast.getTextOfLatestToast());
        // An always-true condition still waits until no request is running, so a stray sign-in
        // call would be counted below.
        waitFor(() -> true);
        assertEquals(1, backend.calls("tasks/task_sign_in").size());
    }

    @Test
    public void claimingFinishedTasksAsksTheBackendAndRefreshesWhileUnfinishedOnesAreRefused() throws Exception {
        logIn(DialogHelper.createWxLoginDialog(activity));
        // Baseline taken after login, which already added the 0.3 from the small packet.
        double cash = backend.accounts().get(0).cash;

        // A finished level task: the backend pays it, the reward dialog opens, and the refreshed
        // account refreshes the list, where the task is gone.
        tap(row(1).findViewById(R.id.ib_task_btn));
        // The list drops from 6 to 5 rows once the claimed task disappears from the refreshed
        // list.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        BackendServer.Call claim = backend.calls("tasks/save_cg_task").get(0);
        assertEquals("win", claim.params.get("task_type"));
        assertEquals("2", claim.params.get("task_level"));
        assertEquals("+0.50元", text(shownDialog(), R.id.desc));
        assertEquals(cash + 0.5, backend.accounts().get(0).cash, 0.001);
        assertEquals("闯关答对50题", text(row(1), R.id.tv_task_title));
        // The level red point falls from 2 to 1 after one of the two finished tasks is claimed.
        assertEquals("1", ((TextView) activity.findViewById(R.id.cg_red_point_red)).getText().toString());
        // An unfinished one tells what is missing and asks nothing.
        tap(row(1).findViewById(R.id.ib_task_btn));
        // The next task needs 50 answers and 12 have been given (the header row's count), so 50 -
        // 12 = 38 are reported as missing.
        assertEquals("还差38道题即可领取奖励", ShadowToast.getTextOfLatestToast());

        // A finished daily task: paid, and refreshed on the task refresh event as claimed.
        tap(activity.findViewById(R.id.layout_daily));
        // The level reward dialog is still showing after the tab switch; the daily claim must open
        // a new one.
        Dialog levelReward = shownDialog();
        int listCalls = backend.calls("tasks/task_list").size();
        tap(row(1).findViewById(R.id.ib_task_btn));
        waitFor(() -> backend.calls("tasks/task_list").size() > listCalls);
        assertEquals("1", backend.calls("tasks/save_daily_task").get(0).params.get("task_order_num"));
        Dialog dailyReward = shownDialog();
        assertNotSame(levelReward, dailyReward);
        assertEquals("+100金币", text(dailyReward, R.id.desc));
        assertEquals(100, backend.accounts().get(0).goldCoins);
        tap(row(1).findViewById(R.id.ib_task_btn));
        // A claimed daily task and an unfinished one are refused with toasts, locally.
        assertEquals("这个任务奖励已经领取了～", ShadowToast.getTextOfLatestToast());
        tap(row(2).findViewById(R.id.ib_task_btn));
        assertEquals("需要先完成任务哦～", ShadowToast.getTextOfLatestToast());
        // Waits out any running call, then checks that the refusals sent nothing and opened no
        // further dialog.
        waitFor(() -> true);
        assertEquals(1, backend.calls("tasks/save_cg_task").size());
        assertEquals(1, backend.calls("tasks/save_daily_task").size());
        assertSame(dailyReward, ShadowDialog.getLatestDialog());
    }

    @Test
    public void questionnaireRowOpensTheTaskQuestionDialog() throws Exception {
        logIn(DialogHelper.createWxLoginDialog(activity));
        tap(row(4).findViewById(R.id.iv_answer_btn));
        Dialog questions = shownDialog();
        RecyclerView questionList = questions.findViewById(R.id.recyclerview_task_question);
        // The questionnaire row opens a dialog listing two questions, the first offering three
        // radio options.
        assertEquals(2, questionList.getAdapter().getItemCount());
        View first = questionList.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1.你最喜欢哪种口味？", text(first, R.id.tv_question_title));
        assertEquals(3, ((RadioGroup) first.findViewById(R.id.check_group)).getChildCount());
    }

    @Test
    public void aQuestionnaireLongerThanTheScreenRecordsEachAnswerOnRowsBoundAgain() throws Exception {
        // Twelve questions, single and multiple choice in turn, three options each.
        StringBuilder questions = new StringBuilder();
        // is_many is id % 2, so odd ids (positions 0, 2, and so on) are multiple choice and even
        // ids single choice.
        for (int id = 1; id <= 12; id++) {
            questions.append(id > 1 ? "," : "").append("{\"id\":").append(id).append(",\"is_many\":").append(id % 2)
                    .append(",\"question\":\"Q").append(id).append("\",\"answer_list\":[\"a\",\"b\",\"c\"]}");
        }
        // Replaces the task list answer with one answer task at row 0 and empty daily and sign-in
        // lists; it is set before logging in so the post-login refresh loads it.
        backend.on("tasks/task_list", call -> "{\"code\":1,\"data\":{\"next_level\":3,\"cg_task_list\":[{\"type\":\"answer\","
                + "\"level\":2,\"title\":\"问卷\",\"reward\":\"0.3\",\"answer_list\":[" + questions + "]}],"
                + "\"cg_gf_task_list\":[],\"daily_task_list\":[],\"sign_in_list\":[]}}");
        logIn(DialogHelper.createWxLoginDialog(activity));
        tap(row(0).findViewById(R.id.iv_answer_btn));
        Dialog dialog = shownDialog();
        RecyclerView questionList = dialog.findViewById(R.id.recyclerview_task_question);

        // Each question answered with its second option as it scrolls into view.
        for (int position = 0; position < 12; position++) {
            questionList.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            View question = questionList.findViewHolderForAdapterPosition(position).itemView;
            // Trace: position 0 is id 1, is_many 1, checkbox container; position 1 is id 2,
            // is_many 0, RadioGroup.
            ViewGroup options = question.findViewById(position % 2 == 1 ? R.id.check_group : R.id.check_box);
            assertEquals(3, options.getChildCount());
            // Option 1 is the second of the three, "b".
            tap(options.getChildAt(1));
        }
        tap(dialog.findViewById(R.id.tv_submit));
        waitFor(() -> !backend.calls("behaviors/answer_summit").isEmpty());
        int answered = 0;
        // The answer_list parameter is a JSON array with one entry per question, each carrying its
        // chosen options.
        for (JsonElement answer : JsonParser.parseString(backend.calls("behaviors/answer_summit").get(0).params.get("answer_list")).getAsJsonArray()) {
            assertEquals("[\"b\"]", answer.getAsJsonObject().get("answer_list").toString());
            answered++;
        }
        // All twelve answers arrived, including those given on rows that were bound again.
        assertEquals(12, answered);
    }
}
