package com.torraria.video.customview;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayer;

/**
 * Header of the emoji-guess quiz: VideoHeaderView's question, counters and reward progress, with
 * a way to stop the question's video and a simple mode without the reward views.
 */
public class EmojiHeaderView extends VideoHeaderView {

    public EmojiHeaderView(Context context) {
        super(context);
    }

    public EmojiHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The quiz is over: the video stops. */
    public void stopPlayback() {
        JZVideoPlayer.releaseAllVideos();
    }

    /** Review mode: only the question, no reward views. */
    public void showSimpleMode() {
        hideRewardViews();
    }
}
