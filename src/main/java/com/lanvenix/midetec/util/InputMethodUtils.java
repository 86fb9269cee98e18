/*
 * Hides the soft keyboard: the Activity variant picks the focused view, else the decor view, and
 * hands it to the Context variant, which asks the input method service to hide input for that
 * view's window.
 */
package com.lanvenix.midetec.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具类
 */
public class InputMethodUtils {

	private InputMethodUtils() {
	}

	/**
	 * 隐藏Activity窗口的软键盘
	 */
	public static void hideSoftInput(Activity activity) {
		if (activity == null || activity.getWindow() == null) {
			return;
		}
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().peekDecorView();
		}
		hideSoftInput(activity, view);
	}

	/**
	 * 隐藏指定View所在窗口的软键盘
	 */
	public static void hideSoftInput(Context context, View view) {
		// A view not attached to a window has no token, so there is nothing to hide.
		if (context == null || view == null || view.getWindowToken() == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
