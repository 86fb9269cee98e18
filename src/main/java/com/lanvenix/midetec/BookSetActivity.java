/*
 * Settings screen for one book: it shows the book's name for editing and offers share, move and
 * delete. The navigation menu icon saves the trimmed name into the stored entry and marks it
 * dirty. Move opens BookMoveActivity for a result and passes its refresh signal on. Delete asks
 * for confirmation, then calls the entry engine. Each of these paths sets RESULT_REFRESH before
 * finishing so the opener can reload.
 */
package com.lanvenix.midetec;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.lanvenix.midetec.annotation.NavigationBar;
import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.engine.IEntryEngine;
import com.lanvenix.midetec.util.PromptManager;
import com.lanvenix.midetec.preference.BundleParamName;

@NavigationBar(resId = R.drawable.choose, title = R.string.book_set)
public class BookSetActivity extends BaseActivity implements Handler.Callback{
    
    private EditText mName;
	private IEntryEngine entryEngine;
	private Entry mEntry;

	@Override
	public void setContentView() {
		this.setContentView(R.layout.activity_book_set);
		ViewHelper.init(this);
	}

	@Override
	public void findIDs() {
		mName = (EditText) findViewById(R.id.et_book_name);
	}
	
	@Override
	public void initData() {
		//获取焦点
		mName.requestFocus();
		// handler is an inherited field; this activity's callback returns false for every message.
		handler = new Handler(this);
		entryEngine = HzPlatform.getBeanFactory().getBean(IEntryEngine.class);
		// The entry may be absent; then the name field stays blank, and both delete and modify do
		// nothing.
		mEntry = getIntent().getParcelableExtra(BundleParamName.OPEN_ENTRY);	
		if(mEntry != null){
			mName.setText(mEntry.getName());
		}
	}

	@Override
	public void setListener() {
		findViewById(R.id.tv_book_delete).setOnClickListener(this);
		findViewById(R.id.rl_book_move).setOnClickListener(this);
		findViewById(R.id.rl_book_share).setOnClickListener(this);
	}
	
	/**
	 * 响应用户点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		clickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.rl_book_share:
			openShareBoard();
			break;
		case R.id.rl_book_move:
			Intent intent = new Intent(BookSetActivity.this,BookMoveActivity.class);
			intent.putExtra(BundleParamName.OPEN_ENTRY, mEntry);
			// The request code is 0, and onActivityResult ignores it and reacts only to the result
			// code.
			startActivityForResult(intent, 0);
			break;
		case R.id.tv_book_delete:
			deleteBook();	
			break;
		case R.id.navigation_back:
			finish();
			break;
		case R.id.iv_navigation_menu:
			modifyBook();
			break;
		}
	}
	
	private void openShareBoard() {
		toActivity(getApplicationContext(), ShareActivity.class);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful move closes this screen too, forwarding RESULT_REFRESH so the screen below
		// it reloads.
		if(resultCode == DesktopActivity.RESULT_REFRESH){
			setResult(DesktopActivity.RESULT_REFRESH);
			finish();
		}	
	}
	
	private void deleteBook() {
		PromptManager.showDialog(BookSetActivity.this,
				R.string.book_delete_confrim,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mEntry != null) {
							Intent intent = new Intent();
							// refreshMessage is added only when the engine reports success, yet
							// RESULT_REFRESH is set either way.
							if (entryEngine.deleteBook(mEntry)) {
								intent.putExtra("refreshMessage", true);
							}
							setResult(DesktopActivity.RESULT_REFRESH, intent);
							finish();
						}
					}
				});
	}

	private void modifyBook() {
		if (mEntry != null) {
			// The name is saved as typed after trimming, with no length check here, and the save
			// completes before the result is set.
			doUpdateBook();
			setResult(DesktopActivity.RESULT_REFRESH);
			finish();
		}
	}
	
	private void doUpdateBook() {
		// The entry is reloaded by id, then gets the new name, dirty set to 1 and the current time
		// before saving.
		Entry entry = baseService.get(Entry.class, mEntry.getId());
		entry.setName(mName.getText().toString().trim());
		entry.setDirty(1);
		entry.setUt(System.currentTimeMillis());
		baseService.save(entry);
	}

	/**
	 * Handler
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Returning false leaves the message unconsumed, so Handler falls through to its own
		// handleMessage.
		return false;
	}
	
	@Override
	public void netWorkChange(int netWorkTypes) {
		super.netWorkChange(netWorkTypes);
	}
}
