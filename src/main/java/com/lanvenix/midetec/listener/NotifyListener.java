package com.lanvenix.midetec.listener;

/**
 * 通知更新UI监听器
 * 
 *
 */
public interface NotifyListener {

	/**
	 * @param type 通告条件
	 */
	public void notify(int type);

}
