/*
 * Android Handler that passes each non-null message to a listener it holds only weakly, so
 * messages are dropped once that listener has been garbage-collected.
 */
package com.torraria.video.ads;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AdHandler extends Handler {

    private WeakReference<MessageListener> listenerRef;

    public AdHandler(MessageListener listener) {
        listenerRef = new WeakReference<MessageListener>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        // Null once the listener has been collected.
        MessageListener listener = listenerRef.get();
        if (listener != null && msg != null) {
            listener.handleMsg(msg);
        }
    }

    public interface MessageListener {
        void handleMsg(Message msg);
    }

}
