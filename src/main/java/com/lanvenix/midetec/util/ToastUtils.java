/*
 * Shows short and long toasts from a resource id or a string. Every overload uses
 * Apps.getAppContext(), so any Context argument passed in is never used.
 */
package com.lanvenix.midetec.util;

import android.content.Context;
import android.widget.Toast;

import org.geometerplus.android.fbreader.Apps;

public class ToastUtils {
	/**
	 * 吐司提示
	 * @param msg_id
	 */
	public static void showToast(Context context,int msg_id){
		Toast.makeText(Apps.getAppContext(), msg_id, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 吐司提示
	 * @param msg_id
	 */
	public static void showToast(int msg_id){
		Toast.makeText(Apps.getAppContext(), msg_id, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 吐司提示
	 * @param msg_id
	 */
	public static void showToast(Context context,String msg_id){
		Toast.makeText(Apps.getAppContext(), msg_id, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 错误提示吐司
	 * @param msg_id
	 */
	public static void showErrorToast(Context context,String msg_id){
		// The error variants differ only in using LENGTH_LONG instead of LENGTH_SHORT.
		Toast.makeText(Apps.getAppContext(), msg_id, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 错误提示吐司
	 * @param msg_id
	 */
	public static void showErrorToast(Context context,int msg_id){
		Toast.makeText(Apps.getAppContext(), msg_id, Toast.LENGTH_LONG).show();
	}
}
