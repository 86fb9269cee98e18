/*
 * Callback interface with one method that receives a clicked position as an int.
 */
package com.lanvenix.midetec.listener;

/**
 * 侧滑事件监听器
 * 
 *
 */
public interface SlidingHandleListener {

	public void slidingCilck(int position);
}
