/*
 * Decides for each gesture whether the refresh layout may take the touch stream. The down point is
 * kept, and once a move goes farther sideways than up or down, past the touch slop, the rest of
 * that gesture is left to the children; otherwise SwipeRefreshLayout decides.
 */
package com.lannevel.box.base.baseloader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A pull-to-refresh layout that reacts to vertical drags only, so a horizontal swipe reaches the
 * pager it sits in.
 */
public class VSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Smallest move in pixels, scaled for the screen, that counts as a drag; a smaller move is not
     * judged at all.
     */
    private final int touchSlop;
    private float startX;
    private float startY;
    private boolean horizontalDrag;

    public VSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                // Each new gesture starts undecided, so one sideways swipe does not block the next
                // vertical pull.
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (horizontalDrag) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                float dy = Math.abs(ev.getY() - startY);
                // Example with a slop of 8: a move of dx 12, dy 5 marks the gesture horizontal for
                // good; dx 6, dy 1 does not, as 6 is within the slop.
                if (dx > touchSlop && dx > dy) {
                    horizontalDrag = true;
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
