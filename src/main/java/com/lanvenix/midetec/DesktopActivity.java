/*
 * Runs the bookshelf screen: a grid listing the entries of currentFolder, and a paged message list
 * that the title bar shows or hides over it. Both lists are cleared and refilled in place from
 * their engines, and then the adapter is notified. Tapping a folder changes currentFolder; tapping
 * a book opens the reader, starts a download, or offers to download or delete it. Results from
 * child screens, sync broadcasts and download notifications either start a server sync or read the
 * engines again for the current folder.
 */
package com.lanvenix.midetec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lanvenix.midetec.domain.Contacts;
import com.lanvenix.midetec.domain.DynamicMessage;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.engine.IContactEngine;
import com.lanvenix.midetec.engine.IDynamicMessageEngine;
import com.lanvenix.midetec.engine.IEntryEngine;
import com.lanvenix.midetec.listener.NotifyListener;
import com.lanvenix.midetec.listitem.ListViewItem;
import com.lanvenix.midetec.listitem.adapter.AddItemAdapter;
import com.lanvenix.midetec.listitem.adapter.BookListAdapter;
import com.lanvenix.midetec.listitem.adapter.MessageAdapter;
import com.lanvenix.midetec.listitem.impl.BookFileItem;
import com.lanvenix.midetec.listitem.impl.BookFolderItem;
import com.lanvenix.midetec.listitem.impl.MessageItem;
import com.lanvenix.midetec.listitem.impl.MessageTalkItem;
import com.lanvenix.midetec.listitem.impl.MessageThreadItem;
import com.lanvenix.midetec.preference.MessageType;
import com.lanvenix.midetec.preference.BundleParamName;
import com.lanvenix.midetec.receiver.ReceiverAction;
import com.lanvenix.midetec.receiver.NotifyReceiver;
import com.lanvenix.midetec.service.DownSerivce;
import com.lanvenix.midetec.service.SyncManager;
import com.lanvenix.midetec.ui.MySwipeListView;
import com.lanvenix.midetec.util.EmptyLayout;
import com.lanvenix.midetec.util.FileUtils;
import com.lanvenix.midetec.util.PromptManager;
import com.lanvenix.midetec.util.SyncDataUtils;
import com.lanvenix.midetec.domain.BookType;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;

/**
 * <p>功能说明：书架（桌面）</p>
 * Shows the books and folders of the current folder; a folder cell opens it and back returns to its
 * parent, or asks to leave at the top. Child screens return 11 to sync; any other return reloads
 * the grid.
 * The bar rl_handler_title shows or hides the message panel over the grid (the synced messages).
 */
public class DesktopActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, NotifyListener {

	/** 子界面返回：刷新书架 */
	public static final int RESULT_REFRESH = 10;
	/** 子界面返回：同步 */
	public static final int RESULT_SYNC = 11;

	/** 书架 */
	private GridView bookRack;
	private BookListAdapter bookListAdapter;
	/**
	 * Handed to bookListAdapter at creation and never replaced; loadEntrys clears and refills it
	 * and then notifies the adapter.
	 */
	private List<ListViewItem> bookItems = new ArrayList<ListViewItem>();
	private IEntryEngine entryEngine;
	/** 当前文件夹，null为根目录 */
	private Entry currentFolder;
	/**
	 * Registered in setListener and unregistered in onDestroy; it calls back into notify(int)
	 * below.
	 */
	private NotifyReceiver notifyReceiver;
	/** 消息面板：同步来的activities，新的在前 */
	private View messagePanel;
	private MySwipeListView messageList;
	private MessageAdapter messageAdapter;
	/**
	 * Its size is the offset of the next page in loadMessages, so clearing it makes the next read
	 * start from the first message.
	 */
	private List<ListViewItem> messageItems = new ArrayList<ListViewItem>();
	private IDynamicMessageEngine messageEngine;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_desktop);
	}

	@Override
	public void findIDs() {
		bookRack = (GridView) findViewById(R.id.gv_desktop_bookrack);
		messagePanel = findViewById(R.id.sl_desktop_message);
		messageList = (MySwipeListView) findViewById(R.id.lv_desktop_message);
	}

	@Override
	public void initData() {
		entryEngine = HzPlatform.getBeanFactory().getBean(IEntryEngine.class);
		bookListAdapter = new BookListAdapter(this, bookItems, bookRack, bitmapUtils);
		bookRack.setAdapter(bookListAdapter);
		// currentFolder is still null here, so the first listing is the root, matching the null
		// passed.
		loadEntrys(entryEngine.getEntrys(null, false));
		messageEngine = HzPlatform.getBeanFactory().getBean(IDynamicMessageEngine.class);
		messageAdapter = new MessageAdapter(this, messageItems, null, messageList);
		messageList.setAdapter(messageAdapter);
		EmptyLayout.setEmptyView(messageList, getString(R.string.desktop_no_message));
		loadMessages(false);
		// A login or a restored session brings the server's shelf, contacts and messages.
		if (getIntent().getBooleanExtra(BundleParamName.AUTO_OPEN, false)) {
			// The socket is set up again only when the intent asks for it and the base class holds
			// one.
			if (getIntent().getBooleanExtra(BundleParamName.RECONNTECT_SOCKET, false) && socket != null) {
				socket.initSocket(this);
			}
			SyncDataUtils.syncEntry(this);
			SyncDataUtils.syncContact(this);
			SyncDataUtils.syncActivity(this);
		}
	}

	@Override
	public void setListener() {
		bookRack.setOnItemClickListener(this);
		bookRack.setOnItemLongClickListener(this);
		findViewById(R.id.iv_navigation_menu).setOnClickListener(this);
		findViewById(R.id.tv_add_book).setOnClickListener(this);
		findViewById(R.id.iv_to_contact).setOnClickListener(this);
		findViewById(R.id.rl_handler_title).setOnClickListener(this);
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openMessage(position);
			}
		});
		messageList.setXListViewListener(new MySwipeListView.IXListViewListener() {
			@Override
			public void onLoadMore() {
				loadMessages(true);
			}
		});
		findViewById(R.id.iv_navigation_left_menu).setOnClickListener(this);
		// SYNC_ACTION broadcasts reach syncReceiver below, which reloads the grid or the messages
		// depending on the table named in the intent.
		registReceiver(syncReceiver, ReceiverAction.SYNC_ACTION);
		notifyReceiver = new NotifyReceiver();
		notifyReceiver.setListener(this);
		registReceiver(notifyReceiver, ReceiverAction.NOTIFY_ACTION);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_navigation_menu:
			showAddMenu();
			break;
		case R.id.tv_add_book:
			// The new book goes into the folder now shown, or the root when currentFolder is null.
			toEntryActivity(AddBookActivity.class, currentFolder);
			break;
		case R.id.iv_navigation_left_menu:
			toActivity(this, UserInfoActivity.class);
			break;
		case R.id.iv_to_contact:
			// Every startActivityForResult here uses request code 0; onActivityResult goes only by
			// the result code.
			startActivityForResult(new Intent(this, ContactActivity.class), 0);
			break;
		case R.id.rl_handler_title:
			showMessagePanel(messagePanel.getVisibility() != View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 添加菜单：新建文件夹、添加本地文件夹；第三项没有功能
	 */
	private void showAddMenu() {
		new AlertDialog.Builder(this).setAdapter(new AddItemAdapter(this), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					toEntryActivity(NewFolderActivity.class, currentFolder);
				} else if (which == 1) {
					toEntryActivity(FileBrowseActivity.class, currentFolder);
				}
			}
		}).show();
	}

	private void toEntryActivity(Class<?> clazz, Entry entry) {
		Intent intent = new Intent(this, clazz);
		// A null entry stands for the root; for this call to compile, Entry must be Serializable
		// or Parcelable.
		intent.putExtra(BundleParamName.OPEN_ENTRY, entry);
		startActivityForResult(intent, 0);
	}

	private void showMessagePanel(boolean show) {
		if (show) {
			// Each time the panel opens, the first page is read again, so messages that arrived
			// while it was hidden appear.
			loadMessages(false);
		}
		messagePanel.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * 消息列表：每页PAGE_SIZE条，more为true时接在已显示的后面
	 */
	private void loadMessages(boolean more) {
		if (!more) {
			messageItems.clear();
		}
		// Paging is by offset: after two full pages, messageItems holds 2 × PAGE_SIZE items and
		// the read starts there.
		List<DynamicMessage> messages = messageEngine.getInformation(messageItems.size(), PAGE_SIZE);
		for (DynamicMessage message : messages) {
			// TALK and AT messages become thread rows, LETTER messages talk rows, and every other
			// type a plain row.
			if (message.getType() == MessageType.TALK || message.getType() == MessageType.AT) {
				messageItems.add(new MessageThreadItem(message));
			} else if (message.getType() == MessageType.LETTER) {
				messageItems.add(new MessageTalkItem(message));
			} else {
				messageItems.add(new MessageItem(message));
			}
		}
		messageList.stopLoadMore();
		// A short page turns load-more off. A full page leaves it on even if nothing follows; the
		// next load then comes back empty and turns it off.
		messageList.setPullLoadEnable(messages.size() == PAGE_SIZE);
		messageAdapter.notifyDataSetChanged();
	}

	/**
	 * 私信打开与该联系人的聊天，系统消息只读打开，系统推荐打开推荐书籍
	 */
	private void openMessage(int position) {
		DynamicMessage message = (DynamicMessage) messageItems.get(position).getValue();
		Intent intent = null;
		switch (message.getType()) {
		case MessageType.LETTER:
			Contacts contact = HzPlatform.getBeanFactory().getBean(IContactEngine.class)
					.getContactsByUidAndFid(HzPlatform.currentUserID, message.getFid());
			// When the sender is not a local contact, nothing happens and the message stays
			// unread.
			if (contact != null) {
				// Marked read in storage first, then in the adapter's view, before the chat opens.
				messageEngine.updateTalkInformation(message, null);
				messageAdapter.setReadMark(position);
				intent = new Intent(this, TalkActivity.class);
				intent.putExtra(BundleParamName.TALK_CONTACT, contact);
				startActivity(intent);
			}
			break;
		case MessageType.SYSTEM_MESSAGE:
			intent = new Intent(this, TalkActivity.class);
			intent.putExtra(BundleParamName.OPEN_MESSAGE, message);
			startActivity(intent);
			break;
		case MessageType.SYSTEM_BOOK_RECOMMEND:
			// Started for a result, so returning from it reloads the grid, or syncs on
			// RESULT_SYNC.
			startActivityForResult(new Intent(this, NewsActivity.class), 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示一个文件夹下的书和文件夹
	 */
	private void loadEntrys(List<Entry> entrys) {
		bookItems.clear();
		if (entrys != null) {
			for (Entry entry : entrys) {
				bookItems.add(entry.getType() == BookType.DIR ? new BookFolderItem(entry) : new BookFileItem(entry));
			}
		}
		bookListAdapter.notifyDataSetChanged();
	}

	private void reload() {
		// false lists the folder's own children; the back key passes true to list its parent's
		// children instead.
		loadEntrys(entryEngine.getEntrys(currentFolder, false));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Entry entry = (Entry) bookItems.get(position).getValue();
		if (entry.getType() == BookType.DIR) {
			// Entering a folder only changes currentFolder and the grid; the back key walks back
			// up.
			currentFolder = entry;
			reload();
		} else if (entry.getDownloaded() == 1 && FileUtils.isFileExist(entry.getPath())) {
			// The last-read time is updated before the reader opens with this entry.
			entryEngine.updateBookLrtTime(entry);
			Intent intent = new Intent(this, FBReader.class);
			intent.putExtra(BundleParamName.OPEN_BOOK, entry);
			startActivity(intent);
		} else if (entry.getDownloaded() == 1) {
			// Marked downloaded but its file is not on the device (a failed download, a moved file).
			PromptManager.showBookDeleteOrDownDialog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downBook(entry);
				}
			}, deleteListener(entry));
		} else {
			downBook(entry);
		}
	}

	/**
	 * Passed as the second listener to both book dialogs; it deletes the entry through the engine,
	 * then lists the current folder again.
	 */
	private DialogInterface.OnClickListener deleteListener(final Entry entry) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				entryEngine.deleteBook(entry);
				reload();
			}
		};
	}

	/**
	 * 下载未下载的书；只允许Wi-Fi下载且没有Wi-Fi时先询问
	 */
	private void downBook(final Entry entry) {
		if (HzPlatform.allowDownload()) {
			startDownService(entry);
		} else {
			// Runs when downloads are not allowed now; the first listener downloads anyway, the
			// second deletes the book.
			PromptManager.showBookDownDialog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startDownService(entry);
				}
			}, deleteListener(entry));
		}
	}

	private void startDownService(Entry entry) {
		Intent intent = new Intent(this, DownSerivce.class);
		intent.putExtra(BundleParamName.DOWN_BOOK, entry);
		// As the last book of a batch, its start is announced so the cell shows the progress.
		intent.putExtra(BundleParamName.LAST_SYNC_BOOK, true);
		// Each tap starts the service with a single book.
		startService(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Entry entry = (Entry) bookItems.get(position).getValue();
		if (entry.getType() == BookType.DIR) {
			toEntryActivity(FolderActivity.class, entry);
		} else {
			// Books are also set as the platform's current entry before their settings screen
			// opens; folders are not.
			HzPlatform.setCurrentEntry(entry);
			toEntryActivity(BookSetActivity.class, entry);
		}
		// Returning true consumes the long click, so onItemClick does not also fire for it.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_SYNC starts a sync; any other code, including a cancelled return by back,
		// reloads the current folder.
		if (resultCode == RESULT_SYNC) {
			SyncDataUtils.syncEntry(this);
			SyncDataUtils.syncActivity(this);
		} else {
			// RESULT_REFRESH, and FileBrowseActivity, which returns no result after an import.
			reload();
		}
	}

	@Override
	public void syncReceiver(Context context, Intent intent) {
		// A missing SYNC_TABLE reads as 0, and any table other than entries or activities is
		// ignored.
		if (intent.getIntExtra(BundleParamName.SYNC_TABLE, 0) == SyncManager.SYNC_ENTRY) {
			reload();
		} else if (intent.getIntExtra(BundleParamName.SYNC_TABLE, 0) == SyncManager.SYNC_ACTIVITY) {
			loadMessages(false);
		}
	}

	@Override
	public void notify(int type) {
		// Only download notifications are handled; they reload so the book's cell shows its new
		// state.
		if (type == NotifyReceiver.NOFITY_DOWN) {
			reload();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back steps through one level at a time: it closes the panel first, then leaves a
			// folder, and only at the root asks to exit.
			if (messagePanel.getVisibility() == View.VISIBLE) {
				showMessagePanel(false);
			} else if (currentFolder != null) {
				// Lists the parent's entries, then makes the parent (null at the top) current.
				loadEntrys(entryEngine.getEntrys(currentFolder, true));
				String pid = currentFolder.getPid();
				currentFolder = pid == null || pid.length() == 0 ? null : entryEngine.get(Entry.class, pid);
			} else {
				PromptManager.showExitSystem(this, this);
			}
			// Back is always consumed here, so leaving the screen goes through the exit dialog
			// instead of the default handler.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Both receivers are unregistered before the base class tears down.
		unregistReceiver(syncReceiver);
		unregistReceiver(notifyReceiver);
		super.onDestroy();
	}
}
