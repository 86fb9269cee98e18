/*
 * Screen for creating a folder Entry. The user types a name and taps one of five color swatches,
 * and the menu button saves a new Entry under the parent passed in the intent. The chosen color is
 * an index into colorViews; each change hides the marker at the old index and shows the one at the
 * new index. After saving, the screen sets RESULT_REFRESH and closes.
 */
package com.lanvenix.midetec;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanvenix.midetec.annotation.NavigationBar;
import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.util.DateUtils;
import com.lanvenix.midetec.util.HashUtils;
import com.lanvenix.midetec.util.PromptManager;
import com.lanvenix.midetec.util.ToastUtils;
import com.lanvenix.midetec.preference.BundleParamName;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@NavigationBar(resId = R.drawable.choose, title = R.string.newfolder_title_name)
public class NewFolderActivity extends BaseActivity {
	private EditText name; // 文件夹名
	private ViewGroup colorGroup; // 颜色框
	private Entry parentEntry; // 父目录对象

	private int currentColor; // 当前选中的颜色索引
	private List<ImageView> colorViews; // 颜色控件

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_new_folder);
		ViewHelper.init(this);
	}

	@Override
	public void findIDs() {
		name = (EditText) this.findViewById(R.id.et_new_folder_name);
		colorGroup = (ViewGroup) this.findViewById(R.id.rl_new_folder_color);
	}

	@Override
	public void initData() {
		name.requestFocus();
		// Starts on a random color: nextInt(5) gives 0 to 4, one value for each of the five views
		// added below.
		currentColor = new Random().nextInt(5);
		// This may be null; createFolder then saves the folder with an empty parent id.
		parentEntry = getIntent().getParcelableExtra(BundleParamName.OPEN_ENTRY);

		// The list order red, yellow, yellow2, green, blue is the color index order stored in the
		// Entry.
		colorViews = new ArrayList<ImageView>();
		colorViews.add((ImageView) this.findViewById(R.id.iv_color_red));
		colorViews.add((ImageView) this.findViewById(R.id.iv_color_yellow));
		colorViews.add((ImageView) this.findViewById(R.id.iv_color_yellow2));
		colorViews.add((ImageView) this.findViewById(R.id.iv_color_green));
		colorViews.add((ImageView) this.findViewById(R.id.iv_color_blue));

		colorViews.get(currentColor).setVisibility(View.VISIBLE);
	}

	@Override
	public void setListener() {
		// Each child of colorGroup gets this activity as its click listener, and its position
		// among the children becomes the color index.
		for (int i = 0; i < colorGroup.getChildCount(); i++) {
			colorGroup.getChildAt(i).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navigation_back:
			finish();
			break;
		case R.id.iv_navigation_menu: // 创建
			if (TextUtils.isEmpty(name.getText().toString().trim())) {
				ToastUtils.showToast(R.string.name_is_empty);
			} else {
				createFolder(name.getText().toString().trim(), currentColor);
			}
			break;
		// Any other id is taken as a color swatch. For example, tapping the fourth child sets
		// currentColor to 3 and shows the green marker, so the group's child order must match
		// colorViews.
		default:
			colorViews.get(currentColor).setVisibility(View.GONE);

			currentColor = colorGroup.indexOfChild(v);
			colorViews.get(currentColor).setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Called on every window focus change, and each time moves focus to the container view.
		findViewById(R.id.rl_new_folder).requestFocus();
	}

	/**
	 * 创建文件夹
	 */
	private void createFolder(String name, int color) {
		// The Entry gets a new id from HashUtils.getTalkID, the parent id or "" for a top-level
		// folder, and the color index. It also gets the creation time both formatted and in
		// milliseconds, and the current user id.
		Entry e = new Entry(HashUtils.getTalkID(), name, parentEntry == null ? ""
				: parentEntry.getId(), color, DateUtils.getFormatString(System
				.currentTimeMillis()), System.currentTimeMillis(),
				HzPlatform.currentUserID);

		baseService.save(e);
		PromptManager.showSuccessToast(this,
				getString(R.string.create_folder_success));
		// Tells the caller that a folder was added.
		setResult(DesktopActivity.RESULT_REFRESH);
		finish();
	}

	@Override
	protected void onDestroy() {
		colorViews = null;
		super.onDestroy();
	}
}
