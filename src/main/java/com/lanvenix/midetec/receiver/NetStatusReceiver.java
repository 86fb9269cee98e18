/*
 * Sorts the device's connection into one state code on each connectivity broadcast and hands it to
 * the listener set through setNetListener. Without a listener, the broadcast is dropped.
 */
package com.lanvenix.midetec.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvenix.midetec.listener.NetWorkListener;
import com.lanvenix.midetec.network.NetWorkManager;

/**
 * 网络状态广播接收器（ConnectivityManager.CONNECTIVITY_ACTION）
 * <p>
 * Reports the current state to the listener on every broadcast: 10 no network, 11 Wi-Fi,
 * 12 mobile network (see BaseActivity.netWorkChange).
 */
public class NetStatusReceiver extends BroadcastReceiver {

	public static final int STATE_NONE = 10;
	public static final int STATE_WIFI = 11;
	public static final int STATE_MOBILE = 12;

	private NetWorkListener listener;

	public NetStatusReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener == null) {
			return;
		}
		int state;
		// Wi-Fi is tested before mobile, so a device that reports both is passed on as 11.
		if (NetWorkManager.isWIFI(context)) {
			state = STATE_WIFI;
		} else if (NetWorkManager.isMoble(context)) {
			state = STATE_MOBILE;
		} else {
			state = STATE_NONE;
		}
		listener.netWorkChange(state);
	}

	public void setNetListener(NetWorkListener listener) {
		this.listener = listener;
	}
}
