/*
 * Forwards download progress to an optional DownListener; until one is set, each progress call
 * does nothing.
 */
package com.lanvenix.midetec.listener;

/**
 * 异步DownListener器
 * <p> 属性：listener-下載监听器（可空）
 * 
 *
 */
public class AsyncListener {
	private DownListener listener;

	public AsyncListener() {
	}

	public void down(int curCount, int totalCount, int precent) {
		if (listener != null) {
			// curCount is not passed on; totalCount and precent are widened to long for the two
			// arguments.
			listener.down(totalCount, precent);
		}
	}

	public void setDownListener(DownListener listener) {
		this.listener = listener;
	}

}
