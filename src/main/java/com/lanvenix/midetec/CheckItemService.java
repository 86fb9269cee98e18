/*
 * Tracks which rows of a ListView are selected by keeping the matching beans in a list. The
 * constructor registers this object as the list's item-click listener. A click toggles that row's
 * bean and updates the row view, and setCheck applies bulk select, clear or invert. An optional
 * PostItemClick is told about each click after the selection changes.
 */
package com.lanvenix.midetec;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class CheckItemService<M> implements AdapterView.OnItemClickListener {
	private List<M> beans;
	/**
	 * Holds bean references; contains and remove use equals, so equal beans act as one entry.
	 */
	private List<M> selects;

	private ListView list;

	public CheckItemService(ListView list, List<M> beans) {
		this.beans = beans;
		this.list = list;
		this.list.setOnItemClickListener(this);
		this.selects = new ArrayList<M>();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggle: remove the bean if it is already selected, otherwise add it.
		if (selects.contains(beans.get(position)))
			selects.remove(beans.get(position));
		else {
			selects.add(beans.get(position));
		}

		// Looks up the row by a tag equal to its position. A CheckBox is flipped in place;
		// anything else refreshes the whole adapter.
		View child = list.findViewWithTag(position);
		if (child != null && child instanceof CheckBox) {
			((CheckBox) child).setChecked(!((CheckBox) child).isChecked());
		} else if (list.getAdapter() instanceof BaseAdapter) {
			((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		}

		if (postListener != null)
			postListener.postClick(position);
	}

	public void setCheck(CheckModel checkModel) {
		switch (checkModel) {
		case CANCLE:
			selects.clear();
			break;
		case CHECK:
			selects.clear();
			selects.addAll(beans);
			break;
		case REVERSE:
			// Invert builds a new list of unselected beans; with A, B, C and only B selected, the
			// result is A, C. This replaces the selects object, so a list fetched earlier from
			// getSelects no longer reflects the selection.
			List<M> temp = new ArrayList<M>();
			temp.addAll(beans);
			temp.removeAll(selects);
			selects = temp;
			break;
		default:
			break;
		}
		if (list.getAdapter() instanceof BaseAdapter) {
			((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Returns the internal list itself, so changes made through it affect the selection.
	 */
	public List<M> getSelects() {
		return selects;
	}

	private PostItemClick postListener;

	public static enum CheckModel {
		// 全选
		CHECK,
		// 全不选
		CANCLE,
		// 反选
		REVERSE
	}

	public static interface PostItemClick {
		public void postClick(int position);
	}

	public void setPostClick(PostItemClick postListener) {
		this.postListener = postListener;
	}

}
