/*
 * Passes the int stored under NOTIFY_TYPE in each received broadcast on to a NotifyListener.
 */
package com.lanvenix.midetec.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvenix.midetec.listener.NotifyListener;
import com.lanvenix.midetec.preference.BundleParamName;

public class NotifyReceiver extends BroadcastReceiver{

	public static final int NOFITY_DOWN = 1;
	
	private NotifyListener listener;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		int type = intent.getIntExtra(BundleParamName.NOTIFY_TYPE, -1);
		
		// -1 marks a missing extra, so a broadcast without one, or one that sends -1 itself, is
		// ignored. Every broadcast is also ignored while no listener is set.
		if(listener !=null && type != -1){
			listener.notify(type);
		}
	}

	public void setListener(NotifyListener listener){
		this.listener=listener;
	}

}
