/*
 * A disabled loading row that holds no value: getView inflates R.layout.message_load_item and
 * spins its tv_load_icon view, and type is the literal 0.
 */
package com.lanvenix.midetec.listitem.impl;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.lanvenix.midetec.R;
import com.lanvenix.midetec.listitem.ListViewItem;

public class MessageLoadItem implements ListViewItem {

	@Override
	public View getView(Context context) {
		View view = View.inflate(context, R.layout.message_load_item, null);
		// Turns the icon about its centre once per 500 ms at constant speed; Integer.MAX_VALUE
		// repeats (2147483647 × 0.5 s, about 34 years) keep it spinning, in practice without end,
		// and each getView call starts a new animation.
		RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ra.setDuration(500);
		ra.setInterpolator(new LinearInterpolator());
		ra.setRepeatCount(Integer.MAX_VALUE);
		view.findViewById(R.id.tv_load_icon).startAnimation(ra);
		return view;
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public int type() {
		return 0;
	}

}
