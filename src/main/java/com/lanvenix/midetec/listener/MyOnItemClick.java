package com.lanvenix.midetec.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * ListView条目点击监听器
 * 
 *
 */
public abstract class MyOnItemClick implements
		AdapterView.OnItemClickListener {

	public enum ItemClickType {
		/** 不准重复点击事件 */
		NO_REPEAT_CLICK,
		/** 确定点击的时间差 */
		DURATION_CLICK,
		/** 总是每次点击都准备 */
		DEFAULT_CLICK
	}

	/** 确定点击的时间差 */
	private long maxDuration = 1000;

	/**
	 * 点击监听器类型 <br/>
	 * NO_REPEAT_CLICK-不准重复点击事件;<br/>
	 * DURATION_CLICK-确定点击的时间差
	 */
	private ItemClickType type;
	/** 点击时间 */
	private long clickTime;
	/** 当前点击条目位置 (-1: none yet) */
	private int currentPosition = -1;

	public MyOnItemClick() {
		this(ItemClickType.DEFAULT_CLICK);
	}

	public MyOnItemClick(ItemClickType type) {
		this.type = type;
	}

	/**
	 * 确定点击的时间差
	 * 
	 * @param type
	 * @param duration
	 *            (ms)
	 */
	public MyOnItemClick(ItemClickType type, long duration) {
		this(type);
		// This listener's own value; other listeners keep theirs.
		maxDuration = duration;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (type) {
		case NO_REPEAT_CLICK:
			// currentPosition starts at -1, so the first click on any position passes.
			if (currentPosition != position) {
				onItemClick(parent, view, position);
			}

			break;
		case DURATION_CLICK:
			// clickTime starts at 0, so the first click always passes. Later clicks must come more
			// than maxDuration ms after the last accepted one.
			if (System.currentTimeMillis() - clickTime > maxDuration) {
				clickTime = System.currentTimeMillis();
				onItemClick(parent, view, position);
			}

			break;
		case DEFAULT_CLICK:
			onItemClick(parent, view, position);
			break;
		}

		// The position is recorded even when the click was filtered out.
		currentPosition = position;
	}

	public abstract void onItemClick(AdapterView<?> parent, View view,
			int position);
}
