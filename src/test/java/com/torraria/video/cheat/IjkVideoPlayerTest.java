package com.torraria.video.cheat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.HandlerThread;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class IjkVideoPlayerTest {

    /**
     * Polls at most 500 rounds, draining the main looper and sleeping 20 ms each time, because the
     * player works on its own HandlerThread and its state changes reach the widget through the
     * main looper.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void jiaoziPlayerPreparesPlaysAndCompletesThroughIjkVideoPlayer() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JZVideoPlayerStandard player = new JZVideoPlayerStandard(activity);
        activity.setContentView(player);
        // The media interface is static on JZVideoPlayer, so it has to be set before setUp and
        // startVideo use it.
        JZVideoPlayer.setMediaInterface(IjkVideoPlayer.getInstance());
        player.setUp("http://video.example/clip.mp4", JZVideoPlayer.SCREEN_WINDOW_NORMAL);

        player.startVideo();
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
        // Robolectric gives the texture view no surface; when a surface comes, the library prepares.
        JZMediaManager.instance().prepare();

        waitUntil(() -> player.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING);
        assertTrue(IjkVideoPlayer.getInstance().isPlaying());
        assertEquals(IjkMediaPlayer.CLIP_WIDTH, JZMediaManager.instance().currentVideoWidth);
        assertEquals(IjkMediaPlayer.CLIP_HEIGHT, JZMediaManager.instance().currentVideoHeight);
        assertEquals(IjkMediaPlayer.CLIP_DURATION, player.getDuration());

        // Advancing the main looper clock by exactly CLIP_DURATION lets playback reach its end and
        // report auto-complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(IjkMediaPlayer.CLIP_DURATION));
        waitUntil(() -> player.currentState == JZVideoPlayer.CURRENT_STATE_AUTO_COMPLETE);

        // The next clip plays on a thread of its own; the first clip's thread ends.
        HandlerThread firstThread = IjkVideoPlayer.getInstance().playerThread;
        // firstThread was read before this setUp, because playerThread is replaced once the next
        // clip starts.
        player.setUp("http://video.example/next.mp4", JZVideoPlayer.SCREEN_WINDOW_NORMAL);
        player.startVideo();
        JZMediaManager.instance().prepare();
        waitUntil(() -> player.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING);
        // Waiting for the next clip to play and then for the old thread to die checks that the
        // first clip's thread is shut down rather than reused.
        waitUntil(() -> !firstThread.isAlive());
    }
}
