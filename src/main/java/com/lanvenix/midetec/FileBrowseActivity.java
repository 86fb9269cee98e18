/*
 * Lets the user browse external storage from its root folder, tick book files and save each ticked
 * file as a new Entry, then start UploadService for each one. Listings are built off the UI
 * thread: fillFileData lists a folder on a new thread, and the scan dialog's results go through a
 * MyTask given the handler and FILL_DATA; both paths end in setAdapter. setAdapter posts the new
 * items, adapter and click listener to the UI thread, and handleMessage then attaches that adapter
 * to the list on FILL_DATA. path holds the folder on screen, and rootPath is the storage root, the
 * lowest folder the user can go up to.
 */
package com.lanvenix.midetec;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenix.midetec.annotation.ID;
import com.lanvenix.midetec.annotation.NavigationBar;
import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.domain.MyFile;
import com.lanvenix.midetec.listitem.ListViewItem;
import com.lanvenix.midetec.listitem.adapter.FileBrowseAdapter;
import com.lanvenix.midetec.listitem.impl.FileBrowseFileItem;
import com.lanvenix.midetec.listitem.impl.FileBrowseFolderItem;
import com.lanvenix.midetec.listitem.listener.ScanListener;
import com.lanvenix.midetec.service.UploadService;
import com.lanvenix.midetec.ui.MyScanDialog;
import com.lanvenix.midetec.util.DateUtils;
import com.lanvenix.midetec.util.Executors;
import com.lanvenix.midetec.util.FileUtils;
import com.lanvenix.midetec.util.HashUtils;
import com.lanvenix.midetec.util.MyTask;
import com.lanvenix.midetec.util.PromptManager;
import com.lanvenix.midetec.util.SDCardUtils;
import com.lanvenix.midetec.util.TaskCallback;
import com.lanvenix.midetec.util.TextFontUtils;
import com.lanvenix.midetec.util.ToastUtils;
import com.lanvenix.midetec.util.UnitUtils;
import com.lanvenix.midetec.preference.BundleParamName;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.geometerplus.android.fbreader.Apps;

@NavigationBar(title = R.string.filebrowse_title, resId = R.drawable.desktop_search_sd)
public class FileBrowseActivity extends BaseActivity implements Handler.Callback {
	/**
	 * Message code meaning the new adapter is ready; handleMessage attaches it to the list when
	 * this arrives.
	 */
	private static final int FILL_DATA = 1;
	/**
	 * Set once in setContentView. It stays null when no card is found, and in that case initData
	 * lists nothing.
	 */
	private String rootPath;
	private String path;
	private TextView pathInfo;
	private RelativeLayout toUp;
	private ListView fileItem;
	/**
	 * Rows on screen, replaced as a whole on the UI thread by setAdapter; postClick looks rows up
	 * in it by list position.
	 */
	private List<ListViewItem> items;
	private FileBrowseAdapter adapter;
	/**
	 * Folder entry handed in as OPEN_ENTRY; when it is set, each added book gets its id as pid.
	 */
	private Entry parentEntry;
	/**
	 * The index of a lowercased file type in this list becomes the Entry type: folder 0, txt 1,
	 * epub 2, pdf 3, and -1 for a type not listed.
	 */
	private List<String> fileTypes;
	/**
	 * Entries built by the latest add; startUpload reads them after addFile fills them.
	 */
	private List<Entry> entrys;
	// 弹出菜单
	private PopupWindow popupWindow = null;
	private ListView list;
	private TextView selectAll, delete;
	// 右侧菜单图标菜单点击监听
	@ID(resId = R.id.iv_navigation_menu, click = true)
	private ImageView menu = null;
	private MyScanDialog scanDialog;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_filebrowse);
		ViewHelper.init(this);
		// With no card available, path stays null and the screen only shows a toast.
		if (SDCardUtils.checkSDCardAvailable()) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
			rootPath = path;
		} else {
			ToastUtils.showToast(R.string.sdcard_not_find);
		}
	}

	@Override
	public void findIDs() {
		pathInfo = (TextView) findViewById(R.id.tv_filebrowse_path);
		toUp = (RelativeLayout) findViewById(R.id.rl_filebrowse_up);
		fileItem = (ListView) findViewById(R.id.lv_filebrowse_item);
		selectAll = (TextView) findViewById(R.id.tv_filebrowse_all);
		delete = (TextView) findViewById(R.id.tv_filebrowse_delete);
	}

	@Override
	public void initData() {
		// Made before fillFileData so the worker thread has a handler to post and send messages
		// to.
		handler = new Handler(this);
		initMenu();
		// fileTypes and parentEntry are set only when a root path exists, so with no card they
		// stay null.
		if (!TextUtils.isEmpty(path)) {
			fillFileData(path, true);
			fileTypes = new ArrayList<String>();
			fileTypes.add("folder");
			fileTypes.add("txt");
			fileTypes.add("epub");
			fileTypes.add("pdf");
			parentEntry = getIntent().getParcelableExtra(BundleParamName.OPEN_ENTRY);
		}
	}

	private void initMenu() {
		// The menu is 150dp wide. It is focusable and touchable outside, and a transparent
		// background drawable is set, so a touch outside it dismisses it.
		popupWindow = new PopupWindow(UnitUtils.dip2px(getApplicationContext(), 150), ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		ColorDrawable cd = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(cd);
		list = new ListView(this);
		list.setSelector(R.drawable.action_bar_selector);
		list.setBackgroundResource(R.color.app_bg_color);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupWindow.dismiss();
				// Going up a folder is disabled during a scan; scanFinish enables it again.
				toUp.setEnabled(false);
				// The position of the chosen scan_type row is handed to FileUtils.setBookFormat
				// before the scan starts; scanFinish sets it back to 0.
				FileUtils.setBookFormat(position);
				scanDialog = new MyScanDialog(FileBrowseActivity.this, R.style.MyScanDialog);
				setScanListener();
				scanDialog.show();
			}
		});
		list.setAdapter(new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.scan_type)));
		popupWindow.setContentView(list);
	}

	@Override
	public void setListener() {
		findViewById(R.id.tv_filebrowse_all).setOnClickListener(this);
		findViewById(R.id.tv_filebrowse_delete).setOnClickListener(this);
		findViewById(R.id.tv_filebrowse_put).setOnClickListener(this);
		toUp.setOnClickListener(this);
	}

	private void setCheckListener() {
		// A click on a folder opens it only when it has children, so an empty folder does nothing.
		// A click on a file adds it to the adapter's selection or removes it, so each file is held
		// at most once.
		adapter.setCheckListener(new CheckItemService.PostItemClick() {
			@Override
			public void postClick(int position) {
				MyFile file = (MyFile) items.get(position).getValue();
				if (file.isDirectory()) {
					if (file.getChildItems() > 0) {
						path = file.getAbsolutePath();
						fillFileData(path, false);
					}
				} else {
					if (!adapter.getSelectFiles().contains(file)) {
						adapter.getSelectFiles().add(file);
					} else {
						adapter.getSelectFiles().remove(file);
					}
				}
			}
		});
	}

	private void setScanListener() {
		scanDialog.setScanListener(new ScanListener() {

			// Called while the scan runs, with the count and files found so far; each call
			// rebuilds the whole list.
			public void scaning(int count, List<File> files) {
				setScanAdapter(count, files);
			}

			@Override
			public void scanFinish(int count, List<File> files) {
				// Browsing and importing see every format again.
				toUp.setEnabled(true);
				FileUtils.setBookFormat(0);
				setScanAdapter(count, files);
			}

		});
	}

	/**
	 * The header text has five characters before the number, so the count's digits start at index
	 * 5. For a count of 123, characters 5 up to 8 are coloured.
	 */
	private void setScanAdapter(final int count, final List<File> files) {
		new MyTask<File[]>(this, handler, FILL_DATA) {

			@Override
			protected void onPreExecute() {
				if (count != 0) {
					pathInfo.setText("共查找到(" + count + ")本图书");
					TextFontUtils.setWordColor(pathInfo, 5, String.valueOf(count).length() + 5, 0xFF1FAAB7);
				} else {
					pathInfo.setText(R.string.sorry_not_find);
				}

			}

			@Override
			protected File[] doInBackground(Void... params) {
				// Scan results are listed only when a storage root was found.
				if (!TextUtils.isEmpty(path)) {
					setAdapter(files.toArray(new File[files.size()]));

				}
				return null;
			}

		}.execute();

	}

	/**
	 * 给文件夹赋值
	 * 
	 * @param path
	 * @param isShow
	 */
	public void fillFileData(final String path, final boolean isShow) {
		// The path label is set on the calling thread, so this must be called from the UI thread.
		pathInfo.setText(path);
		if (isShow) {
			// isShow is true only for the first listing. The same flag travels on FILL_DATA, so
			// handleMessage closes the dialog that was opened here.
			PromptManager.showNotitleProgressDialog(Apps.getApps(), null);
		}

		new Thread() {
			public void run() {
				// A null or empty path lists nothing and sends no FILL_DATA, so the old list stays
				// on screen.
				if (!TextUtils.isEmpty(path)) {
					File parentFile = new File(path);
					// A folder that can't be read lists as empty.
					File[] files = parentFile.listFiles();
					setAdapter(files != null ? files : new File[0]);
					sendMessage(FILL_DATA, isShow);
				}

			}
		}.start();

	}

	/**
	 * Rebuilds items and adapter from scratch on a worker thread; files must not be null. Only
	 * folders and files FileUtils.isBook accepts are kept.
	 */
	private void setAdapter(File[] files) {
		final List<ListViewItem> items = new ArrayList<ListViewItem>();
		List<MyFile> myFiles = new ArrayList<MyFile>();
		// Folders carry their child count, which postClick uses to skip empty folders.
		for (File file : files) {
			if (file.isDirectory()) {
				myFiles.add(new MyFile(file.getAbsolutePath(), file.getName(), FileUtils.getFileItems(file), true));
			} else {
				if (FileUtils.isBook(file)) {
					myFiles.add(new MyFile(file.getAbsolutePath(), FileUtils.getSimpleName(file.getName()), FileUtils.getFileRegex(file.getName()), file.length(), new Random().nextInt(2) == 0, false,false));
				}
			}
		}
		// Rows follow the order FileUtils.sortList returns, and folder rows and file rows use
		// different item classes.
		for (MyFile file : (List<MyFile>) FileUtils.sortList(myFiles)) {
			if (file.isDirectory()) {
				items.add(new FileBrowseFolderItem(file));
			} else {
				items.add(new FileBrowseFileItem(file));
			}
		}

		// Built off the UI thread. The fields and the adapter, which takes over the list's clicks,
		// are set on the UI thread just before FILL_DATA attaches it, so until then a click still
		// resolves against the list on screen.
		handler.post(new Runnable() {
			@Override
			public void run() {
				FileBrowseActivity.this.items = items;
				adapter = new FileBrowseAdapter(FileBrowseActivity.this, fileItem, items);
				setCheckListener();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes up one folder until the root is reached. At the root, or with no path, it
		// falls through to the superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode && path != null && !path.equals(rootPath)) {
			path = new File(path).getParent() != null ? new File(path).getParent() : null;
			fillFileData(path, false);
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_filebrowse_up:
			// Same step up as Back, but at the root it shows a toast instead.
			if (path != null && !path.equals(rootPath)) {
				path = new File(path).getParent() != null ? new File(path).getParent() : null;
				fillFileData(path, false);
			} else {
				PromptManager.showToast(FileBrowseActivity.this, R.string.filebrowse_bottom);
			}
			break;
		case R.id.tv_filebrowse_all:
			// adapter is null until the first listing has been built, so these buttons do nothing
			// before then.
			if (adapter != null) {
				// Checks every row and swaps the two buttons' looks to mark select-all as active;
				// clickCancle sets them back.
				adapter.setCheck(CheckItemService.CheckModel.CHECK);
				selectAll.setBackgroundResource(R.drawable.check_all);
				selectAll.setTextColor(Color.BLACK);
				delete.setBackgroundResource(R.drawable.check_reverose);
				delete.setTextColor(Color.WHITE);
			}
			break;
		case R.id.tv_filebrowse_delete:
			if (adapter != null) {
				// Applies REVERSE to the adapter's checks and restores the default button looks.
				adapter.setCheck(CheckItemService.CheckModel.REVERSE);
				clickCancle();
			}
			break;
		case R.id.tv_filebrowse_put:// 添加选中的图书
			if (adapter != null) {
				if (adapter.getSelectFiles() != null && adapter.getSelectFiles().size() != 0) {
					if (selectAll.getText().equals(getString(R.string.filebrowse_cancle_all))) {
						selectAll.setText(getString(R.string.filebrowse_check_all).equals(selectAll.getText()) ? getString(R.string.filebrowse_cancle_all) : getString(R.string.filebrowse_check_all));
					}
					boolean isShow = false;
					// A progress dialog shows only for more than 50 books: 51 shows it, 50
					// doesn't.
					if (adapter.getSelectFiles().size() > 50) {
						isShow = true;
					}
					// addFile runs before startUpload because startUpload sends the entrys that
					// addFile builds; postRun then clears the checks and shows the success toast.
					Executors.ExecutorSingleTask(new TaskCallback<Object>(this, isShow, getString(R.string.add_loading)) {

						@Override
						public Object run() {
							addFile();
							startUpload();
							return null;
						}

						@Override
						public void postRun(Object result) {
							super.postRun(result);
							adapter.setCheck(CheckItemService.CheckModel.CANCLE);
							PromptManager.showSuccessToast(FileBrowseActivity.this, getString(R.string.add_book_success));
						}

					});

				} else {
					PromptManager.showToast(this, R.string.no_select_book);
				}
			}

			break;
		case R.id.navigation_back:
			finish();
			break;
		
		// 右侧菜单
		case R.id.iv_navigation_menu:
			// The menu icon toggles the popup, showing it under the icon.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow.showAsDropDown(menu);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Starts UploadService once per added entry, with that entry as the UPLOAD_BOOK extra; a null
	 * entrys list starts nothing.
	 */
	private void startUpload() {
		if (entrys != null) {
			for (Entry entry : entrys) {
				Intent uploadService = new Intent(FileBrowseActivity.this, UploadService.class);
				uploadService.putExtra(BundleParamName.UPLOAD_BOOK, entry);
				startService(uploadService);
			}
		}

	}

	private void clickCancle() {
		selectAll.setBackgroundResource(R.drawable.check_all_o);
		selectAll.setTextColor(Color.WHITE);
		delete.setBackgroundResource(R.drawable.check_reverose_o);
		delete.setTextColor(Color.BLACK);
	}

	/**
	 * Builds and saves one Entry per selected file. Each gets three fresh ids from getTalkID and
	 * its name from the file name. Its flags mark it dirty, downloaded, not uploaded and not
	 * deleted, and it is stamped with the current time.
	 */
	private void addFile() {
		entrys = new ArrayList<Entry>();
		for (MyFile myFile : adapter.getSelectFiles()) {
			Entry entry = new Entry();
			entry.setId(HashUtils.getTalkID());
			entry.setBid(HashUtils.getTalkID());
			entry.setTid(HashUtils.getTalkID());
			entry.setName(getBookName(myFile.getAbsolutePath()));
			if (parentEntry != null) {
				entry.setPid(parentEntry.getId());
			}
			// A file type of "EPUB" lowercases to "epub" and gives type 2.
			entry.setType(fileTypes.indexOf(myFile.getFileType().toLowerCase()));
			entry.setCt(DateUtils.getGMTString(System.currentTimeMillis()));
			entry.setUt(System.currentTimeMillis());
			entry.setLrt(System.currentTimeMillis());
			entry.setPath(myFile.getAbsolutePath());
			entry.setDirty(1);
			entry.setDeleted(0);
			entry.setDownloaded(1);
			entry.setUploaded(0);
			entry.setUid(HzPlatform.currentUserID);
			entrys.add(entry);
			baseService.save(entry);
		}
	}

	/**
	 * Cuts the name at its last dot, so "novel.part1.txt" gives "novel.part1".
	 */
	private String getBookName(String absolutePath) {
		String name = new File(absolutePath).getName();
		return name.substring(0, name.lastIndexOf("."));
	}

	public void netWorkChange(int netWorkState) {
		super.netWorkChange(netWorkState);
	}

	/**
	 * Attaches the adapter that setAdapter posted earlier. obj carries the isShow flag from
	 * fillFileData, and when it is true every progress dialog is closed. Returning false lets the
	 * Handler's own handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case FILL_DATA:
			fileItem.setAdapter(adapter);
			if (msg.obj != null && (Boolean) msg.obj) {
				PromptManager.closeAllProgressDialog();
			}
			break;

		default:
			break;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		items = null;
		entrys = null;
		super.onDestroy();
	}
}
