package com.lanvenix.midetec.listener;

import android.view.View;

import com.lanvenix.midetec.util.InputMethodUtils;

public class MyOnClickListener implements View.OnClickListener {

	/**
	 * This is the minimum time in ms between createTime (or the last click that ran) and a click
	 * before click runs.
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
		// The check measures against createTime, which each click that runs moves on, so a second
		// tap within 500 ms of it is dropped.
		if (millis - createTime > MAX_CLICKTIME) {
			createTime = millis;
			click(v);
		}
	}

}
