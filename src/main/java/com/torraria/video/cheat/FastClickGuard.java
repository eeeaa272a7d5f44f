/*
 * Reports whether a call comes less than one second after the previous one, using one static
 * timestamp shared by all callers; every call, fast or not, moves that timestamp forward.
 */
package com.torraria.video.cheat;

public class FastClickGuard {
    private static long lastClickTime = 0L;

    public static boolean isFastClick() {
        long currTime = System.currentTimeMillis();
        boolean isFastClick = currTime - lastClickTime < 1000L;
        lastClickTime = currTime;
        return isFastClick;
    }
}
