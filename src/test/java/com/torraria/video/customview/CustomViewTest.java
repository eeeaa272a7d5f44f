/*
 * Tests two custom views under Robolectric, laying them out by idling the main looper so that
 * simulated time drives them. An AutoPollRecyclerView with a hundred 100-pixel rows must scroll
 * while polling runs and hold still once stopped. A CheckBoxView must wrap fixed-size children
 * into rows at exact offsets.
 */
package com.torraria.video.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CustomViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void autoPollRecyclerViewScrollsWhenStartedAndStopsWhenStopped() {
        AutoPollRecyclerView list = new AutoPollRecyclerView(activity, null);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView view = new TextView(activity);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                // A hundred rows of 100 pixels give 10,000 pixels of content against a 400-pixel
                // window, so the list can keep scrolling for the whole 500 ms.
                return 100;
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(400, 400));
        // Runs the pending layout so that rows are attached before polling starts.
        shadowOf(Looper.getMainLooper()).idle();

        list.startPolling();
        // Moves the looper clock on by 500 ms and runs each callback posted in that span; the
        // offset read next is the baseline for the stop check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int scrolled = list.computeVerticalScrollOffset();
        assertTrue(scrolled > 0);

        list.stopPolling();
        // An ACTION_UP at (10,10) arrives after the stop. The offset must still be unchanged 500
        // ms later, so neither the stop nor this touch may leave scrolling running.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(scrolled, list.computeVerticalScrollOffset());
    }

    @Test
    public void checkBoxViewWrapsChildrenIntoRows() {
        CheckBoxView flow = new CheckBoxView(activity);
        for (int i = 0; i < 3; i++) {
            View child = new View(activity);
            flow.addView(child, new LinearLayout.LayoutParams(200, 50));
        }
        flow.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 600, flow.getMeasuredHeight());
        // The children are 200 by 50. The first two start at 20 and 250, 30 apart, so the second
        // ends at 450. A third 200 wide would run past 600, so it starts a new row at top 80,
        // which is 30 below the first row's bottom. That row ends at 130, and the expected height
        // of 140 leaves 10 below it.
        assertEquals(140, flow.getMeasuredHeight());
        assertEquals(20, flow.getChildAt(0).getLeft());
        assertEquals(250, flow.getChildAt(1).getLeft());
        assertEquals(20, flow.getChildAt(2).getLeft());
        assertEquals(80, flow.getChildAt(2).getTop());
    }
}
