package com.torraria.video.tinyredpacket;

import com.torraria.video.reward.RedRequestUtil;

/**
 * The small red packets a user opens one after another: refresh asks the backend for the packet at
 * the current index (tasks/small_extract; RedRequestUtil shows the reward dialog), and a granted
 * packet moves the index on to the next one.
 */
public class RedPacketManager {

    private static final RedPacketManager instance = new RedPacketManager();

    private int currentIndex;

    private RedPacketManager() {
    }

    public static RedPacketManager getInstance() {
        return instance;
    }

    public void refresh() {
        RedRequestUtil.requestSmallExtract(currentIndex, result -> currentIndex++);
    }
}
