/*
 * Hosts each variant quiz fragment alone in a plain AppCompatActivity's ViewPager, after setUp
 * logs in through the WeChat login dialog against a local BackendServer. host() builds the pager
 * and waits until the fragment's adapter lists enough answers. answerIds() reads their ids from
 * the adapter's private answerList by reflection, and answer() taps a row by id.
 * wrongThenRightThenNext is the shared script; the other tests change the fragment class, rebuild
 * its view, or serve a question with empty data. This waitFor moves the looper before each check
 * and idles once more on success.
 */
package com.torraria.video.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.backend.BackendServer;
import com.lannevel.box.config.AppConfig;
import com.lannevel.box.dialog.DialogHelper;
import com.lannevel.box.wxapi.WXEntryActivity;
import com.torraria.video.home.answer.entity.AnswerModule;
import com.torraria.video.home.picture.PictureFragment;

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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import cn.jzvd.JZVideoPlayer;

/**
 * Jobs 24-27: the variant quiz screens (home.answer, home.guess, home.draw GuessVideoFragment and
 * PictureFragment), each hosted as the home screen hosts a tab: a question with its answers, a
 * wrong answer to the revive dialog, a right one to the reward and on to the next question.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class QuizVariantsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private ActivityController<AppCompatActivity> screen;
    private AppCompatActivity host;
    /**
     * Set by the pager adapter's getItem, so it stays null until host() runs.
     */
    private Fragment quiz;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host = screen.get();
        // The dialog's WeChat button must start WXEntryActivity; running that intent completes the
        // login before any test.
        DialogHelper.createWxLoginDialog(host).findViewById(R.id.ib_wx_login_btn).performClick();
        Intent wechat = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wechat.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, wechat).setup();
        waitFor(() -> AccountManager.getInstance().isLoggedIn());
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().logout(false);
        // AppConfig.endText and the players JZVideoPlayer tracks are static, so both are reset
        // here; otherwise they would carry over into the next test.
        AppConfig.endText = "";
        JZVideoPlayer.releaseAllVideos();
        screen.pause().stop().destroy();
        backend.stop();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Each round first moves the looper 20 ms and then counts the condition only with no HTTP call
     * running. On success, idle(0) runs whatever the last delivery posted for the current time.
     * After 500 rounds it fails and names the running calls.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle(20);
            if (RetrofitHttpManager.getClient().dispatcher().runningCallsCount() == 0 && condition.getAsBoolean()) {
                idle(0);
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out, running calls: " + RetrofitHttpManager.getClient().dispatcher().runningCalls());
    }

    private void host(Class<? extends Fragment> type) throws Exception {
        // The default readiness test is two or more answer ids in the adapter.
        host(type, () -> answerIds().size() >= 2);
    }

    /** Hosts the quiz as HomeActivity's pager does: tab 0, instantiated by class name. */
    private void host(Class<? extends Fragment> type, BooleanSupplier shown) throws Exception {
        ViewPager pager = new ViewPager(host);
        // The pager takes the view_pager id because FragmentPagerAdapter adds fragments to its
        // container by id and tags them with it.
        pager.setId(R.id.view_pager);
        host.setContentView(pager);
        pager.setAdapter(new FragmentPagerAdapter(host.getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Fragment getItem(int position) {
                // The fragment is made from its class name with an empty Bundle and kept in quiz
                // for the helpers.
                return quiz = Fragment.instantiate(host, type.getName(), new Bundle());
            }
        });
        pager.setCurrentItem(0);
        waitFor(shown);
        // A guide dialog shown on load is closed, and idle(0) runs what the dismissal posts.
        Dialog guide = ShadowDialog.getLatestDialog();
        if (guide != null && guide.isShowing()) {
            guide.dismiss();
            idle(0);
        }
    }

    private RecyclerView answers() {
        return quiz.getView().findViewById(R.id.recycler_question);
    }

    @SuppressWarnings("unchecked")
    private List<AnswerModule> answerModules() {
        try {
            // Reads the adapter's private answerList; an adapter class without that field fails
            // with an AssertionError.
            Field field = answers().getAdapter().getClass().getDeclaredField("answerList");
            field.setAccessible(true);
            return (List<AnswerModule>) field.get(answers().getAdapter());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private List<Integer> answerIds() {
        List<Integer> ids = new ArrayList<>();
        // Gives an empty list until both the view and its adapter exist, so waits on its size keep
        // going.
        if (quiz.getView() != null && answers().getAdapter() != null) {
            for (AnswerModule module : answerModules()) {
                ids.add(module.getAnswer_id());
            }
        }
        return ids;
    }

    private void answer(int answerId) throws InterruptedException {
        // Lets more than a second pass on both the looper clock and the wall clock before the tap.
        idle(1100);
        Thread.sleep(1100);
        RecyclerView list = answers();
        // measure(0, 0) passes UNSPECIFIED specs, and layout then gives 720 by 1280 so that
        // holders are bound. An id not in the list gives -1, no holder, and a
        // NullPointerException.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        int position = answerIds().indexOf(answerId);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ib_answer_btn).performClick();
    }

    /** A wrong answer reaches the revive dialog, a right one the reward and then the next question. */
    private void wrongThenRightThenNext(Set<Integer> expectedAnswers, int rightId, int wrongId, int nextRightId) throws Exception {
        // The ids shown must equal the expected ones as a set.
        assertEquals(expectedAnswers, new HashSet<>(answerIds()));

        answer(wrongId);
        waitFor(() -> backend.calls("game/submit_answer").size() == 1 && ShadowDialog.getLatestDialog().isShowing());
        // The first submit_answer call must carry the wrong id as answer_id.
        assertEquals(String.valueOf(wrongId), backend.calls("game/submit_answer").get(0).params.get("answer_id"));
        Dialog revive = ShadowDialog.getLatestDialog();
        assertEquals("答错了，看视频复活", ((TextView) revive.findViewById(R.id.next_reward_num)).getText().toString());
        revive.dismiss();

        answer(rightId);
        waitFor(() -> backend.calls("game/submit_answer").size() == 2 && ShadowDialog.getLatestDialog() != revive);
        Dialog reward = ShadowDialog.getLatestDialog();
        assertNotSame(revive, reward);
        // The right answer must bring a new dialog showing "+50金币". Its tv_answer_right_btn closes
        // it, and the wait ends when nextRightId appears.
        assertEquals("+50金币", ((TextView) reward.findViewById(R.id.tv_reward)).getText().toString());
        reward.findViewById(R.id.tv_answer_right_btn).performClick();
        waitFor(() -> answerIds().contains(nextRightId));
    }

    @Test
    public void answerQuizWithItsWinStreakDialogs() throws Exception {
        host(com.torraria.video.home.answer.GuessVideoFragment.class);
        // This variant offers the right answer and the first wrong one.
        wrongThenRightThenNext(Set.of(101, 1011), 101, 1011, 102);
        // After one right answer the streak counter must read "1".
        TextView streak = quiz.getView().findViewById(R.id.tv_paird_count);
        assertEquals("1", streak.getText().toString());

        Dialog before = ShadowDialog.getLatestDialog();
        // The area is tapped after 1.1 s of looper time and must open a new, showing dialog.
        idle(1100);
        quiz.getView().findViewById(R.id.layout_paird_bg).performClick();
        Dialog paired = ShadowDialog.getLatestDialog();
        assertNotSame(before, paired);
        assertTrue(paired.isShowing());
        paired.dismiss();
        // The second style (a paired variant other than the default) opens the same way.
        DialogHelper.showPairedInfoS2Dialog(host);
        assertNotSame(paired, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emojiQuiz() throws Exception {
        host(com.torraria.video.home.guess.GuessVideoFragment.class);
        // This variant lists all four ids; 1012 is the wrong one tried.
        wrongThenRightThenNext(Set.of(101, 1011, 1012, 1013), 101, 1012, 102);
    }

    @Test
    public void drawQuiz() throws Exception {
        host(com.torraria.video.home.draw.GuessVideoFragment.class);
        wrongThenRightThenNext(Set.of(101, 1011, 1012, 1013), 101, 1013, 102);
    }

    /** The pager drops the tab's view and makes it again: answering still moves on to the next question. */
    @Test
    public void drawQuizWithItsViewMadeAgain() throws Exception {
        host(com.torraria.video.home.draw.GuessVideoFragment.class);
        // Detaching and then attaching destroys the fragment's view and builds a new one;
        // commitNow runs each step at once.
        host.getSupportFragmentManager().beginTransaction().detach(quiz).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(quiz).commitNow();
        waitFor(() -> answerIds().size() >= 2);
        wrongThenRightThenNext(Set.of(101, 1011, 1012, 1013), 101, 1013, 102);
    }

    /** A question without its subject shows the empty page, which stays when the user comes back to the tab. */
    private void withoutItsSubject(Class<? extends Fragment> type) throws Exception {
        // Replaces the get_question reply with code 1 and empty data, and host waits for exactly
        // one such call instead of for answer ids.
        backend.on("game/get_question", call -> "{\"code\":1,\"data\":{}}");
        host(type, () -> backend.calls("game/get_question").size() == 1);
        assertEquals(View.VISIBLE, quiz.getView().findViewById(R.id.layout_net_empty).getVisibility());
        // The pager's calls when the user leaves the tab and comes back.
        quiz.setUserVisibleHint(false);
        quiz.setUserVisibleHint(true);
        // The empty page must still show after the visibility hint goes false and then true again.
        assertEquals(View.VISIBLE, quiz.getView().findViewById(R.id.layout_net_empty).getVisibility());
    }

    @Test
    public void drawQuizWithoutItsSubject() throws Exception {
        withoutItsSubject(com.torraria.video.home.draw.GuessVideoFragment.class);
    }

    @Test
    public void answerQuizWithoutItsSubject() throws Exception {
        withoutItsSubject(com.torraria.video.home.answer.GuessVideoFragment.class);
    }

    @Test
    public void foodQuizWithoutItsSubject() throws Exception {
        withoutItsSubject(com.torraria.video.home.guess2.GuessVideoFragment2.class);
    }

    @Test
    public void pictureQuiz() throws Exception {
        host(PictureFragment.class);
        // The picture quiz lists four ids, and 1011 is the wrong one tried.
        wrongThenRightThenNext(Set.of(101, 1011, 1012, 1013), 101, 1011, 102);
    }
}
