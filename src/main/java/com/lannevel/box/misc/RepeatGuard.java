/*
 * Suppresses rapid repeat actions using one shared timestamp and key.
 */
package com.lannevel.box.misc;

public class RepeatGuard {

    private static long lastTime;
    private static long interval = 1000;
    private static int lastKey = -1;

    public static boolean isRepeated(){
        return isRepeated(-1, interval);
    }

    /**
     * True only when key equals the last accepted key and less than itv ms have passed since that
     * acceptance; rejected calls don't move the window. Example: key 3 accepted at 5000, key 3
     * again at 5600 with itv 1000 is a repeat, at 6100 it is accepted. A different key is always
     * accepted, and lastTime > 0 lets the very first call pass.
     */
    public static boolean isRepeated(int key, long itv){
        long now = System.currentTimeMillis();
        long delta = now - lastTime;
        if(lastKey == key && lastTime > 0 && delta < itv){
            return true;
        }else{
            lastTime = now;
            lastKey = key;
            return false;
        }
    }

}
