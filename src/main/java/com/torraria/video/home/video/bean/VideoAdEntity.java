package com.torraria.video.home.video.bean;

import com.lannevel.union.sdk.UnionDrawVideoAd;

import java.io.Serializable;

/** A row of the video feeds: a short video, or a draw-video ad placed between them. */
public class VideoAdEntity implements Serializable {

    public static final int SHORT_VIDEO_TYPE = 0;
    public static final int SHORT_VIDEO_AD_TYPE = 1;

    public SmallVideoEntity smallVideoEntity;
    public int type;
    /** Not kept when a list is handed on in a Bundle: an ad belongs to the screen that loaded it. */
    public transient UnionDrawVideoAd drawVideoAd;

    public VideoAdEntity(SmallVideoEntity smallVideoEntity, int type) {
        this.smallVideoEntity = smallVideoEntity;
        this.type = type;
    }

    public VideoAdEntity(SmallVideoEntity smallVideoEntity, int type, UnionDrawVideoAd drawVideoAd) {
        this(smallVideoEntity, type);
        this.drawVideoAd = drawVideoAd;
    }
}
