/*
 * Hides the given activity's soft keyboard when the user starts dragging a list by touch.
 */
package com.lanvenix.midetec.listener;

import android.app.Activity;
import android.widget.AbsListView;

import com.lanvenix.midetec.util.InputMethodUtils;

public class MyOnScrollListener implements AbsListView.OnScrollListener {

	private Activity activity;

	public MyOnScrollListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动时隐藏软键盘
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			// Fling and idle states do not hide the keyboard.
			InputMethodUtils.hideSoftInput(activity);
		}
	}

	/**
	 * Left empty because only scroll-state changes matter here.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

}
