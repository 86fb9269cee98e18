/*
 * Callback interface for download progress as two long values, and for success with an xUtils File
 * response.
 */
package com.lanvenix.midetec.listener;

import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;

/**
 * 下載監聽器
 * <p> 方法：
 * down-下載中
 * onSuccess-下載成功
 * 
 *
 */
public interface DownListener {

	public void down(long total, long current);
	
	public void onSuccess(ResponseInfo<File> responseInfo);

}
