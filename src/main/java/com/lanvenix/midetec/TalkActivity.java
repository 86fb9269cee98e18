/*
 * Shows a one-to-one chat with a contact, or a single read-only system message when the intent
 * carries one. initData connects the shared WebSocket and starts a background read of one page of
 * cached messages. That thread stores the page in letterMessages and posts QUERY_TALK_FINISH, and
 * handleMessage then builds the list and, on the first load only, asks the server for history.
 * Server history not already in that page is written to the cache, and the list is rebuilt from
 * offset 0. Socket messages for this contact are cached and appended at the bottom on the UI
 * thread. Scrolling to a load-more row at the top reads the next older page.
 */
package com.lanvenix.midetec;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.midetec.annotation.ID;
import com.lanvenix.midetec.annotation.NavigationBar;
import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.domain.Contacts;
import com.lanvenix.midetec.domain.DynamicMessage;
import com.lanvenix.midetec.domain.PMessage;
import com.lanvenix.midetec.engine.IPMessageEngine;
import com.lanvenix.midetec.listitem.ListViewItem;
import com.lanvenix.midetec.listitem.adapter.TalkAdapter;
import com.lanvenix.midetec.listitem.impl.LeftTalkItem;
import com.lanvenix.midetec.listitem.impl.MessageLoadItem;
import com.lanvenix.midetec.listitem.impl.RightTalkItem;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.network.websocket.WebSocket;
import com.lanvenix.midetec.preference.MessageType;
import com.lanvenix.midetec.ui.MyListView;
import com.lanvenix.midetec.util.DateUtils;
import com.lanvenix.midetec.util.JsonUtils;
import com.lanvenix.midetec.util.Logger;
import com.lanvenix.midetec.util.ToastUtils;
import com.lanvenix.midetec.preference.BundleParamName;
import com.lanvenix.midetec.network.NetWorkConfig;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.geometerplus.android.fbreader.Apps;

@NavigationBar()
public class TalkActivity extends BaseActivity implements Handler.Callback {

	/**
	 * 私聊历史消息分页查询的起始位置
	 */
	private int currentIndex = 0;

	/**
	 * What-code under which the server history response reaches handleMessage and is passed to
	 * messageBack.
	 */
	private final static int REQUEST_TALK_MESSAGE = 2;
	/**
	 * Minimum duration in ms of one cache page read. getLetterCache sleeps for the remainder,
	 * measured in thread CPU time, so a read costing 120 ms sleeps a further 380 ms.
	 */
	private final static int QUERY_PAGE_SLEEP_TIME = 500;

	private View container;
	private TextView send;
	private EditText editor;
	private Contacts contact;
	private DynamicMessage message;
	/**
	 * Rows in display order, newest last. Older pages are inserted at the front, and a
	 * MessageLoadItem at index 0 marks that another page may exist.
	 */
	private LinkedList<ListViewItem> listItems;
	private MyListView listView;
	private TalkAdapter adapter;
	private IPMessageEngine messageEngine;

	// 从缓存中取出的私聊消息
	private List<PMessage> letterMessages;

	/**
	 * Reassigned by every matching socket message, so the callback copies it into a final local
	 * before posting it to the UI thread.
	 */
	private ListViewItem talkItem = null;
	private final static int QUERY_TALK_FINISH = 1;
	private TextView date;

	@ID(click = true, resId = R.id.navigation_back)
	private TextView title = null;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_talk);
		// Runs after the layout is set, since the @ID fields refer to views inside it.
		ViewHelper.init(this);
	}

	@Override
	public void findIDs() {
		container = findViewById(R.id.ll_message_item);
		send = (TextView) findViewById(R.id.tv_talk_send);
		editor = (EditText) findViewById(R.id.et_talk_editor);
		listView = (MyListView) findViewById(R.id.lv_talk_item);
		date = (TextView) findViewById(R.id.tv_date);
	}

	@Override
	public void initData() {
		// This activity is the callback, so cache-load and network results posted to this handler
		// arrive in handleMessage on the main thread.
		handler = new Handler(this);
		messageEngine = HzPlatform.getBeanFactory().getBean(
				IPMessageEngine.class);
		contact = (Contacts) getIntent().getSerializableExtra(BundleParamName.TALK_CONTACT);
		message = (DynamicMessage) getIntent().getSerializableExtra(BundleParamName.OPEN_MESSAGE);

		date.setText(DateUtils.getFormatString(System.currentTimeMillis(),
				"MM月dd日 HH:mm"));

		// The socket instance is shared; it is only reconnected here if it is not already
		// connected.
		if (socket == null) {
			socket = WebSocket.getInstance(getApplicationContext());
		}
		if (socket != null && !socket.isConnect()) {
			socket.initSocket(this);
		}
		// A system message disables input and shows one fixed row; every other case loads the chat
		// with contact.
		if (message != null && message.getType() == MessageType.SYSTEM_MESSAGE) {
			editor.setEnabled(false);
			send.setEnabled(false);
			title.setText(R.string.system_message);
			setMessage();
		} else {
			title.setText(contact.getName());
			getLetterCache(true);
		}

		// Only "pmessage.new" events whose sender or receiver id equals the contact's fid are
		// used. The row side depends on whether the sender is the current user.
		socket.setListener(new WebSocket.MessageListener() {

			@Override
			public void onMessage(String event, String message) {
				if ("pmessage.new".equals(event)) {
					Logger.i(TAG, "接收到私聊消息");
					if (JsonUtils.isSuccess(message)) {
						PMessage letterMessage = JsonUtils.getObject(message,
								PMessage.class);
						// 只接收与该好友的信息
						if (letterMessage.getSid().equals(contact.getFid())
								|| letterMessage.getRid().equals(
										contact.getFid())) {
							// 根据发消息者的id判断左右
							if (!letterMessage.getSid().equals(
									HzPlatform.currentUserID)) {
								talkItem = new LeftTalkItem(letterMessage);
							} else {
								talkItem = new RightTalkItem(letterMessage);
							}
							// The list the adapter shows is changed on the UI thread only.
							final ListViewItem item = talkItem;
							// The message is saved through the engine before the row is posted, so
							// a later cache reload also contains it.
							messageEngine.addMessage(letterMessage);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									listItems.addLast(item);
									isEmptyInfo();
									if (adapter != null) {
										adapter.notifyDataSetChanged();
										// Jumps to the last row so the new message is visible.
										listView.setSelection(listView.getCount() - 1);
									}
								}
							});
						}
					} else {
						Logger.i(TAG, "消息接收失败!");
					}
				}
			}
		});
	}

	private void setMessage() {
		if (listItems == null) {
			listItems = new LinkedList<ListViewItem>();
		}
		// Only SYSTEM_MESSAGE adds a row, built from the intro text, -1 and the message's ct
		// value; any other type leaves the list as it was.
		switch (message.getType()) {
		// 系统消息
		case MessageType.SYSTEM_MESSAGE:
			listItems.add(new LeftTalkItem(new PMessage(
					getString(R.string.system_message), message.getIntro(), -1,
					message.getCt())));
			break;
		}
		// The adapter is created once and bound to listItems; later calls only refresh it.
		if (adapter == null) {
			adapter = new TalkAdapter(this, listItems, bitmapUtils);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 从缓存数据库获取聊天信息
	 * 
	 * @param isFirst
	 *            是否是首次加载 (因为要让联网获取数据和缓存数据同时进行，联网获取数据是在handler中回调的，此方法主要是增加一个加载数据完成的参数，以供handler知道是否进行联网获取数据)
	 * 
	 */
	private void getLetterCache(final boolean isFirst) {
		// Reads one page of cached messages for the contact at offset currentIndex on a worker
		// thread, and writes the result into the letterMessages field that handleMessage reads.
		new Thread(new Runnable() {

			@Override
			public void run() {
				long start = SystemClock.currentThreadTimeMillis();
				letterMessages = messageEngine.getMessageList(
						contact.getFid(), currentIndex, PAGE_SIZE);
				long end = SystemClock.currentThreadTimeMillis();
				long usedTime = end - start;
				if (usedTime < QUERY_PAGE_SLEEP_TIME) {
					SystemClock.sleep(QUERY_PAGE_SLEEP_TIME - usedTime);
				}
				// Passes isFirst, which handleMessage reads back from msg.obj to decide whether to
				// also fetch from the server.
				sendMessage(QUERY_TALK_FINISH, isFirst);
			}
		}).start();
	}

	/**
	 * 私聊历史消息从服务器拿
	 */
	private void getMessageFromServer() {
		// 私聊历史记录
		params = new HashMap<String, String>();
		// History request with the contact fid, start index START_INDEX and a fixed page size of
		// 19; the response comes back as REQUEST_TALK_MESSAGE.
		params.put("fid", contact.getFid());
		params.put("si", String.valueOf(START_INDEX));
		params.put("ps", String.valueOf(19));
		new NetWorkManager(Apps.getAppContext(), NetWorkConfig.GET_PMESSAGE_HISTORY,
				handler, REQUEST_TALK_MESSAGE, params, false).execute();
	}

	/**
	 * 设置聊天界面
	 * 
	 * @param letterMessages
	 */
	protected void setListViewData(List<PMessage> letterMessages) {

		// A leading load-more row is dropped before older messages are prepended; it is added back
		// below only if this page is full.
		if (listItems == null) {
			listItems = new LinkedList<ListViewItem>();
		} else {
			if (listItems.size() > 0) {
				if (listItems.getFirst() instanceof MessageLoadItem) {
					listItems.removeFirst();
				}
			}
		}

		if (adapter == null) {
			adapter = new TalkAdapter(this, listItems, bitmapUtils);
			listView.setAdapter(adapter);
		}
		if (letterMessages != null && letterMessages.size() > 0) {
			// Each message is added at the front, so iteration order is reversed: a page [a, b, c]
			// ends up as c, b, a before the existing rows.
			for (PMessage message : letterMessages) {
				// 根据发消息者的id判断左右
				if (HzPlatform.currentUserID.equals(message.getSid())) {
					listItems.addFirst(new RightTalkItem(message));
				} else {
					listItems.addFirst(new LeftTalkItem(message));
				}
			}

			// 取出的消息不足一页时不再继续加载
			if (letterMessages.size() >= PAGE_SIZE && listItems.size() >= PAGE_SIZE) {
				// 满一页的话就加个加载更多
				MessageLoadItem messageLoadItem = new MessageLoadItem();
				listItems.addFirst(messageLoadItem);
			}
			adapter.notifyDataSetChanged();

			// 计算插了数据后定位到哪个条目
			int position = letterMessages.size() == PAGE_SIZE ? PAGE_SIZE + 1 : letterMessages
					.size();
			// item条目的高度
			int height = listView.getChildAt(0) == null ? 0 : listView
					.getChildAt(0).getHeight();
			listView.setSelectionFromTop(position, height);
		} else {
			adapter.notifyDataSetChanged();
		}
		isEmptyInfo();
	}

	/**
	 * listView 是否为空
	 */
	private void isEmptyInfo() {
		// The empty-state container is shown only while there are no rows.
		if (listItems == null || listItems.size() == 0) {
			container.setVisibility(View.VISIBLE);
		} else {
			container.setVisibility(View.GONE);
		}
	}

	@Override
	public void setListener() {
		send.setOnClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			/**
			 * 滚动状态改变时调用
			 */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// When scrolling stops with row 0 visible and that row is the load-more item, the
				// offset advances one page and the cache is read with isFirst false, so no server
				// request follows.
				case SCROLL_STATE_IDLE:
					if (listItems != null && listItems.size() > 0) {
						int pos = listView.getFirstVisiblePosition();
						if (pos == 0) {
							ListViewItem item = listItems.get(0);
							if (item instanceof MessageLoadItem) {
								Logger.i(TAG, "拖动到到第一个条目了。加载数据。。。");
								currentIndex += PAGE_SIZE;
								getLetterCache(false);// 分页方式
							}
						}
					}
					break;
				default:
					break;
				}
			}

			/**
			 * 滚动时一直回调
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_talk_send:
			// The send path checks connectivity and reconnects a closed socket, then rejects empty
			// text or text over 1000 characters after trimming. The untrimmed text is sent.
			if (NetWorkManager.checkNetWork(this)) {
				// 当socket已经关闭的时候,重连
				if (!socket.isConnect()) {
					socket.initSocket(this);
				}
				if (TextUtils.isEmpty(editor.getText().toString().trim())) {
					Toast.makeText(this, R.string.no_message,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if(editor.getText().toString().trim().length() > 1000){
					ToastUtils.showToast(R.string.message_to_long);
					return;
				}
				if (socket != null && socket.isConnect()) {
					// The editor is cleared only when the socket is connected. No row is added
					// here; rows appear only through the socket listener.
					socket.sendTalkMessage("pmessage.new", "rid",
							String.valueOf(contact.getFid()), editor.getText()
									.toString());
					editor.setText(null);

				} 
				else{
					
					Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.no_netwrok, Toast.LENGTH_SHORT)
						.show();
			}
			break;
			// Back navigation from the bound title view closes the screen.
			case R.id.navigation_back:
				finish();
				break;

		default:
			break;
		}
	}

	@Override
	public void netWorkChange(int netWorkState) {
		super.netWorkChange(netWorkState);
	}

	@Override
	protected void onDestroy() {
		// Clearing these fields makes later callbacks that check listItems for null skip their
		// work. The shared socket drops this screen's listener, which adds to listItems.
		socket.setListener(null);
		listItems = null;
		letterMessages = null;
		super.onDestroy();

	}

	/*----------------------------------Handler回调方法----------------------------------*/

	@Override
	public boolean handleMessage(Message msg) {
		// QUERY_TALK_FINISH renders letterMessages; only a true flag, set by the first
		// getLetterCache call, triggers the server request, so later page loads stay local.
		switch (msg.what) {
		case QUERY_TALK_FINISH:
			// 设置listview
			setListViewData(letterMessages);
			if (msg.obj != null && (Boolean) msg.obj) {
				getMessageFromServer();
			}
			break;
		case REQUEST_TALK_MESSAGE:
			messageBack(msg);
			break;
		}
		return false;
	}

	/**
	 * A null or empty server result changes nothing. Otherwise messages equal to ones in the last
	 * cached page are removed, the rest are stored, and the list and adapter are reset so the
	 * reload starts from offset 0. The reload uses isFirst false, so it does not trigger another
	 * server request.
	 */
	private void messageBack(Message msg) {
		List<PMessage> disPoseMessageList = disPoseMessageList(msg,
				PMessage.class);
		if (disPoseMessageList != null && disPoseMessageList.size() > 0) {
			if(letterMessages != null){
				disPoseMessageList.removeAll(letterMessages);
			}
			messageEngine.addMessages(disPoseMessageList, application.user, contact);
			// 重新加载
			currentIndex = 0;
			listItems = new LinkedList<ListViewItem>();
			adapter = null;
			
			getLetterCache(false);
		}
	}
	
	/*----------------------------------Handler回调方法----------------------------------*/

}
