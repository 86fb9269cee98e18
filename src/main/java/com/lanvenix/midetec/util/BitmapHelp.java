/*
 * Lazily creates one shared BitmapUtils with a default maximum bitmap size of 150 by 150. Later
 * calls return that instance and ignore their context argument.
 */
package com.lanvenix.midetec.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 异步加载图片
 */
public class BitmapHelp {

	private static BitmapUtils bitmapUtils;
	public static final int MAX_SIZE = 150;

	/** 获得图片加载工具 */
	public static BitmapUtils getBitmapUtils(Context applicationContext) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(applicationContext);
			bitmapUtils.configDefaultBitmapMaxSize(MAX_SIZE, MAX_SIZE);// 默认小图尺寸
		}
		return bitmapUtils;
	}
}
