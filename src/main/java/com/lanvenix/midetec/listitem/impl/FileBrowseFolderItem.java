/*
 * A folder row for the file-browse list that parallels the file row: getMyFile and getValue return
 * the same MyFile, getView inflates R.layout.filebrowse_folder_item with no parent on every call,
 * and type gives FileBrowseAdapter.FOLDER_ITEM.
 */
package com.lanvenix.midetec.listitem.impl;

import android.content.Context;
import android.view.View;

import com.lanvenix.midetec.R;
import com.lanvenix.midetec.domain.MyFile;
import com.lanvenix.midetec.listitem.ListViewItem;
import com.lanvenix.midetec.listitem.adapter.FileBrowseAdapter;

public class FileBrowseFolderItem implements ListViewItem {
	private MyFile myFile;

	public FileBrowseFolderItem(MyFile myFile) {
		this.myFile = myFile;
	}

	public MyFile getMyFile() {
		return this.myFile;
	}

	@Override
	public View getView(Context context) {
		return View.inflate(context, R.layout.filebrowse_folder_item, null);
	}

	@Override
	public Object getValue() {
		return myFile;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public int type() {
		return FileBrowseAdapter.FOLDER_ITEM;
	}

}
