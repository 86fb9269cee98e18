/*
 * A file row for the file-browse list: it holds a MyFile, returns it typed from getFile and as
 * Object from getValue, inflates R.layout.filebrowse_file_item, and reports
 * FileBrowseAdapter.FILE_ITEM as its type.
 */
package com.lanvenix.midetec.listitem.impl;

import android.content.Context;
import android.view.View;

import com.lanvenix.midetec.R;
import com.lanvenix.midetec.domain.MyFile;
import com.lanvenix.midetec.listitem.ListViewItem;
import com.lanvenix.midetec.listitem.adapter.FileBrowseAdapter;

public class FileBrowseFileItem implements ListViewItem {
	private MyFile file;

	public FileBrowseFileItem(MyFile file) {
		this.file = file;
	}

	public MyFile getFile() {
		return this.file;
	}

	@Override
	public View getView(Context context) {
		return View.inflate(context, R.layout.filebrowse_file_item, null);
	}

	@Override
	public Object getValue() {
		return file;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public int type() {
		return FileBrowseAdapter.FILE_ITEM;
	}

}
