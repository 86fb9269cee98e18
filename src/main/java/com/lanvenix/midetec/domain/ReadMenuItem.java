/*
 * Holds a text resource id and a drawable resource id as plain ints.
 */
package com.lanvenix.midetec.domain;

public class ReadMenuItem {
	private int drawableRes;
	private int textRes;

	/**
	 * Takes text first, then drawable, the reverse of the field order.
	 */
	public ReadMenuItem(int textRes, int drawableRes) {
		super();
		this.drawableRes = drawableRes;
		this.textRes = textRes;
	}

	public int getDrawableRes() {
		return drawableRes;
	}

	public void setDrawableRes(int drawableRes) {
		this.drawableRes = drawableRes;
	}

	public int getTextRes() {
		return textRes;
	}

	public void setTextRes(int textRes) {
		this.textRes = textRes;
	}
}
