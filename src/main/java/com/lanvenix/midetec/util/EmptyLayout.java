/*
 * Builds a centered, black, 20dip TextView holding the message and adds it to the ListView's
 * parent. It is then registered as the list's empty view, so the ListView switches its visibility
 * from GONE whenever the adapter has no items.
 */
package com.lanvenix.midetec.util;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.geometerplus.android.fbreader.Apps;

/**
 * 空Layout
 */
public class EmptyLayout {
	/**
	 * 设置空列表显示
	 * 
	 * @param listView
	 * @param msg
	 */
	public static void setEmptyView(ListView listView, String msg) {
		TextView mEmptyView = new TextView(Apps.getAppContext());
		mEmptyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mEmptyView.setText(msg);
		mEmptyView.setTextColor(Color.BLACK);
		mEmptyView.setGravity(Gravity.CENTER);
		mEmptyView.setVisibility(View.GONE);
		mEmptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		// The list's parent must be a ViewGroup or this cast throws. The view is appended as the
		// parent's last child with LinearLayout params.
		ViewGroup parent = (ViewGroup) listView.getParent();
		parent.addView(mEmptyView);
		listView.setEmptyView(mEmptyView);
	}
}
