/*
 * Callback interface with one method that receives new and previous x and y values.
 */
package com.lanvenix.midetec.listener;

/**
 * 尺寸变化监听器
 * 
 *
 */
public interface SizeChangeListener {
	public void resize(int x, int y, int oldx, int oldy);
}
