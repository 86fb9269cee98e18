/*
 * Wraps a callback in a new MySingleTask and starts it, keeping no reference.
 */
package com.lanvenix.midetec.util;

/**
 * 系统任务执行器
 */
public class Executors {
	public static <E> void ExecutorSingleTask(TaskCallback<E> callback){
		new MySingleTask<E>(callback).start();
	}
}
