/*
 * Callback interface with one method that receives the position to delete.
 */
package com.lanvenix.midetec.listener;

/**
 * 删除事件监听器
 * 
 *
 */
public interface DelListener {

	public void delete(int position);

}
