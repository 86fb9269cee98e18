/*
 * Thread that calls the callback's preRun on the starting thread inside start, then startTask on
 * the new thread after a zero-length sleep; with a null callback the thread does nothing.
 */
package com.lanvenix.midetec.util;

import android.os.SystemClock;

/**
 * 单一线程操作类
 *
 */
public class MySingleTask<E> extends Thread {

	private static final int SLEEP_TIME = 0;// 线程休眠时间

	private TaskCallback<E> callback = null;

	public MySingleTask(TaskCallback<E> callback) {
		super();
		this.callback = callback;
	}

	@Override
	public void run() {
		super.run();
		SystemClock.sleep(SLEEP_TIME);
		if (callback != null) {
			callback.startTask();
		}
	}

	@Override  
	public synchronized void start() {
		if (callback != null) {
			callback.preRun();
		}
		super.start();
	}
}
