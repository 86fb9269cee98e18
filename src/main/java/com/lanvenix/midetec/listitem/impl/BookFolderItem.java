/*
 * A list row for a book folder entry that matches the file row except for layout and type: getView
 * inflates a fresh R.layout.folder_item with no parent on each call, getValue returns the held
 * Entry, and type gives BookListAdapter.FOLDER_ITEM_TYPE.
 */
package com.lanvenix.midetec.listitem.impl;

import android.content.Context;
import android.view.View;

import com.lanvenix.midetec.R;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.listitem.ListViewItem;
import com.lanvenix.midetec.listitem.adapter.BookListAdapter;

public class BookFolderItem implements ListViewItem {
	private Entry entry;

	public BookFolderItem(Entry entry) {
		this.entry = entry;
	}

	@Override
	public View getView(Context context) {
		return View.inflate(context, R.layout.folder_item, null);
	}

	@Override
	public Object getValue() {
		return entry;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public int type() {
		return BookListAdapter.FOLDER_ITEM_TYPE;
	}

}
