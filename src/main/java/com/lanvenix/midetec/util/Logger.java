/*
 * Wraps android.util.Log behind a single level threshold; a message is written only when level is
 * below the method's Log priority.
 */
package com.lanvenix.midetec.util;

import android.util.Log;

/**
 * 日志打印工具类
 *
 *
 */
public class Logger {
	private static final int verbose = Log.VERBOSE;
	private static final int debug = Log.DEBUG;
	private static final int info = Log.INFO;
	private static final int warn = Log.WARN;
	private static final int error = Log.ERROR;
	private static final int mAssert = Log.ASSERT;

	/**
	 * 9 is above every Log priority, ASSERT being 7, so no method writes; at 3, for example, i, w,
	 * e and a would write.
	 */
	private static int level = 9;

	public static String getTagName(Object klass) {
		return klass.getClass().getSimpleName();
	}

	public static void v(String tag, String msg) {
		// Every method writes through Log.i, so output has info priority whichever method is
		// called.
		if (level < verbose)
			Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (level < debug)
			Log.i(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (level < info)
			Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (level < warn)
			Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (level < error)
			Log.i(tag, msg);
	}

	public static void e(String tag, Throwable e) {
		if (level < error) {
			Log.i(tag, "异常信息:-----------------------------");
			// The stack trace goes to standard error, not through Log.
			e.printStackTrace();
		}
	}

	public static void a(String tag, String msg) {
		if (level < mAssert)
			Log.i(tag, msg);
	}

}
