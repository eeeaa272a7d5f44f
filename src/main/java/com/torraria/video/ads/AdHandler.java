package com.torraria.video.ads;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Holds its listener weakly so pending messages do not keep the listener alive.
 */
public class AdHandler extends Handler {

    private WeakReference<MessageListener> manager;

    public AdHandler(MessageListener l3MsgManager) {
        manager = new WeakReference<MessageListener>(l3MsgManager);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageListener l3MsgManager = manager.get();
        // Messages that arrive after the listener is collected are dropped.
        if (l3MsgManager != null && msg != null) {
            l3MsgManager.handleMsg(msg);
        }
    }

    public interface MessageListener {
        void handleMsg(Message msg);
    }

}
