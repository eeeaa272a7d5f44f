// Part of the union ad SDK stand-in: plays a reward or full-screen video ad as a full-screen dialog
// with a plain placeholder for PLAY_MILLIS, then reports complete, reward verified and close. The
// "close" label skips before the end (skipped, close, no reward). With no activity it reports a
// video error.
package com.lannevel.union.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

class PlaceholderVideo {
    static final long PLAY_MILLIS = 3000;

    static void show(Activity activity, final VideoAdEvents events, String label) {
        if (events == null) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            events.onVideoError();
            return;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        root.addView(UnionAdManager.placeholder(activity, label, Color.rgb(0x6A, 0x1B, 0x9A)),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(activity);
        close.setText("close");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        close.setPadding(24, 12, 24, 12);
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
        dialog.setCancelable(false);
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable end = new Runnable() {
            @Override
            public void run() {
                events.onVideoComplete();
                events.onRewardVerify(true, 1, label);
                dialog.dismiss();
                events.onAdClose();
            }
        };
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(end);
                events.onSkippedVideo();
                dialog.dismiss();
                events.onAdClose();
            }
        });
        dialog.show();
        events.onAdShow();
        handler.postDelayed(end, PLAY_MILLIS);
    }
}
