/*
 * Callback interface that receives an android.os.Message for the implementer to handle.
 */
package com.lanvenix.midetec.listener;

import android.os.Message;

/**
 * 同步时已使用Handler发送消息接收器
 * 
 *
 */
public interface SyncHandleListener {

	public void handleMessage(Message msg);

}
