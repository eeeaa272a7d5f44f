package com.lannevel.box.misc;

import android.os.Handler;

public abstract class HandlerTask {

    private Handler handler;
    private boolean cancelled;

    public final synchronized void cancel(){
        cancelled = true;
        handler.removeMessages(1);
    }

}
