/*
 * Base for main-thread tasks; cancel sets a flag and drops pending messages whose what is 1.
 */
package com.lannevel.box.misc;

import android.os.Handler;
import android.os.Looper;

public abstract class HandlerTask {

    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean cancelled;

    public final synchronized void cancel(){
        cancelled = true;
        handler.removeMessages(1);
    }

}
