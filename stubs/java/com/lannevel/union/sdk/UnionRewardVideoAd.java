// Stand-in for the union ad SDK's com.lannevel.union.sdk.UnionRewardVideoAd: a reward video ad
// played as a placeholder (PlaceholderVideo) that reports show, complete, reward verified and close.
package com.lannevel.union.sdk;

import android.app.Activity;

public class UnionRewardVideoAd {
    private UnionRewardAdInteractionListener listener;

    UnionRewardVideoAd() {
    }

    public void setUnionRewardAdInteractionListener(UnionRewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        PlaceholderVideo.show(activity, listener, "REWARD VIDEO AD");
    }

    public interface UnionRewardVideoAdListener {
        void onError(int code, String message);

        void onLoad(UnionRewardVideoAd ad);
    }

    public interface UnionRewardAdInteractionListener extends VideoAdEvents {
    }
}
