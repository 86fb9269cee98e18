/*
 * Lets the user pick a destination folder for the book passed in through the intent, then
 * re-parents that book. initData reads the book and asks the entry engine for candidate folders.
 * When the book currently sits inside a folder, it puts a root entry with a null pid at the head
 * of the list, then binds the list. Tapping a row writes the chosen entry's id as the book's pid
 * and saves it. searchEntry filters the same folder list by name and rebinds. initData relies on
 * findIDs having already located the ListView.
 */
package com.lanvenix.midetec;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvenix.midetec.annotation.NavigationBar;
import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.engine.IEntryEngine;
import com.lanvenix.midetec.listitem.adapter.BookFolderAdapter;
import com.lanvenix.midetec.util.EmptyLayout;
import com.lanvenix.midetec.util.PromptManager;
import com.lanvenix.midetec.util.StringUtils;
import com.lanvenix.midetec.util.ToastUtils;
import com.lanvenix.midetec.preference.BundleParamName;

import java.util.ArrayList;
import java.util.List;

@NavigationBar(title = R.string.move_title)
public class BookMoveActivity extends BaseActivity {
	
	private Entry mEntry;
	private List<Entry> mFolders;
	private Entry mTargetEntry;
	private ListView listview;

	@Override
	public void setContentView() {
		this.setContentView(R.layout.activity_book_move);
		ViewHelper.init(this);
	}

	@Override
	public void findIDs() {
		listview = (ListView) findViewById(R.id.lv_list);
	}

	@Override
	public void initData() {
		// The book arrives as a Parcelable under OPEN_ENTRY, and later steps read its pid and id,
		// so callers must supply it.
		mEntry = getIntent().getParcelableExtra(BundleParamName.OPEN_ENTRY);
		EmptyLayout.setEmptyView(listview, getString(R.string.no_foler_info));
		initMoveFiles();

	}

	@Override
	public void setListener() {
	}

	@Override
	public void onClick(View v) {
		if (R.id.navigation_back == v.getId()) {
			finish();
		}
	}

	private void initMoveFiles() {
		mFolders = HzPlatform.getBeanFactory().getBean(IEntryEngine.class).getMoveDirs(mEntry);
		// When the engine returns null or an empty list, no adapter or click listener is installed
		// and only the empty view appears.
		if(mFolders != null && mFolders.size() > 0){
			addDesktopFolder();
			setEntryAdapter(mFolders, null);
			
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions map straight onto adapter rows, so index 0 is the inserted root
					// entry whenever addDesktopFolder added one.
					mTargetEntry = (Entry) listview.getItemAtPosition(position);
					if(mTargetEntry != null){
						// The refresh result is set before moveBook, which calls finish, so the
						// opener sees RESULT_REFRESH.
						setResult(DesktopActivity.RESULT_REFRESH);
						moveBook();
					}
				}
	
			});
		}
	}
	
	private void addDesktopFolder(){
		// A root option is offered only when the book's pid is non-blank, so a book already at
		// root never gets a move-to-root row.
		if(StringUtils.isNotEmptyWithTrim(mEntry.getPid())){
			Entry desktopEntry = new Entry();
			desktopEntry.setPid(null);
			desktopEntry.setName("桌面");
			desktopEntry.setCover(-1);
			mFolders.add(0, desktopEntry);
		}
	}
	
	/**
	 * Matching is a case-sensitive substring test over the full mFolders list, not the rows
	 * currently shown; "ab" keeps "Tab" but drops "AB". The query word is handed to the adapter as
	 * well.
	 */
	public void searchEntry(String word){
		List<Entry> temp = new ArrayList<Entry>();
		for (Entry entry : mFolders) {
			if(entry.getName().contains(word)){
				temp.add(entry);
			}
		}
		setEntryAdapter(temp, word);
	}
	
	private void setEntryAdapter(List<Entry> entrys, String word){
		if(entrys != null && entrys.size() > 0){
			BookFolderAdapter adapter = new BookFolderAdapter(getApplicationContext(), entrys, word);
			listview.setAdapter(adapter);
		}else{
			// On an empty list the previous adapter is left in place, so earlier rows stay visible
			// while the toast is shown.
			ToastUtils.showToast(this, R.string.no_move_dir);
		}
	}
	
	private void moveBook() {
		// The stored copy is reloaded by id rather than reusing the parcel; its pid, update time
		// and dirty flag are then set and saved.
		Entry entry = baseService.get(Entry.class, mEntry.getId());
		entry.setPid(mTargetEntry.getId());
		entry.setUt(System.currentTimeMillis());
		entry.setDirty(1);
		baseService.save(entry);
		
		PromptManager.showToast(
				BookMoveActivity.this,
				getResources().getString(R.string.book_move_success));
		
		mEntry = entry;
		finish();
	}
	
	@Override
	public void netWorkChange(int netWorkTypes) {
		super.netWorkChange(netWorkTypes);
	}
	
	@Override
	protected void onDestroy() {
		mFolders = null;
		super.onDestroy();
	}

}
