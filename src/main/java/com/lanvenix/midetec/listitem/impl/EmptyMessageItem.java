/*
 * A list row that shows a plain gray text message and reports itself not enabled; the view is
 * built in code rather than inflated, and getValue returns the same message string.
 */
package com.lanvenix.midetec.listitem.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lanvenix.midetec.listitem.ListViewItem;
import com.lanvenix.midetec.util.UnitUtils;

public class EmptyMessageItem implements ListViewItem {
	private String message;
	private Context context;

	public EmptyMessageItem(Context context, String message) {
		this.message = message;
	}

	@Override
	public View getView(Context context) {
		// AbsListView.LayoutParams is the params type a list view expects on its rows: full width,
		// with height fitted to the text.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		TextView tv = new TextView(context);
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(15);
		tv.setText(message);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		// Padding is dip2px of 10 on the left and right and dip2px of 5 on the top and bottom.
		tv.setPadding(UnitUtils.dip2px(context, 10), UnitUtils.dip2px(context, 5), UnitUtils.dip2px(context, 10),
				UnitUtils.dip2px(context, 5));
		tv.setLayoutParams(params);
		return tv;
	}

	@Override
	public Object getValue() {
		return message;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public int type() {
		return 3;
	}
}
