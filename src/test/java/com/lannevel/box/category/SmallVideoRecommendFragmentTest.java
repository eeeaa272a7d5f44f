/*
 * Robolectric tests of SmallVideoRecommendFragment hosted in a plain FragmentActivity and fed a
 * list of VideoAdEntity rows built from JSON. One test shows the page, checks that the row at the
 * given start index is bound and that its JZVideoPlayer is the current one, then taps like, follow
 * and unfollow, checking each request on the local BackendServer and the label drawn after the
 * reply. The other test checks that the rows survive the fragment's view being rebuilt through the
 * back stack. setUp logs in before the screen is built; tearDown releases every player before
 * destroying the activity.
 */
package com.lannevel.box.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.google.gson.Gson;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.backend.BackendServer;
import com.torraria.video.home.video.SmallVideoPlayer;
import com.torraria.video.home.video.adapter.VideoAdapter;
import com.torraria.video.home.video.bean.SmallVideoEntity;
import com.torraria.video.home.video.bean.VideoAdEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;

/** Job 33: the search-result player plays the list it is given; like and follow reach the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class SmallVideoRecommendFragmentTest {

    /**
     * Started in setUp before the login, since the login and the video URLs both go to it.
     */
    private BackendServer backend;
    /**
     * The host activity, taken through pause, stop and destroy in tearDown.
     */
    private ActivityController<FragmentActivity> screen;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        AccountManager.getInstance().loginWithWeChat("code-search");
        waitFor(() -> AccountManager.getInstance().isLoggedIn());
        screen = Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    @After
    public void tearDown() {
        JZVideoPlayer.releaseAllVideos();
        screen.pause().stop().destroy();
        AccountManager.getInstance().logout(false);
        backend.stop();
    }

    /**
     * Idles the looper first, then requires no running Retrofit calls, an idle main looper and the
     * condition, so a reply posted back from OkHttp has been handled before the condition is read;
     * at most 500 rounds of about 40 ms.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (RetrofitHttpManager.getClient().dispatcher().runningCallsCount() == 0
                    && shadowOf(Looper.getMainLooper()).isIdle() && condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Builds a short-video row by parsing JSON with Gson, so the keys are the ones
     * SmallVideoEntity maps (_id, title, author_id, like_count, play_url); every clip points at
     * the same sample file on the local backend, and the like count of 10 is the base for the 11
     * checked later.
     */
    private VideoAdEntity video(String id, String author) {
        String json = "{\"_id\":\"" + id + "\",\"title\":\"clip " + id + "\",\"author_id\":\"" + author
                + "\",\"like_count\":10,\"play_url\":\"" + backend.url() + "/videos/sample.mp4\"}";
        return new VideoAdEntity(new Gson().fromJson(json, SmallVideoEntity.class), VideoAdEntity.SHORT_VIDEO_TYPE);
    }

    @Test
    public void playsTheGivenListAndSendsLikeAndFollow() throws Exception {
        List<VideoAdEntity> results = new ArrayList<>();
        results.add(video("v1", "a1"));
        results.add(video("v2", "a2"));
        results.add(video("v3", "a2"));
        // Three rows, v2 and v3 by the same author a2; start index 1 is the row the test then
        // finds shown and playing, v2.
        SmallVideoRecommendFragment fragment = SmallVideoRecommendFragment.newInstance(1, results, true);
        FragmentActivity activity = screen.get();
        // commitNow attaches the fragment at once; idling the looper then runs the layout and
        // player work it posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // The page is shown to the user, as a pager host does when it settles on it.
        fragment.setUserVisibleHint(true);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.small_video_recycler);
        // The holder at adapter position 1 shows v2's title, its player is the one
        // JZVideoPlayerManager holds as current, and that player is in the preparing state.
        VideoAdapter.VideoViewHolder shown = (VideoAdapter.VideoViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("clip v2", ((TextView) shown.itemView.findViewById(R.id.tv_title)).getText().toString());
        assertSame(shown.videoPlayer, JZVideoPlayerManager.getCurrentJzvd());
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, shown.videoPlayer.currentState);

        // A like sends action 1 with the video's id; after the reply the label shows the count one
        // higher, 10 becoming 11.
        shown.itemView.findViewById(R.id.tv_like).performClick();
        waitFor(() -> backend.calls("content/video/like").size() == 1);
        assertEquals("1", backend.calls("content/video/like").get(0).params.get("action"));
        assertEquals("v2", backend.calls("content/video/like").get(0).params.get("video_id"));
        // The holder is fetched again after the reply, so the check reads the row as it is bound
        // after the update.
        shown = (VideoAdapter.VideoViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("已赞 11", ((TextView) shown.itemView.findViewById(R.id.tv_like)).getText().toString());

        // A follow marks every video of the author; an unfollow clears them again.
        shown.itemView.findViewById(R.id.tv_follow).performClick();
        waitFor(() -> backend.calls("content/user/follow").size() == 1);
        // A follow sends action 1, the author a2 as follow_id and the video the tap came from, v2,
        // as from_item_id.
        BackendServer.Call follow = backend.calls("content/user/follow").get(0);
        assertEquals("1", follow.params.get("action"));
        assertEquals("a2", follow.params.get("follow_id"));
        assertEquals("v2", follow.params.get("from_item_id"));
        shown = (VideoAdapter.VideoViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("已关注", ((TextView) shown.itemView.findViewById(R.id.tv_follow)).getText().toString());

        // A second tap on the same button sends action 0; the label goes back to the unfollowed
        // text and a toast confirms the cancel.
        shown.itemView.findViewById(R.id.tv_follow).performClick();
        waitFor(() -> backend.calls("content/user/follow").size() == 2);
        assertEquals("0", backend.calls("content/user/follow").get(1).params.get("action"));
        shown = (VideoAdapter.VideoViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("+关注", ((TextView) shown.itemView.findViewById(R.id.tv_follow)).getText().toString());
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());

        // Hidden, the page stops its video and lets no player start.
        fragment.setUserVisibleHint(false);
        // isVideoVisible is a static flag on SmallVideoPlayer, so hiding the page also clears it
        // for every player, and no current player remains.
        assertFalse(SmallVideoPlayer.isVideoVisible);
        assertTrue(JZVideoPlayerManager.getCurrentJzvd() == null);
    }

    @Test
    public void keepsTheGivenListWhenItsViewIsMadeAgain() {
        List<VideoAdEntity> results = new ArrayList<>();
        results.add(video("v1", "a1"));
        results.add(video("v2", "a2"));
        // Two rows starting at index 0, so the row checked after the view is rebuilt is v1.
        SmallVideoRecommendFragment fragment = SmallVideoRecommendFragment.newInstance(0, results, true);
        FragmentActivity activity = screen.get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Another page over it, then back: the back stack gives the fragment a new view.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new androidx.fragment.app.Fragment()).addToBackStack(null).commit();
        // commit is asynchronous, so idling runs the replace; popBackStackImmediate then brings
        // the fragment back with a fresh view.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.small_video_recycler);
        // The rebuilt list still binds v1 at position 0, so the rows outlive the first view.
        VideoAdapter.VideoViewHolder shown = (VideoAdapter.VideoViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("clip v1", ((TextView) shown.itemView.findViewById(R.id.tv_title)).getText().toString());
    }
}
