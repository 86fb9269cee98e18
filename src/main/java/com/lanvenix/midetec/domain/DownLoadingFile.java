/*
 * Pairs a download's callback with how far the download has got; both are plain mutable fields set
 * by the caller.
 */
package com.lanvenix.midetec.domain;

import com.lanvenix.midetec.service.MyRequestCallBack;

public class DownLoadingFile {

	
	/**正在下载的位置*/
	private long current;
	private MyRequestCallBack callback;
	public DownLoadingFile(MyRequestCallBack callback) {
		this.callback = callback;
	}
	public MyRequestCallBack getCallback() {
		return callback;
	}
	public void setCallback(MyRequestCallBack callback) {
		this.callback = callback;
	}
	public long getCurrent() {
		return current;
	}
	public void setCurrent(long current) {
		this.current = current;
	}
}
