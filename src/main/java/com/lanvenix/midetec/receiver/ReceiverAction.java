/*
 * Broadcast action strings; NETWORK_CHANGE equals the Android connectivity-change action, and the
 * rest are defined by this app.
 */
package com.lanvenix.midetec.receiver;

public interface ReceiverAction {
	/**
	 * 网络
	 */
	 String NETWORK_CHANGE="android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * 同步
	 */
	String SYNC_ACTION="com.midetec.sync";
	
	/**
	 * 下载
	 */
	String DOWN_ACTION = "com.midetec.down";

	/**
	 * 广播
	 */
	String NOTIFY_ACTION = "com.midetec.notify";
	
	

}
