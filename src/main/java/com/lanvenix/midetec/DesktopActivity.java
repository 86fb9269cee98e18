package com.lanvenix.midetec;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.engine.IEntryEngine;
import com.lanvenix.midetec.listitem.ListViewItem;
import com.lanvenix.midetec.listitem.adapter.BookListAdapter;
import com.lanvenix.midetec.listitem.impl.BookFileItem;
import com.lanvenix.midetec.listitem.impl.BookFolderItem;
import com.lanvenix.midetec.util.PromptManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>功能说明：书架（桌面）</p>
 * Shows the books and folders of the current folder; a folder cell opens it and back returns to its
 * parent, or asks to leave at the top.
 */
public class DesktopActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/** 书架 */
	private GridView bookRack;
	private BookListAdapter bookListAdapter;
	private List<ListViewItem> bookItems = new ArrayList<ListViewItem>();
	private IEntryEngine entryEngine;
	/** 当前文件夹，null为根目录 */
	private Entry currentFolder;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_desktop);
	}

	@Override
	public void findIDs() {
		bookRack = (GridView) findViewById(R.id.gv_desktop_bookrack);
	}

	@Override
	public void initData() {
		entryEngine = HzPlatform.getBeanFactory().getBean(IEntryEngine.class);
		bookListAdapter = new BookListAdapter(this, bookItems, bookRack, bitmapUtils);
		bookRack.setAdapter(bookListAdapter);
		loadEntrys(entryEngine.getEntrys(null, false));
	}

	@Override
	public void setListener() {
		bookRack.setOnItemClickListener(this);
	}

	/**
	 * 显示一个文件夹下的书和文件夹
	 */
	private void loadEntrys(List<Entry> entrys) {
		bookItems.clear();
		if (entrys != null) {
			for (Entry entry : entrys) {
				bookItems.add(entry.getType() == 0 ? new BookFolderItem(entry) : new BookFileItem(entry));
			}
		}
		bookListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Entry entry = (Entry) bookItems.get(position).getValue();
		if (entry.getType() == 0) {
			currentFolder = entry;
			loadEntrys(entryEngine.getEntrys(entry, false));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentFolder != null) {
				// Lists the parent's entries, then makes the parent (null at the top) current.
				loadEntrys(entryEngine.getEntrys(currentFolder, true));
				String pid = currentFolder.getPid();
				currentFolder = pid == null || pid.length() == 0 ? null : entryEngine.get(Entry.class, pid);
			} else {
				PromptManager.showExitSystem(this, this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
