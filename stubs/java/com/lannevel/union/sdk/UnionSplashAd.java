// Stand-in for the union ad SDK's com.lannevel.union.sdk.UnionSplashAd: render puts a plain
// placeholder with a "skip" label into the container, reports show, and after SHOW_MILLIS reports
// time over; tapping skip reports skip, tapping the ad reports a click.
package com.lannevel.union.sdk;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UnionSplashAd {
    public static final long SHOW_MILLIS = 3000;
    private InteractionListener listener;

    UnionSplashAd() {
    }

    public void setInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }

    /** False when there is no container to show the ad in. */
    public boolean render(ViewGroup container) {
        if (container == null) {
            return false;
        }
        FrameLayout root = new FrameLayout(container.getContext());
        final View ad = UnionAdManager.placeholder(container.getContext(), "SPLASH AD", Color.rgb(0xC6, 0x28, 0x28));
        root.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView skip = new TextView(container.getContext());
        skip.setText("skip");
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(Color.DKGRAY);
        skip.setPadding(24, 12, 24, 12);
        root.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        container.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable timeOver = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdTimeOver();
                }
            }
        };
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(timeOver);
                if (listener != null) {
                    listener.onAdSkip();
                }
            }
        });
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick(v);
                }
            }
        });
        if (listener != null) {
            listener.onAdShow(ad);
        }
        handler.postDelayed(timeOver, SHOW_MILLIS);
        return true;
    }

    public interface UnionSplashAdListener {
        void onError(int errorCode, String errorMsg);

        void onTimeout();

        void onLoad(UnionSplashAd splashAd);
    }

    public interface InteractionListener {
        void onAdShow(View view);

        void onAdClick(View view);

        void onAdSkip();

        void onAdTimeOver();
    }
}
