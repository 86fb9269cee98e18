/*
 * Runs each message on the looper given to the constructor and forwards it to the current
 * listener. A message that arrives before a listener is set is only logged, not kept.
 */
package com.lanvenix.midetec.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvenix.midetec.listener.SyncHandleListener;
import com.lanvenix.midetec.util.Logger;

/**
 * 同步服务的Handler：运行在同步线程的Looper上，把每条消息交给SyncHandleListener处理
 */
public class SyncServiceHandler extends Handler {

    private static final String TAG = "SyncServiceHandler";

    private volatile SyncHandleListener listener;

    public SyncServiceHandler(Looper looper) {
        super(looper);
    }

    public void setSyncHandleListener(SyncHandleListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // The volatile field is read once, so a listener cleared from another thread cannot become
        // null between the check and the call.
        SyncHandleListener l = listener;
        if (l != null) {
            l.handleMessage(msg);
        } else {
            Logger.w(TAG, "no listener for message what=" + msg.what + " arg1=" + msg.arg1);
        }
    }
}
