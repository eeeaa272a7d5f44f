/*
 * Stand-in for NewbieGuide's controller (com.app.hubert.guide, not served): lays a dimmed layer
 * over the activity's content holding, for the current page, a framed box over each highlighted
 * view (a tap on it runs its HighlightOptions listener) and the page's own layout. A tap on a
 * close id, or anywhere when the page allows it, goes to the next page; after the last one the
 * guide is removed. b() removes it at once. A label shown once is not shown again unless
 * alwaysShow.
 */
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighlightOptions;

import java.util.List;

public class Controller {

    private static final String PREFS = "NewbieGuide";

    private final Activity activity;
    private final String label;
    private final boolean alwaysShow;
    private final List<GuidePage> pages;
    private final OnGuideChangedListener listener;
    private FrameLayout guideLayout;
    private int current;

    public Controller(Activity activity, String label, boolean alwaysShow, List<GuidePage> pages, OnGuideChangedListener listener) {
        this.activity = activity;
        this.label = label;
        this.alwaysShow = alwaysShow;
        this.pages = pages;
        this.listener = listener;
    }

    public void show() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // This stub records a label's first showing as a single true flag, so any later call is
        // skipped unless alwaysShow is set. NewbieGuide keeps a count for each label and checks it
        // against its showCounts setting.
        if ((!alwaysShow && prefs.getBoolean(label, false)) || pages.isEmpty()) {
            return;
        }
        prefs.edit().putBoolean(label, true).apply();
        guideLayout = new FrameLayout(activity);
        guideLayout.setBackgroundColor(0xB3000000);
        guideLayout.setClickable(true);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(guideLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showPage(0);
        if (listener != null) {
            listener.a(this);
        }
    }

    private void showPage(int index) {
        current = index;
        GuidePage page = pages.get(index);
        guideLayout.removeAllViews();
        int[] origin = new int[2];
        guideLayout.getLocationInWindow(origin);
        for (int i = 0; i < page.highlights.size(); i++) {
            View target = page.highlights.get(i);
            if (target == null) {
                continue;
            }
            int[] location = new int[2];
            target.getLocationInWindow(location);
            // Unlike NewbieGuide, which clears a see-through hole in the dim layer over each
            // highlighted view, this stub leaves the view dimmed and lays a white-framed box on
            // top of it.
            GradientDrawable frame = new GradientDrawable();
            frame.setStroke(4, Color.WHITE);
            View box = new View(activity);
            box.setBackground(frame);
            HighlightOptions options = page.options.get(i);
            if (options != null && options.onClickListener != null) {
                box.setOnClickListener(options.onClickListener);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(target.getWidth(), target.getHeight());
            params.leftMargin = location[0] - origin[0];
            params.topMargin = location[1] - origin[1];
            guideLayout.addView(box, params);
        }
        if (page.layoutRes != 0) {
            View view = LayoutInflater.from(activity).inflate(page.layoutRes, guideLayout, false);
            guideLayout.addView(view);
            for (int id : page.closeIds) {
                View close = view.findViewById(id);
                if (close != null) {
                    close.setOnClickListener(v -> next());
                }
            }
            if (page.onLayoutInflatedListener != null) {
                page.onLayoutInflatedListener.onLayoutInflated(view, this);
            }
        }
        guideLayout.setOnClickListener(page.everywhereCancelable ? v -> next() : null);
        guideLayout.setClickable(true);
    }

    private void next() {
        if (current + 1 < pages.size()) {
            showPage(current + 1);
        } else {
            b();
        }
    }

    /** Removes the guide (remove). */
    public void b() {
        if (guideLayout == null || guideLayout.getParent() == null) {
            return;
        }
        ((ViewGroup) guideLayout.getParent()).removeView(guideLayout);
        if (listener != null) {
            listener.b(this);
        }
    }
}
