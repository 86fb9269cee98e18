/*
 * Converts dp values to pixels with the display density.
 */
package com.lanvenix.midetec.util;

import android.content.Context;

/**
 * 单位转换工具类
 */
public class UnitUtils {

	private UnitUtils() {
	}

	/**
	 * dp转px（四舍五入）
	 */
	public static int dip2px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results, e.g. 10.6 becomes 11.
		return (int) (dpValue * density + 0.5f);
	}
}
