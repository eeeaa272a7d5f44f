package com.torraria.video.customview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.backend.BackendServer;
import com.torraria.video.tab.TabIndexManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BottomNavigationViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        TabIndexManager.tabItems.clear();
        AccountManager.getInstance().logout(false);
    }

    /**
     * Unlike the other polling helpers, this one keeps waiting while any Retrofit call is still
     * running, even after done holds. It drains the looper once more at the end so that the last
     * responses are applied. After 500 rounds it returns without asserting.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && (!done.getAsBoolean()
                || RetrofitHttpManager.getClient().dispatcher().runningCallsCount() > 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each tab is flattened to position:key:title, so order, key and title are compared in one
     * list assertion.
     */
    private static List<String> keys(BottomNavigationView bar) {
        List<String> keys = new ArrayList<>();
        for (BottomNavigationView.TabItem tab : bar.tabs) {
            keys.add(tab.position + ":" + tab.key + ":" + tab.title);
        }
        return keys;
    }

    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * A visible text badge wins over the plain dot, and "none" means neither view is visible.
     */
    private static String badge(BottomNavigationView.TabItem tab) {
        if (tab.redDotText.getVisibility() == View.VISIBLE) {
            return tab.redDotText.getText().toString();
        }
        return tab.redDot.getVisibility() == View.VISIBLE ? "dot" : "none";
    }

    @Test
    public void withoutConfigFourDefaultTabsAreBuiltWithTheFirstSelected() {
        TabIndexManager.tabItems.clear();
        BottomNavigationView bar = new BottomNavigationView(activity);

        // With no config the four defaults appear in this order. Tab 0 shows its selected images,
        // and the other tabs show normal ones, such as task_normal on tab 2.
        assertEquals(List.of("0:key_answer_page:猜美食", "1:key_h5_page:抽奖", "2:key_task_page:任务", "3:key_my_page:我的"), keys(bar));
        assertEquals(4, bar.getChildCount());
        assertEquals(R.drawable.game, image(bar.tabs.get(0).bigImage));
        assertEquals(R.drawable.text_game, image(bar.tabs.get(0).textImage));
        assertEquals(R.drawable.task_normal, image(bar.tabs.get(2).bigImage));
        assertEquals(2, bar.indexOfKey("key_task_page"));
        // An unknown key gives 0, not -1, so callers always receive a valid tab index.
        assertEquals(0, bar.indexOfKey("no_such_key"));
    }

    @Test
    public void theServersTabsAreBuiltInItsOrderAndUnknownKeysAreDropped() throws Exception {
        // The navigation_list of a server config, as TabIndexManager applies it.
        TabIndexManager.parseTabItems(new JSONArray("["
                + "{\"index\":0,\"navigation_key\":\"key_video_page\",\"navigation_name\":\"视频\"},"
                + "{\"index\":1,\"navigation_key\":\"key_game_page\",\"navigation_name\":\"游戏\"},"
                + "{\"index\":2,\"navigation_key\":\"key_my_page\",\"navigation_name\":\"我的\"}]"));
        BottomNavigationView bar = new BottomNavigationView(activity);

        // key_game_page is dropped and the remaining tabs are renumbered, so key_my_page, sent
        // with index 2, ends up at position 1.
        assertEquals(List.of("0:key_video_page:视频", "1:key_my_page:我的"), keys(bar));
        assertEquals(2, bar.getChildCount());
        assertEquals(1, bar.indexOfKey("key_my_page"));
    }

    @Test
    public void aTapSelectsTheTabAndTellsTheListenerAndBadgesFollowTheAccount() throws Exception {
        TabIndexManager.tabItems.clear();
        BackendServer backend = BackendServer.start();
        try {
            AccountManager account = AccountManager.getInstance();
            account.loginWithWeChat("wx-code");
            // Login finishes asynchronously through the backend, so the test waits for isLoggedIn
            // before it reads the yid.
            waitUntil(account::isLoggedIn);
            BackendServer.Account user = backend.account(account.getYid());
            // The badge fields are set on the server's copy of the account and reach
            // AccountManager only when refreshUserInfo fetches them.
            user.taskBadge = 1;
            user.mineBadge = 7;
            user.tabHighlight = true;
            account.refreshUserInfo();
            waitUntil(() -> account.mineBadgeCount == 7);

            BottomNavigationView bar = new BottomNavigationView(activity);
            List<String> clicks = new ArrayList<>();
            bar.setOnItemClickListener((position, tab) -> clicks.add(position + ":" + tab.key));
            // With taskBadge 1 and tabHighlight set, the task tab shows a plain dot. The mine tab
            // shows its count of 7 as text, and tab 0 has no badge.
            assertEquals("dot", badge(bar.tabs.get(2)));
            assertEquals("7", badge(bar.tabs.get(3)));
            assertEquals("none", badge(bar.tabs.get(0)));

            // Clicking child 3 reports position 3 and its key to the listener. It also gives tab 3
            // its selected image and switches tab 0 to both of its normal images.
            bar.getChildAt(3).performClick();
            assertEquals(List.of("3:key_my_page"), clicks);
            assertEquals(R.drawable.me, image(bar.tabs.get(3).bigImage));
            assertEquals(R.drawable.game_normal, image(bar.tabs.get(0).bigImage));
            assertEquals(R.drawable.game_text_normal1, image(bar.tabs.get(0).textImage));

            user.taskBadge = 3;
            user.mineBadge = 0;
            account.refreshUserInfo();
            waitUntil(() -> account.taskBadgeCount == 3);
            // refreshBadges re-reads the counters. The task tab now shows "3" as text, and a mine
            // badge of 0 hides both badge views.
            bar.refreshBadges();
            assertEquals("3", badge(bar.tabs.get(2)));
            assertEquals("none", badge(bar.tabs.get(3)));
        } finally {
            backend.stop();
        }
    }
}
