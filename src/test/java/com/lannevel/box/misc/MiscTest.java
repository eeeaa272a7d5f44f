/*
 * Small checks for helpers that share no setup: two repeat guards timed with real sleeps,
 * ActivityTracker following the most recently created activity, AdHandler dropping messages once
 * its listener is collected, cancel on a fresh HandlerTask, and SpanHighlighter marking each
 * occurrence of a keyword.
 */
package com.lannevel.box.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ClickableSpan;

import com.lannevel.box.category.SpanHighlighter;
import com.torraria.video.ads.AdHandler;
import com.torraria.video.cheat.FastClickGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiscTest {

    @Test
    public void guardsTellARepeatWithinTheWindowFromOneAfterIt() throws Exception {
        // The first call with key 7 returns false and the second, inside 200 ms, returns true; key
        // 8 has its own window, which a 250 ms sleep lets pass.
        assertFalse(RepeatGuard.isRepeated(7, 200));
        assertTrue(RepeatGuard.isRepeated(7, 200));
        assertFalse(RepeatGuard.isRepeated(8, 200));
        Thread.sleep(250);
        assertFalse(RepeatGuard.isRepeated(8, 200));

        // Only the second call is asserted, since the first just stamps the time; the 1050 ms
        // pause then clears the guard, so its window is no longer than that.
        FastClickGuard.isFastClick();
        assertTrue(FastClickGuard.isFastClick());
        Thread.sleep(1050);
        assertFalse(FastClickGuard.isFastClick());
    }

    @Test
    public void activityTrackerFollowsALaunchedActivity() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(first, ActivityTracker.getInstance().getActivity());
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(second, ActivityTracker.getInstance().getActivity());
    }

    @Test
    public void adHandlerDeliversToALiveListenerOnly() {
        List<Integer> received = new ArrayList<>();
        AdHandler.MessageListener listener = msg -> received.add(msg.what);
        AdHandler handler = new AdHandler(listener);
        handler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1), received);

        AdHandler.MessageListener gone = msg -> received.add(msg.what);
        // The weak probe shows when the listener has been collected; if the handler kept a strong
        // reference, the probe would never clear and message 2 would still be delivered.
        WeakReference<AdHandler.MessageListener> probe = new WeakReference<>(gone);
        AdHandler orphan = new AdHandler(gone);
        gone = null;
        // System.gc is only a request, so it is repeated up to 50 times until the probe clears.
        for (int i = 0; i < 50 && probe.get() != null; i++) {
            System.gc();
        }
        orphan.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Message 2 went to the orphaned handler, so received still holds only the 1 from before.
        assertEquals(List.of(1), received);
    }

    @Test
    public void handlerTaskCancels() {
        new HandlerTask() { }.cancel();
    }

    @Test
    public void spanHighlighterColoursEachOccurrence() {
        // In "cat and cat and dog" the keyword sits at 0..3 and 8..11, which gives exactly two
        // ClickableSpans.
        SpannableString text = SpanHighlighter.highlightKeyword("cat and cat and dog", "cat", Color.RED);
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(8, text.getSpanStart(spans[1]));
        assertEquals(11, text.getSpanEnd(spans[1]));
        // An empty keyword yields no spans of any kind.
        assertEquals(0, SpanHighlighter.highlightKeyword("dog", "", Color.RED).getSpans(0, 3, Object.class).length);
    }
}
