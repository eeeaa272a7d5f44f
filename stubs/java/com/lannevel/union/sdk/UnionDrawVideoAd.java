// Stand-in for the union ad SDK's com.lannevel.union.sdk.UnionDrawVideoAd: a draw (full-page feed)
// video ad, already rendered as a plain placeholder view; setting the interaction listener reports
// the render, and the view reports show when attached and click when tapped.
package com.lannevel.union.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class UnionDrawVideoAd {
    private final View view;
    private InteractionListener listener;

    UnionDrawVideoAd(Context context) {
        view = UnionAdManager.placeholder(context, "AD VIDEO", Color.rgb(0x15, 0x65, 0xC0));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onAdShow(v, 1);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick(v, 1);
                }
            }
        });
    }

    /** The rendered ad, for the feed row that shows it. */
    public View getAdView() {
        return view;
    }

    public void setInteractionListener(final InteractionListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                float width = view.getResources().getDisplayMetrics().widthPixels;
                float height = view.getResources().getDisplayMetrics().heightPixels;
                listener.onRenderSuccess(view, width, height);
            }
        });
    }

    public interface UnionDrawVideoAdListener {
        void onError(int code, String message);

        void onLoad(List<UnionDrawVideoAd> list);
    }

    public interface InteractionListener {
        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String msg, int code);

        void onAdClick(View view, int interactionType);

        void onAdShow(View view, int interactionType);
    }
}
