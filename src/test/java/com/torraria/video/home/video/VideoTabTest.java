/*
 * Runs HomeActivity in video mode and tests its short-video tab. setUp serves the bundled config
 * with video_mode switched to 1, stores an ad config that places draw-video ads at position 2, and
 * waits for the recommend feed to fill. Helpers find the tab, its pager pages and their recyclers,
 * and lay a recycler out to reach its visible row. logIn goes through the WeChat login. The tests
 * cover the tab pages before and after login, following and paging, the recommend feed's
 * load-more, refresh, ads, likes and shares, and the player's looping, pausing and mobile-data
 * tip. tearDown undoes the static state a test leaves behind: account, video mode, ad config and
 * players.
 */
package com.torraria.video.home.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.lannevel.adx.sdk.AdxManager;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.backend.BackendServer;
import com.lannevel.box.config.AppConfig;
import com.lannevel.box.wxapi.WXEntryActivity;
import com.torraria.video.ads.AdManager;
import com.torraria.video.home.HomeActivity;
import com.torraria.video.home.me.MyPageVideoFragment;
import com.torraria.video.home.video.adapter.VideoAdapter;
import com.torraria.video.home.video.bean.VideoAdEntity;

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
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** Jobs 15, 16 and 18: the short-video tab of the video mode, its two feeds and their player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class VideoTabTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    /**
     * Kept so tearDown can drive the activity through pause, stop and destroy.
     */
    private ActivityController<HomeActivity> screen;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        String config;
        // The replace only matches the exact text "video_mode":0 in the bundled file; if it
        // doesn't match, the app stays out of video mode and the tab assertions fail.
        try (InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("backend/behaviors/config.json")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\"video_mode\":0", "\"video_mode\":1");
        }
        // Copied into an effectively final local so the handler lambda can capture it.
        String videoConfig = config;
        backend.on("behaviors/config", call -> videoConfig);
        // A one-element array lets the callback set the flag; a failed refresh leaves it false and
        // waitFor times out.
        boolean[] refreshed = new boolean[1];
        AppConfig.refresh(success -> refreshed[0] = success);
        waitFor(() -> refreshed[0]);
        // Draw-video ads go after every second video.
        SharedPreferencesHelper.getInstance(app).putString("liquid_ad_config",
                "{\"data\":{\"as\":[{\"slot_id\":" + AdManager.getFullScreenSlotId() + ",\"position\":2}]}}");
        // The stored ad config only takes effect once Adx rereads it.
        AdxManager.get().updateConfig();
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        home = screen.get();
        home.onWindowFocusChanged(true);
        // At least four rows shows the first feed page has been added to the list.
        waitFor(() -> videoTab() != null && recommendFeed() != null && rows(recommendFeed()).size() >= 4);
    }

    @After
    public void tearDown() {
        // AccountManager, AppConfig.videoMode, the ad preference and JZ players are static or
        // process-wide, so each is reset here or the next test would start logged in, in video
        // mode or with ads.
        AccountManager.getInstance().logout(false);
        AppConfig.videoMode = 0;
        SharedPreferencesHelper.getInstance(app).putString("liquid_ad_config", "");
        AdxManager.get().updateConfig();
        JZVideoPlayer.releaseAllVideos();
        screen.pause().stop().destroy();
        backend.stop();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Each round advances the looper 20 ms and succeeds only when OkHttp has no running calls and
     * the condition holds; idle(0) then runs tasks already due. It tries 500 rounds, about ten
     * seconds, before failing with the calls still running.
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

    /**
     * Null until the tab fragment exists with a view.
     */
    private VideoTabFragment videoTab() {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoTabFragment && fragment.getView() != null) {
                return (VideoTabFragment) fragment;
            }
        }
        return null;
    }

    private ViewPager videoPages() {
        return videoTab().getView().findViewById(R.id.vp_container);
    }

    /**
     * Searches the tab's child fragments and returns null for a page not created yet. The first
     * test uses that to show the followed page is absent while logged out. Calling this before the
     * tab exists throws.
     */
    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment fragment : videoTab().getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private SmallVideoRecommendFragment recommendFeed() {
        return page(SmallVideoRecommendFragment.class);
    }

    private static RecyclerView recycler(Fragment feed) {
        return feed.getView().findViewById(R.id.small_video_recycler);
    }

    /** The titles of the feed's rows ("AD" for a draw-video ad), as the adapter holds them. */
    private static List<String> rows(SmallVideoRecommendFragment feed) {
        List<String> rows = new ArrayList<>();
        for (VideoAdEntity entity : feed.videoAdList) {
            rows.add(entity.type == VideoAdEntity.SHORT_VIDEO_AD_TYPE ? "AD" : entity.smallVideoEntity.getTitle());
        }
        return rows;
    }

    /**
     * A fixed 720x1280 measure and layout applies any pending scrollToPosition and binds rows; the
     * holder of the first visible position is returned.
     */
    private static VideoAdapter.VideoViewHolder shownRow(Fragment feed) {
        RecyclerView recycler = recycler(feed);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 1280);
        return (VideoAdapter.VideoViewHolder) recycler.findViewHolderForAdapterPosition(
                ((androidx.recyclerview.widget.LinearLayoutManager) recycler.getLayoutManager()).findFirstVisibleItemPosition());
    }

    /**
     * The second bottom tab, tapped while logged out, opens the login dialog. Its WeChat button
     * starts WXEntryActivity, which the test builds with that same intent to complete the login. A
     * second tap then lands on the video tab, which now has two pages.
     */
    private void logIn() throws Exception {
        home.bottomNavigationView.getChildAt(1).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.ib_wx_login_btn).performClick();
        Intent wechat = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wechat.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, wechat).setup();
        waitFor(() -> AccountManager.getInstance().isLoggedIn());
        home.bottomNavigationView.getChildAt(1).performClick();
        waitFor(() -> home.viewPager.getCurrentItem() == 1 && videoPages().getAdapter().getCount() == 2
                && recommendFeed() != null && rows(recommendFeed()).size() >= 4);
    }

    @Test
    public void videoModeTabsLoggedOutRecommendOnlyLoggedInAlsoTheFollowedFeed() throws Exception {
        // Page 1 of the home pager is the video tab and page 3 the video variant of the user's
        // page.
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) home.viewPager.getAdapter();
        assertTrue(tabs.getItem(1) instanceof VideoTabFragment);
        assertTrue(tabs.getItem(3) instanceof MyPageVideoFragment);
        // Logged out, the tab pager has one page, so the followed feed is never created.
        assertEquals(1, videoPages().getAdapter().getCount());
        assertEquals(null, page(SmallVideoFragment.class));

        logIn();
        // After login the recommend feed is page 1; the followed feed is page 0.
        assertEquals(1, videoPages().getCurrentItem());
        // The followed feed: empty until an author is followed; its page and count go to the server.
        videoPages().setCurrentItem(0, false);
        // The first follow/list request must ask for page 1 with 10 items.
        waitFor(() -> page(SmallVideoFragment.class) != null && !backend.calls("content/video/follow/list").isEmpty());
        SmallVideoFragment followed = page(SmallVideoFragment.class);
        BackendServer.Call request = backend.calls("content/video/follow/list").get(0);
        assertEquals("1", request.params.get("page"));
        assertEquals("10", request.params.get("count"));
        TextView empty = followed.getView().findViewById(R.id.tv_no_content);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.small_video_no_attention), empty.getText().toString());

        // Rows 0 and 1 of the recommend feed get followed; the author of row 0 is kept to check
        // the later unfollow.
        videoPages().setCurrentItem(1, false);
        VideoAdapter.VideoViewHolder first = shownRow(recommendFeed());
        String author = recommendFeed().videoAdList.get(0).smallVideoEntity.getAuthor_id();
        first.itemView.findViewById(R.id.tv_follow).performClick();
        waitFor(() -> recommendFeed().videoAdList.get(0).smallVideoEntity.isIs_follow());
        recycler(recommendFeed()).scrollToPosition(1);
        shownRow(recommendFeed()).itemView.findViewById(R.id.tv_follow).performClick();
        waitFor(() -> recommendFeed().videoAdList.get(1).smallVideoEntity.isIs_follow());

        // Two authors of seven videos each: a page of ten, then the next page of four.
        videoPages().setCurrentItem(0, false);
        // loadData(false) reloads from the first page. With 14 followed videos, the adapter holds
        // 11 items: the first 10 videos and one more item.
        followed.loadData(false);
        waitFor(() -> recycler(followed).getAdapter().getItemCount() == 11);
        assertEquals(View.GONE, empty.getVisibility());
        // Leaving the page and coming back keeps its paging.
        videoPages().setCurrentItem(1, false);
        videoPages().setCurrentItem(0, false);
        followed.loadData(true);
        waitFor(() -> recycler(followed).getAdapter().getItemCount() > 11);
        List<BackendServer.Call> pages = backend.calls("content/video/follow/list");
        assertEquals("2", pages.get(pages.size() - 1).params.get("page"));
        assertEquals(15, recycler(followed).getAdapter().getItemCount());
        recycler(followed).scrollToPosition(0);
        VideoAdapter.VideoViewHolder followedRow = shownRow(followed);
        assertEquals("已关注", ((TextView) followedRow.itemView.findViewById(R.id.tv_follow)).getText().toString());
        // Unfollowed from the followed feed: the row no longer shows a follow.
        followedRow.itemView.findViewById(R.id.tv_follow).performClick();
        // The third follow call is this unfollow: two follows came first, then action "0" with the
        // row 0 author's id.
        waitFor(() -> backend.calls("content/user/follow").size() == 3);
        assertEquals("0", backend.calls("content/user/follow").get(2).params.get("action"));
        assertEquals(author, backend.calls("content/user/follow").get(2).params.get("follow_id"));
        assertEquals("+关注", ((TextView) shownRow(followed).itemView.findViewById(R.id.tv_follow)).getText().toString());
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recommendedFeedPagesRefreshesInsertsAdsLikesFollowsAndShares() throws Exception {
        logIn();
        SmallVideoRecommendFragment feed = recommendFeed();
        // First page of four, with the draw-video ads after every second video (adx position 2).
        waitFor(() -> rows(feed).contains("AD"));
        assertEquals(List.of("红烧肉的做法", "手工拉面", "AD", "清蒸鲈鱼", "街边煎饼", "AD", "自制酸奶", "糖醋排骨", "AD",
                "凉拌黄瓜", "番茄炒蛋", "酸辣土豆丝", "可乐鸡翅"), rows(feed));

        // Load more: the footer at the end asks for the next page.
        RecyclerView recycler = recycler(feed);
        // Laying out the last adapter item binds it and starts the next-page load.
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        shownRow(feed);
        waitFor(() -> rows(feed).contains("桂花糕"));
        // The 13 earlier rows occupy indices 0 to 12, so the next page's first title lands at
        // index 13.
        assertEquals("水煮鱼", rows(feed).get(13));

        // Refresh: the list is replaced by the next page.
        int calls = backend.calls("content/video/list").size();
        // A refresh must make one more list call and drop the loaded-more rows; the list then
        // starts with the first page's first title again.
        refresh(feed);
        waitFor(() -> backend.calls("content/video/list").size() == calls + 1 && !rows(feed).contains("桂花糕"));
        assertEquals("红烧肉的做法", rows(feed).get(0));

        // Like and unlike.
        recycler.scrollToPosition(0);
        VideoAdapter.VideoViewHolder row = shownRow(feed);
        TextView like = row.itemView.findViewById(R.id.tv_like);
        // A like sends a like call and turns "赞 10" into "已赞 11"; the second click sends action
        // "0" and the label goes back to "赞 10".
        assertEquals("赞 10", like.getText().toString());
        like.performClick();
        waitFor(() -> backend.calls("content/video/like").size() == 1);
        assertEquals("已赞 11", ((TextView) shownRow(feed).itemView.findViewById(R.id.tv_like)).getText().toString());
        ((TextView) shownRow(feed).itemView.findViewById(R.id.tv_like)).performClick();
        waitFor(() -> backend.calls("content/video/like").size() == 2);
        assertEquals("0", backend.calls("content/video/like").get(1).params.get("action"));
        assertEquals("赞 10", ((TextView) shownRow(feed).itemView.findViewById(R.id.tv_like)).getText().toString());

        // Follow, then unfollow: the unfollow shows as such on every video of the author.
        shownRow(feed).itemView.findViewById(R.id.tv_follow).performClick();
        // After the follow and the unfollow, no video in the list may still be marked followed; ad
        // rows have no video entity, hence the null check.
        waitFor(() -> backend.calls("content/user/follow").size() == 1);
        assertEquals("已关注", ((TextView) shownRow(feed).itemView.findViewById(R.id.tv_follow)).getText().toString());
        shownRow(feed).itemView.findViewById(R.id.tv_follow).performClick();
        waitFor(() -> backend.calls("content/user/follow").size() == 2);
        assertEquals("+关注", ((TextView) shownRow(feed).itemView.findViewById(R.id.tv_follow)).getText().toString());
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        for (VideoAdEntity entity : feed.videoAdList) {
            assertFalse(entity.smallVideoEntity != null && entity.smallVideoEntity.isIs_follow());
        }

        // Share opens the share panel.
        PopupWindow beforeShare = shadowOf(app).getLatestPopupWindow();
        shownRow(feed).itemView.findViewById(R.id.tv_share).performClick();
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != beforeShare && shadowOf(app).getLatestPopupWindow().isShowing());
        assertTrue(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.share_to_wx) != null);
        shadowOf(app).getLatestPopupWindow().dismiss();
    }

    /**
     * Reads SwipeRefreshLayout's private listener field by reflection and calls onRefresh
     * directly, in place of a pull gesture; if the field is renamed, NoSuchFieldException fails
     * the test.
     */
    private static void refresh(SmallVideoRecommendFragment feed) throws Exception {
        java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener)
                listener.get(feed.getView().findViewById(R.id.swipeRefresh))).onRefresh();
    }

    @Test
    public void feedPlayerLoopsPausesOnATapAndShowsTheWifiTipOnceOnMobileData() throws Exception {
        logIn();
        SmallVideoRecommendFragment feed = recommendFeed();
        SmallVideoPlayer player = shownRow(feed).videoPlayer;
        // Both tip flags are static and reset here, so the tip shows whatever earlier tests did.
        SmallVideoPlayer.wifiTipShown = false;
        JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED = false;
        feed.snapView = null;
        feed.autoPlay();
        // Robolectric's network is mobile data: the first start shows the Wi-Fi tip.
        assertTrue(SmallVideoPlayer.wifiTipShown);
        Toast tip = ShadowToast.getLatestToast();
        assertEquals("当前非wifi环境，请注意流量消耗", ((TextView) tip.getView().findViewById(R.id.tv_desc)).getText().toString());
        // The test prepares the media manager itself, then waits for the player to reach playing.
        JZMediaManager.instance().prepare();
        waitFor(() -> player.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING);

        // It loops: at the end the same clip starts again.
        idle(IjkMediaPlayer.CLIP_DURATION);
        waitFor(() -> player.autoCompletionCount == 1);
        JZMediaManager.instance().prepare();
        waitFor(() -> player.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING);

        // A tap pauses and shows the start button.
        player.findViewById(R.id.rl_touch_help).performClick();
        // A tap on the touch area pauses the player and shows the start layout.
        waitFor(() -> player.currentState == JZVideoPlayer.CURRENT_STATE_PAUSE);
        assertEquals(View.VISIBLE, player.startLayout.getVisibility());

        // The next video on mobile data: no second tip.
        int toasts = ShadowToast.shownToastCount();
        recycler(feed).scrollToPosition(1);
        shownRow(feed);
        feed.autoPlay();
        assertNotSame(player, shownRow(feed).videoPlayer);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
