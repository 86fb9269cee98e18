package com.lanvenix.midetec.listener;

import android.view.View;

import com.lanvenix.midetec.util.InputMethodUtils;

public class MyOnClickListener implements View.OnClickListener {

	/**
	 * This is the minimum time in ms between createTime and a click before click runs.
	 */
	private static final int MAX_CLICKTIME = 500;
	private long createTime;

	public MyOnClickListener(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * Subclasses override this. It runs only once the time check passes.
	 */
	public void click(View v) {

	}

	@Override
	public void onClick(View v) {
		/* 先隐藏软件盘 */
		InputMethodUtils.hideSoftInput(v.getContext(), v);

		/* 控制重复点击事件 */
		long millis = System.currentTimeMillis();
		// The check measures against the fixed createTime, not the last click. After the first 500
		// ms every click passes, for example with createTime 0 and a click at 600.
		if (millis - createTime > MAX_CLICKTIME) {
			click(v);
		}
	}

}
