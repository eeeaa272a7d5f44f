/*
 * Scrolls this RecyclerView continuously by posting a task to its own message queue every 16 ms;
 * each run moves 2 px along both axes and reposts itself. Two flags gate the loop: running says a
 * task is scheduled, and started says polling is wanted. A touch press clears running but keeps
 * started, so the release can resume scrolling.
 */
package com.torraria.video.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class AutoPollRecyclerView extends RecyclerView {

    private boolean running;

    private boolean  started;
    PollTask pollTask = new PollTask(this);

    public AutoPollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startPolling() {
        // Stopping first removes any pending task, so a restart never leaves two callbacks chained
        // at once.
        if (running) {
            stopPolling();
        }
        started = true;
        running = true;
        postDelayed(pollTask, 16);
    }

    public void stopPolling() {
        running = false;
        started = false;
        removeCallbacks(pollTask);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Release restarts polling that a touch paused, not polling stopped by stopPolling.
        switch (e.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                //触摸结束、取消或在外部
                if(started){
                    //重新启动定时器
                    startPolling();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                //按下屏幕
                if (running) {
                    stopPolling();
                    // stopPolling clears started, so it is set back here to mark the pause as
                    // temporary.
                    started = true;
                }
                break;

        }
        return super.onTouchEvent(e);
    }

    static class PollTask implements Runnable {
        /**
         * Weak, so a queued task does not keep a detached view reachable.
         */
        private final WeakReference<AutoPollRecyclerView> viewRef;

        public PollTask(AutoPollRecyclerView view) {
            this.viewRef = new WeakReference<AutoPollRecyclerView>(view);
        }

        @Override
        public void run() {
            AutoPollRecyclerView view = viewRef.get();
            if (view != null && view.running&& view.started) {
                view.scrollBy(2, 2);
                view.postDelayed(view.pollTask, 16);
            }
        }
    }
}
