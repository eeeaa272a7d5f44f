// Stand-in for the union ad SDK's com.lannevel.union.sdk.UnionFullScreenVideoAd: a full-screen
// video ad played as a placeholder (PlaceholderVideo) that reports show, complete, reward verified
// and close.
package com.lannevel.union.sdk;

import android.app.Activity;

public class UnionFullScreenVideoAd {
    private UnionFullScreenAdInteractionListener listener;

    UnionFullScreenVideoAd() {
    }

    public void setUnionFullScreenAdInteractionListener(UnionFullScreenAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        PlaceholderVideo.show(activity, listener, "FULL SCREEN VIDEO AD");
    }

    public interface UnionFullScreenVideoAdListener {
        void onError(int code, String message);

        void onLoad(UnionFullScreenVideoAd ad);
    }

    public interface UnionFullScreenAdInteractionListener extends VideoAdEvents {
    }
}
