/*
 * Callback interface that receives a Context and an Intent, the same arguments as a broadcast
 * receiver.
 */
package com.lanvenix.midetec.listener;

import android.content.Context;
import android.content.Intent;

/**
 * 同步广播接收器
 * 
 *
 */
public interface SyncListener {

	public void syncReceiver(Context context, Intent intent);

}
