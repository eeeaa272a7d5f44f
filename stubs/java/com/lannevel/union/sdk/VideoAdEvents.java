// Part of the union ad SDK stand-in: the events a reward or full-screen video ad reports (both
// listener interfaces of the SDK have this shape).
package com.lannevel.union.sdk;

interface VideoAdEvents {
    void onAdShow();

    void onAdVideoBarClick();

    void onAdClose();

    void onVideoComplete();

    void onVideoError();

    void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

    void onSkippedVideo();
}
