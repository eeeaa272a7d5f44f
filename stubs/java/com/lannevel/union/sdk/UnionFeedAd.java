// Stand-in for the union ad SDK's com.lannevel.union.sdk.UnionFeedAd: a feed (express) ad whose
// view is a plain placeholder, hidden until render().
package com.lannevel.union.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class UnionFeedAd {
    private final View view;

    UnionFeedAd(Context context, UnionAdSlot slot) {
        view = UnionAdManager.placeholder(context, "AD", Color.rgb(0x2E, 0x7D, 0x32));
        int width = slot.getExpressViewWidth() > 0 ? slot.getExpressViewWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = slot.getExpressViewHeight() > 0 ? slot.getExpressViewHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        view.setVisibility(View.INVISIBLE);
    }

    public View getView() {
        return view;
    }

    public void render() {
        view.setVisibility(View.VISIBLE);
    }

    public interface UnionFeedAdListener {
        void onLoad(List<UnionFeedAd> list);

        void onError(int errorCode, String errorMsg);
    }
}
