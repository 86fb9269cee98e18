package com.lanvenix.midetec.listener;

import com.lanvenix.midetec.domain.Entry;

/**
 * T is the parsed result passed on success alongside the Entry.
 */
public abstract class RequestListener<T> {

	/**
	 * 请求成功事件
	 * 
	 * @param list
	 * @param t
	 */
	public abstract void downSuccess(Entry list, T t);

	/**
	 * 请求失败事件
	 * 
	 * @param e
	 * @param list
	 */
	public abstract void downFail(Exception e, Entry list);

}
