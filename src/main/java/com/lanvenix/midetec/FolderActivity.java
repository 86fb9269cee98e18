/*
 * Edits a desktop folder Entry passed in as OPEN_ENTRY: its name, which one of five colour marks
 * it has, deleting it, or opening BookMoveActivity for its content. currentIndex picks the visible
 * mark in colorViews, and the menu icon saves only when the name or colour changed. Every path
 * that changes data sets RESULT_REFRESH before finishing, and a RESULT_REFRESH coming back from
 * BookMoveActivity is passed up the same way.
 */
package com.lanvenix.midetec;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanvenix.midetec.annotation.NavigationBar;
import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.engine.IEntryEngine;
import com.lanvenix.midetec.util.PromptManager;
import com.lanvenix.midetec.util.ToastUtils;
import com.lanvenix.midetec.preference.BundleParamName;

import java.util.ArrayList;
import java.util.List;

@NavigationBar(title = R.string.folder_set, resId = R.drawable.choose)
public class FolderActivity extends BaseActivity {
	private EditText name;
	private ViewGroup colorGroup;
	/**
	 * Marks in colour order. An entry's color value is used as an index into this list, so it must
	 * be between 0 and 4.
	 */
	private List<ImageView> colorViews;
	private int currentIndex;
	private Entry parentEntry;
	public static final int DELETE_ENTRY = 1;
	private IEntryEngine entryEngine;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_folder);
		ViewHelper.init(this);
	}

	@Override
	public void findIDs() {
		name = (EditText) findViewById(R.id.et_folder_name);
		colorGroup = (ViewGroup) findViewById(R.id.rl_folder_color);
	}

	@Override
	public void initData() {
		entryEngine = HzPlatform.getBeanFactory().getBean(IEntryEngine.class);
		parentEntry = getIntent().getParcelableExtra(BundleParamName.OPEN_ENTRY);
		if (parentEntry != null) {
			name.setText(parentEntry.getName());
			currentIndex = parentEntry.getColor();
		}

		colorViews = new ArrayList<ImageView>();
		colorViews.add((ImageView) findViewById(R.id.iv_color_red));
		colorViews.add((ImageView) findViewById(R.id.iv_color_yellow));
		colorViews.add((ImageView) findViewById(R.id.iv_color_yellow2));
		colorViews.add((ImageView) findViewById(R.id.iv_color_green));
		colorViews.add((ImageView) findViewById(R.id.iv_color_blue));
		// With no entry, currentIndex is 0, so the first mark shows.
		colorViews.get(currentIndex).setVisibility(View.VISIBLE);
	}

	@Override
	public void setListener() {
		findViewById(R.id.tv_folder_delete).setOnClickListener(this);
		findViewById(R.id.rl_content_area).setOnClickListener(this);
		// Every child of colorGroup gets the click listener; their ids fall to the default branch
		// of onClick.
		for (int i = 0; i < colorGroup.getChildCount(); i++) {
			colorGroup.getChildAt(i).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_content_area:
			if (isClick()) {
				Intent bookMoveIntent = new Intent(this, BookMoveActivity.class);
				bookMoveIntent.putExtra(BundleParamName.OPEN_ENTRY, parentEntry);
				startActivityForResult(bookMoveIntent, 0);
			}
			break;
		case R.id.tv_folder_delete:
			deleteFolder();
			break;
		case R.id.navigation_back:
			finish();
			break;
		case R.id.iv_navigation_menu:
			modifyFolder();
			break;

		// Any other click is taken to be a colour child. Its position in colorGroup becomes the
		// new index, so the child order must match colorViews. For example, tapping the third
		// child hides the old mark and shows colorViews[2].
		default:
			colorViews.get(currentIndex).setVisibility(View.GONE);
			currentIndex = colorGroup.indexOfChild(v);
			colorViews.get(currentIndex).setVisibility(View.VISIBLE);
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes a refresh from the move screen up to the caller and closes this one.
		if (resultCode == DesktopActivity.RESULT_REFRESH) {
			setResult(DesktopActivity.RESULT_REFRESH);
			finish();
		}
	}

	/**
	 * 删除文件夹
	 */
	private void deleteFolder() {
		PromptManager.showDialog(FolderActivity.this, R.string.book_delete_folder, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Without an entry, confirming does nothing and the screen stays open.
				if (parentEntry != null) {
					entryEngine.deleteFolder(parentEntry);
					setResult(DesktopActivity.RESULT_REFRESH);
					finish();
				}
			}
		});
	}

	private void modifyFolder() {
		if (TextUtils.isEmpty(name.getText().toString().trim())) {
			ToastUtils.showToast(R.string.name_is_empty);
		} else {
			// Saves only when the trimmed name or the colour differs from the entry, and
			// RESULT_REFRESH is set only after a save. The screen closes either way.
			if (parentEntry != null && (!name.getText().toString().trim().equals(parentEntry.getName()) || currentIndex != parentEntry.getColor())) {
				PromptManager.showSuccessToast(FolderActivity.this, getString(R.string.folder_modify_success));
				doUpdateFolder();
				setResult(DesktopActivity.RESULT_REFRESH);
			}
			finish();
		}
	}

	private void doUpdateFolder() {
		// Reloads the stored entry by id and changes that copy, marking it dirty with a new update
		// time, instead of changing the passed-in entry.
		Entry oldEntry = baseService.get(Entry.class, parentEntry.getId());
		oldEntry.setColor(currentIndex);
		oldEntry.setDirty(1);
		oldEntry.setUt(System.currentTimeMillis());
		oldEntry.setName(name.getText().toString().trim());
		entryEngine.save(oldEntry);
	}

	public void netWorkChange(int netWorkState) {
		super.netWorkChange(netWorkState);
	}
	
	@Override
	protected void onDestroy() {
		colorViews=null;
		super.onDestroy();
	}
}
