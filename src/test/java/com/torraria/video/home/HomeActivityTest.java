/*
 * Drives the real HomeActivity against a local BackendServer. setUp starts the server and the
 * screen, waits for the first quiz question and closes the guide dialog; tearDown logs out,
 * destroys the screen and stops the server. The tests cover the tabs and their login gate, the
 * permission outcomes, the share view and the quiz from a wrong answer to the double reward. Each
 * wait goes through waitFor, which turns the looper and sleeps until a condition holds with no
 * HTTP call running. logInFrom is the shared path through the WeChat login screen.
 */
package com.torraria.video.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.backend.BackendServer;
import com.lannevel.box.config.AppConfig;
import com.lannevel.box.message.MessageEvent;
import com.lannevel.box.wxapi.WXEntryActivity;
import com.lannevel.box.x5Webview.X5WebViewShareActivity;
import com.torraria.video.audio.BackgroundMusicPlayer;
import com.torraria.video.home.me.setting.PersonalSettingsActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs 4 and 9-11: the home screen as the app opens it, and the quiz on its first tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class HomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh local backend for each test: tests read its received requests through calls(path)
     * and change an account's fields through account(yid).
     */
    private BackendServer backend;
    /**
     * The controller is kept so that logInFrom can pause and resume the screen and tearDown can
     * take it through destroy.
     */
    private ActivityController<HomeActivity> screen;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        // The host has no audio decoder: each track it is given lasts a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // setup() takes the activity through create, start and resume and makes it visible.
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        home = screen.get();
        // setup() gives the window no focus, so focus is delivered by hand before the first wait.
        home.onWindowFocusChanged(true);
        // The first question has loaded once the list exists, holds four answer rows and no HTTP
        // call is running.
        waitFor(() -> answers() != null && answers().getChildCount() == 4);
        // The first visit shows the new-user guide over the quiz.
        Dialog guide = ShadowDialog.getLatestDialog();
        if (guide != null && guide.isShowing()) {
            guide.dismiss();
        }
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().logout(false);
        screen.pause().stop().destroy();
        backend.stop();
    }

    /**
     * Moves the main looper's simulated clock on and runs each task posted for that span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Each round checks first, then moves the looper 20 ms and sleeps 20 ms of real time. Replies
     * on the HTTP client's threads thus get both real time to arrive and a looper pass to be
     * delivered. The condition counts only with no call running, so it cannot pass on state that a
     * reply still in flight would change. After 500 rounds (about ten seconds of sleep) it fails
     * and names the running calls.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean() && RetrofitHttpManager.getClient().dispatcher().runningCallsCount() == 0) {
                return;
            }
            idle(20);
            Thread.sleep(20);
        }
        throw new AssertionError("timed out, running calls: " + RetrofitHttpManager.getClient().dispatcher().runningCalls());
    }

    private RecyclerView answers() {
        // Null until the first tab's view exists, which is why setUp's condition checks for null.
        return home.findViewById(R.id.recycler_question);
    }

    private List<String> answerNames() {
        List<String> names = new ArrayList<>();
        // Only attached rows are read, in layout order, so an index in the result is a child index
        // for getChildAt.
        for (int i = 0; i < answers().getChildCount(); i++) {
            names.add(((TextView) answers().getChildAt(i).findViewById(R.id.tv_answer)).getText().toString());
        }
        return names;
    }

    private void logInFrom(Dialog loginDialog) throws Exception {
        // The WeChat button must start WXEntryActivity; its intent is then run for real.
        loginDialog.findViewById(R.id.ib_wx_login_btn).performClick();
        Intent wechat = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wechat.getComponent().getClassName());
        // WeChat's screen comes over the home screen, which is back on top once it closes.
        screen.pause();
        // Running the captured intent through WXEntryActivity completes the login against the
        // local backend, and the wait ends when the account reports being logged in.
        Robolectric.buildActivity(WXEntryActivity.class, wechat).setup();
        waitFor(() -> AccountManager.getInstance().isLoggedIn());
        screen.resume();
    }

    @Test
    public void fourTabsLoginGateTabSwitchOnMessageAndDoubleBack() throws Exception {
        assertEquals(4, home.viewPager.getAdapter().getCount());
        assertEquals(4, home.bottomNavigationView.getChildCount());
        assertEquals(0, home.viewPager.getCurrentItem());
        // Tab 1, built from the tab config's key_h5_page, is given the config's page url.
        assertEquals(AppConfig.h5Url, home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":1").getArguments().getString("url"));
        // The looping background player must be running; under Robolectric it depends on the media
        // info that setUp gives every source.
        assertTrue(BackgroundMusicPlayer.getSecondaryInstance().loopPlayer.isPlaying());
        // The tabs draw their own title rows: no action bar covers them.
        View actionBar = home.findViewById(androidx.appcompat.R.id.action_bar_container);
        assertTrue(actionBar == null || !actionBar.isShown());

        // Tab 2 sits behind the login: logged out, the click opens the login dialog and the pager
        // stays on tab 0.
        home.bottomNavigationView.getChildAt(2).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertEquals(0, home.viewPager.getCurrentItem());
        logInFrom(login);
        // The same click, now logged in, switches to tab 2.
        home.bottomNavigationView.getChildAt(2).performClick();
        assertEquals(2, home.viewPager.getCurrentItem());

        // A MessageEvent of type 2 switches tabs by key: key_my_page goes to 3 and key_answer_page
        // back to 0. idle(10) runs the posted main-thread work before each check.
        EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
        idle(10);
        assertEquals(3, home.viewPager.getCurrentItem());
        EventBus.getDefault().post(new MessageEvent(2, "key_answer_page"));
        idle(10);
        assertEquals(0, home.viewPager.getCurrentItem());

        // Badges follow the account, and go with a logout from the settings.
        backend.account(AccountManager.getInstance().getYid()).taskBadge = 3;
        // Fetches the changed account; tab 2's red point must show "3" once the reply is applied.
        AccountManager.getInstance().refreshUserInfo();
        TextView taskBadge = home.bottomNavigationView.getChildAt(2).findViewById(R.id.red_point_tv);
        waitFor(() -> taskBadge.getVisibility() == View.VISIBLE);
        assertEquals("3", taskBadge.getText().toString());
        // The logout comes from a separate PersonalSettingsActivity, and the home screen's badge
        // must still clear.
        Robolectric.buildActivity(PersonalSettingsActivity.class).setup().get().findViewById(R.id.settings_logout).performClick();
        waitFor(() -> taskBadge.getVisibility() == View.GONE);

        // Drains every start recorded so far, so the checks below see only what the back presses
        // start.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the permission request and the login's screens
        }
        // The first press starts nothing; the second starts a CATEGORY_HOME intent, which leaves
        // for the launcher.
        home.onBackPressed();
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
        home.onBackPressed();
        Intent launcher = shadowOf(home).getNextStartedActivity();
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void permissionRequestReachesTheGrantedAndTheDeniedMethod() throws Exception {
        // The request made during setUp's launch must ask for READ_PHONE_STATE first.
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        // Each asked permission is declared, else a device refuses it without a prompt.
        String[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(java.util.Arrays.asList(declared).containsAll(java.util.Arrays.asList(asked)));
        // Denies every asked permission; the denial must reach the backend as a stats/event call
        // whose body contains b_permission_denied.
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        home.onRequestPermissionsResult(HomeActivity.BASIC_PERMISSION_REQUEST_CODE, asked, denied);
        waitFor(() -> !backend.calls("stats/event").isEmpty());
        assertTrue(backend.calls("stats/event").stream().anyMatch(call -> call.body.contains("b_permission_denied")));

        // Granted: no denial is reported.
        shadowOf(app).grantPermissions(asked);
        // The denials counted before the grant form the baseline for the last check.
        long denials = backend.calls("stats/event").stream().filter(call -> call.body.contains("b_permission_denied")).count();
        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so this reports each
        // permission as granted.
        int[] granted = new int[asked.length];
        home.onRequestPermissionsResult(HomeActivity.BASIC_PERMISSION_REQUEST_CODE, asked, granted);
        // A condition that always holds waits only until no HTTP call is running, so any report
        // caused by the grant is sent before the count.
        waitFor(() -> true);
        assertEquals(denials, backend.calls("stats/event").stream().filter(call -> call.body.contains("b_permission_denied")).count());
    }

    @Test
    public void shareViewShowsOnTabZeroForTheAccountsInviteRuleAndOpensTheInvitePage() throws Exception {
        View shareView = home.findViewById(R.id.share_view);
        // Hidden while logged out; logging in through tab 2's gate must show it for this account.
        assertEquals(View.GONE, shareView.getVisibility());
        home.bottomNavigationView.getChildAt(2).performClick();
        logInFrom(ShadowDialog.getLatestDialog());
        waitFor(() -> shareView.getVisibility() == View.VISIBLE);
        // The top margin must be smaller than the screen height in pixels, so the view is not
        // placed off screen.
        assertTrue(((android.widget.RelativeLayout.LayoutParams) shareView.getLayoutParams()).topMargin
                < home.getResources().getDisplayMetrics().heightPixels);

        // The button opens X5WebViewShareActivity with the account's share url as the "url" extra.
        shareView.findViewById(R.id.share_button).performClick();
        Intent invite = shadowOf(home).getNextStartedActivity();
        assertEquals(X5WebViewShareActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(AccountManager.getInstance().getShareUrl(), invite.getStringExtra("url"));

        // Switching without a smooth scroll takes effect at once; the view is shown only on tab 0.
        home.viewPager.setCurrentItem(2, false);
        assertEquals(View.GONE, shareView.getVisibility());
        home.viewPager.setCurrentItem(0, false);
        assertEquals(View.VISIBLE, shareView.getVisibility());
        // With invite rule 0 the refreshed account hides the view, and returning to tab 0 must not
        // show it again.
        backend.account(AccountManager.getInstance().getYid()).inviteRule = 0;
        AccountManager.getInstance().refreshUserInfo();
        waitFor(() -> shareView.getVisibility() == View.GONE);
        home.viewPager.setCurrentItem(2, false);
        home.viewPager.setCurrentItem(0, false);
        assertNotEquals(View.VISIBLE, shareView.getVisibility());
    }

    @Test
    public void quizRightAnswerShowsTheRewardAndTheNextQuestionWrongAnswerTheRevive() throws Exception {
        // The first question's four dish names, checked without regard to order.
        assertTrue(answerNames().containsAll(List.of("麻婆豆腐", "宫保鸡丁", "回锅肉", "鱼香肉丝")));
        // Logged out, an answer asks for the login first.
        answers().getChildAt(0).findViewById(R.id.ib_answer_btn).performClick();
        logInFrom(ShadowDialog.getLatestDialog());
        // After the login the list must again hold four rows before any answer.
        waitFor(() -> answers().getChildCount() == 4);

        // Each answer click here follows more than a second on both the looper clock and the wall
        // clock.
        idle(1100);
        Thread.sleep(1100);
        // Rows are picked by name, so the check holds whatever order the rows come in.
        answers().getChildAt(answerNames().indexOf("宫保鸡丁")).findViewById(R.id.ib_answer_btn).performClick();
        // The wrong answer must produce a submit_answer call and then a showing dialog: the revive
        // dialog, with its watch-ad button.
        waitFor(() -> !backend.calls("game/submit_answer").isEmpty() && ShadowDialog.getLatestDialog().isShowing());
        Dialog revive = ShadowDialog.getLatestDialog();
        assertEquals("答错了，看视频复活", ((TextView) revive.findViewById(R.id.next_reward_num)).getText().toString());
        assertTrue(revive.findViewById(R.id.ib_watch_ad).isShown());
        revive.dismiss();

        idle(1100);
        Thread.sleep(1100);
        answers().getChildAt(answerNames().indexOf("麻婆豆腐")).findViewById(R.id.ib_answer_btn).performClick();
        // Waits for the second submit call and for a dialog other than the revive one, which is
        // the reward.
        waitFor(() -> backend.calls("game/submit_answer").size() == 2 && ShadowDialog.getLatestDialog() != revive);
        Dialog reward = ShadowDialog.getLatestDialog();
        assertNotSame(revive, reward);
        assertEquals("+50金币", ((TextView) reward.findViewById(R.id.tv_reward)).getText().toString());
        // Collected after the countdown: the next question, and the title shows the new coins.
        idle(3100);
        // The button is clicked after 3.1 s of looper time, past the countdown.
        reward.findViewById(R.id.tv_get_reward).performClick();
        waitFor(() -> answerNames().contains("北京烤鸭"));
        assertFalse(answerNames().contains("麻婆豆腐"));
        assertEquals("50", ((TextView) home.findViewById(R.id.title_coin)).getText().toString());

        // The double reward: a video, then the reward that the backend's answer names.
        idle(1100);
        Thread.sleep(1100);
        // The third answer is right; its dialog's tv_answer_right_btn takes the double-reward
        // path.
        answers().getChildAt(answerNames().indexOf("北京烤鸭")).findViewById(R.id.ib_answer_btn).performClick();
        waitFor(() -> backend.calls("game/submit_answer").size() == 3 && ShadowDialog.getLatestDialog() != reward);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_answer_right_btn).performClick();
        // Ends only when the next question ("小笼包") has loaded and the account holds 200 coins.
        waitFor(() -> answerNames().contains("小笼包") && AccountManager.getInstance().getGoldCoins() == 200);
        // The first tasks/ad_reward request must carry question_id "102".
        assertEquals("102", backend.calls("tasks/ad_reward").get(0).params.get("question_id"));
    }
}
