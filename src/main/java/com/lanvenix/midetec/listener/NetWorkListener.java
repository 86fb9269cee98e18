package com.lanvenix.midetec.listener;

/**
 * 网络状态监听器
 * 
 *
 */
public interface NetWorkListener {

	/**
	 * 网络状态改变
	 * 
	 * @param state
	 */
	void netWorkChange(int state);

}
