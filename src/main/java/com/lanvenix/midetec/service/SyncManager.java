/*
 * Drives data sync for several local tables through a two-phase message loop on one
 * SyncServiceHandler. startSync checks connectivity, then posts a message whose arg1 is
 * SYNC_GET_PARAMS. The listener answers it with the request phase, syncData or syncUpdateBook,
 * which passes the same handler and the table flag to HttpManager.requestAction. Any later message
 * with a different arg1 is treated as the server reply and routed by msg.what to syncBack or
 * syncUpdateBookBack. Those methods merge the returned rows into the local store, delete removed
 * ids, store the returned "ut" as the new sync time and broadcast the status.
 */
package com.lanvenix.midetec.service;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lanvenix.midetec.HzPlatform;
import com.lanvenix.midetec.database.domain.base.SyncBase;
import com.lanvenix.midetec.domain.BookChapter;
import com.lanvenix.midetec.domain.Bookmark;
import com.lanvenix.midetec.domain.Contacts;
import com.lanvenix.midetec.domain.DynamicMessage;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.domain.SyncUpdateBook;
import com.lanvenix.midetec.engine.IEntryEngine;
import com.lanvenix.midetec.engine.ISyncTimeEngine;
import com.lanvenix.midetec.engine.base.IBaseEngine;
import com.lanvenix.midetec.listener.SyncHandleListener;
import com.lanvenix.midetec.network.HttpManager;
import com.lanvenix.midetec.network.NetWorkConfig;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.preference.BundleParamName;
import com.lanvenix.midetec.receiver.ReceiverAction;
import com.lanvenix.midetec.util.JsonUtils;
import com.lanvenix.midetec.util.Logger;
import com.lanvenix.midetec.util.SyncDataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncManager {
	/**
	 * Status codes carried in the SYNC_STATUS extra of the broadcast sent by sendSyncBroadCast.
	 */
	public static final int SYNC_STAUS_START = 10;
	public static final int SYNC_STATUS_COMPLETE_HAS_RESULT = 20;
	public static final int SYNC_STATUS_COMPLETE_NO_RESULT = 30;
	public static final int SYNC_STATUS_ERROR = 40;
	public static final int SYNC_NO_NETWORK = 50;
	/**
	 * Table flags serve as Message.what in both phases and as the SYNC_TABLE extra;
	 * SYNC_UPDATE_BOOK goes through its own request and reply methods instead of the generic pair.
	 */
	public static final int SYNC_ENTRY = 1;
	public static final int SYNC_CONTACT = 2;
	public static final int SYNC_ACTIVITY = 3;
	public static final int SYNC_CATALOG = 4;
	public static final int SYNC_UPDATE_BOOK = 5;
	public static final int SYNC_BOOKMARK = 6;
	
	private Context context;
	private IBaseEngine baseEngine;
	private SyncServiceHandler handler;
	private static SyncManager manager = null;

	/**
	 * Marks a message in Message.arg1 as the request phase; a reply whose arg1 equalled this value
	 * would be handled as a new request instead of being parsed.
	 */
	private static final int SYNC_GET_PARAMS = 147;

	public SyncManager(Context context, IBaseEngine baseEngine, SyncServiceHandler handler) {
		this.context = context;
		this.baseEngine = baseEngine;
		this.handler = handler;
		// The listener must be registered before startSync posts anything, so it is installed
		// during construction.
		setHandleMessage();
	}

	/**
	 * Both switches use the same table flags; an unknown flag, including 0 from an intent without
	 * the extra, falls to default and is ignored in either phase.
	 */
	private void setHandleMessage() {
		handler.setSyncHandleListener(new SyncHandleListener(){

			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == SYNC_GET_PARAMS) {
					switch (msg.what) {
					case SyncManager.SYNC_ENTRY:
						syncData(Entry.class, SyncManager.SYNC_ENTRY);
						break;
					case SyncManager.SYNC_CONTACT:
						syncData(Contacts.class, SyncManager.SYNC_CONTACT);
						break;
					case SyncManager.SYNC_ACTIVITY:
						syncData(DynamicMessage.class, SyncManager.SYNC_ACTIVITY);
						break;
					case SyncManager.SYNC_CATALOG:
						syncData(BookChapter.class, SyncManager.SYNC_CATALOG);
						break;
					case SyncManager.SYNC_UPDATE_BOOK:
						syncUpdateBook(SyncManager.SYNC_UPDATE_BOOK);
						break;
					case SyncManager.SYNC_BOOKMARK:
						syncData(Bookmark.class, SyncManager.SYNC_BOOKMARK);
						break;
					default:
						break;
					}
				} else {
					switch (msg.what) {
					case SyncManager.SYNC_ENTRY:
						syncBack(msg, Entry.class);
						break;
					case SyncManager.SYNC_CONTACT:
						syncBack(msg, Contacts.class);
						break;
					case SyncManager.SYNC_ACTIVITY:
						syncBack(msg, DynamicMessage.class);
						break;
					case SyncManager.SYNC_CATALOG:
						syncBack(msg, BookChapter.class);
						break;
					case SyncManager.SYNC_UPDATE_BOOK:
						syncUpdateBookBack(msg);
						break;
					case SyncManager.SYNC_BOOKMARK:
						syncBack(msg, Bookmark.class);
						break;
					default:
						break;
					}
				}
			
			}
	    });
	}

	/**
	 * 开始同步数据
	 * 
	 * @param whichTable
	 *            传入的表名
	 */
	public void startSync(int whichTable) {
		// With no network nothing is posted, and receivers get SYNC_NO_NETWORK for the requested
		// table straight away.
		if (!NetWorkManager.checkNetWork(context)) {
			sendSyncBroadCast(whichTable, SYNC_NO_NETWORK);
		} else {
			// The request is posted rather than run directly, so syncData executes on the
			// handler's looper thread, which SyncService creates as a background HandlerThread.
			Message msg = handler.obtainMessage();
			msg.arg1 = SYNC_GET_PARAMS;
			msg.what = whichTable;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 书籍更新同步
	 * 
	 * @param handlerTag
	 * @return void
	 */
	public void syncUpdateBook(int handlerTag) {
		long lastTime;
		// The last stored book-update time is sent as the "ut" query parameter.
		lastTime = HzPlatform.getBeanFactory().getBean(ISyncTimeEngine.class).getSyncUpdateBookTime();
		Logger.i("betterSyncParams", "Book："+lastTime);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("ut", String.valueOf(lastTime));
		
		HttpManager.requestAction(context, NetWorkConfig.BOOK_SYNC, params, HttpRequest.HttpMethod.GET, handler, handlerTag);
	}
	
	/**
	 * 同步书籍更新的回调
	 * 
	 * @param msg
	 * @return void
	 */
	public void syncUpdateBookBack(Message msg) {
		// String.valueOf turns a null obj into the text "null", which is not empty, so the
		// isSuccess check makes the decision.
		String result = String.valueOf(msg.obj);
		Logger.i("betterSyncResult", "Book"+result);
		if(!TextUtils.isEmpty(result) && JsonUtils.isSuccess(result)) {
			List<SyncUpdateBook> data = JsonUtils.getKeyList(result,"data", SyncUpdateBook.class);
			String ut = JsonUtils.getKeyValue(result,"ut");
			
			List<Entry> updateBookList = new ArrayList<Entry>();
			// When data is missing or empty, no download happens and the stored update time is
			// left as it was.
			if(data != null && data.size() >0) {
				List<String> bidList = new ArrayList<String>();
				// Indexed by bid so each local Entry can find its server record; if a bid repeats,
				// the last record wins.
				Map<String, SyncUpdateBook> dataMap = new HashMap<String, SyncUpdateBook>();
				for(SyncUpdateBook syncBook : data) {
					bidList.add(syncBook.getBid());
					dataMap.put(syncBook.getBid(), syncBook);
				}
				
				List<Entry> entrys = HzPlatform.getBeanFactory().getBean(IEntryEngine.class).getEntrysByBids(bidList);
				if(entrys != null && entrys.size()>0) {
					for(Entry e : entrys) {
						SyncUpdateBook tempSync = dataMap.get(e.getBid());
						// Only entries whose local book time is older are re-downloaded. For
						// example, local but 100 with server ut 150 sets but to 150 and queues the
						// entry, while server ut 100 skips it.
						if(e.getBut() < tempSync.getUt()) {
							e.setBut(tempSync.getUt());
							updateBookList.add(e);
						}
					}
					
					SyncDataUtils.downLoadBook(context,updateBookList);
				}
				// The time advances whenever data was non-empty, even when no local entry matched
				// a bid.
				HzPlatform.getBeanFactory().getBean(ISyncTimeEngine.class).updateSyncUpdateBookTime(Long.valueOf(ut));
			}
		}
	}
	
	/**
	 * 抽象的同步，用于同步联系人，动态，书籍列表,书籍章节
	 * 
	 * @param table 要同步的数据的table类
	 * @param handlerTag 该同步对应的handler标志
	 * @return void
	 */
	public <M extends SyncBase> void syncData(Class<M> table, int handlerTag) {
		// A null params map means there is nothing to request, so no request is sent and no START
		// broadcast goes out.
		Map<String, String> params = baseEngine.getSyncParams(table);
		if (params != null) {
			Logger.i("betterSyncParams", table.getSimpleName()
					+ params.toString());
			
			HttpManager.requestAction(context, NetWorkConfig.SYNC_DATE, params,
					HttpRequest.HttpMethod.POST, handler, handlerTag);
			// 正在同步之中，发送状态改变的广播
			sendSyncBroadCast(handlerTag, SYNC_STAUS_START);
		}
	}

	/**
	 * 发送广播，通知同步情况
	 * 
	 * @param tableFlag
	 *            哪张表同步，1代表 ENTRY, 2 代表CONTACT,3代表ACTIVITY,4表CATALOG
	 * @param syncFlag
	 *            同步成功还是失败,10代表开始同步，20代表同步成功并且有结果，30代表同步成功并且没有结果，40代表同步失败
	 * @return void
	 */
	public void sendSyncBroadCast(int tableFlag, int syncFlag) {
		// Receivers filter on action "com.midetec.sync" and read the extras "sync_table" and
		// "sync_status".
		Intent intent = new Intent();
		intent.setAction(ReceiverAction.SYNC_ACTION);
		intent.putExtra(BundleParamName.SYNC_TABLE, tableFlag);
		intent.putExtra(BundleParamName.SYNC_STATUS, syncFlag);
		context.sendBroadcast(intent);
	}

	/**
	 * 抽象的同步回调处理方法
	 * 
	 * @param msg
	 *            从服务器中返回的数据
	 * @param clazz
	 *            泛型class
	 * @return void
	 */
	public <M extends SyncBase> void syncBack(Message msg, Class<M> clazz) {
		
		String result = String.valueOf(msg.obj);
		
		Logger.i("betterSyncResult", clazz.getSimpleName() + result);
		// msg.what still holds the table flag used when the request was made, so it becomes the
		// broadcast's table.
		int tableFlag = msg.what;
		
		// An empty body ends the sync as no result; a non-empty body that isn't a success sends no
		// broadcast.
		if (TextUtils.isEmpty(result)) {
			sendSyncBroadCast(tableFlag, SYNC_STATUS_COMPLETE_NO_RESULT);
		} else if (JsonUtils.isSuccess(result)) {
			
			List<M> dirtys = JsonUtils.getKeyList(result, "dirty", clazz);
			List<String> deleteIDs = JsonUtils.getKeyList(result, "deleted",
					String.class);
			String ut = JsonUtils.getKeyValue(result, "ut");
			
			// 待添加列表
			List<M> addList = new ArrayList<M>();
			// 待更新列表
			List<M> needUpdateList = new ArrayList<M>();
			// 不更新数据，只更新UT
			List<M> needUpdateUtList = new ArrayList<M>();
			// 保存需要操作的id的ut
			Map<String, M> localUpdateMap = new HashMap<String, M>();
			if (dirtys != null && dirtys.size()>0) {
				// Fetches the local rows that correspond to the server rows; the map built next
				// gives lookup by id.
				List<M> localUpdateList = getLocalUpdateList(dirtys, clazz);
				for (M e : localUpdateList) {
					localUpdateMap.put(e.getId(), e);
				}
				// 遍历服务器返回的数据 ，进行不同的分组
				// 第一组 添加列表（服务器返回的id在本数据中没有）
				// 第二组 更新列表： 本地data数据与服务器同id数据比较，服务器ut比本地的数据ut大
				// 第三组 本地data数据与服务器同id数据比较，服务器ut不大于本地的数据ut，只更新UT
				for (M e : dirtys) {
					// Membership uses the list's equals, while the lookup below uses getId, so a
					// row that passes contains but has no map entry lands in no list.
					if (!localUpdateList.contains(e)) {
						addList.add(e);
					} else {
						SyncBase localE = localUpdateMap.get(e.getId());
						if (localE != null) {
							// Worked case: with local ut 200 and server ut 300, the server row
							// replaces the local one with dirty 0; with server ut of 200 or less,
							// updateUT rewrites only ut and dirty.
							if (localE.getUt() < e.getUt()) {
								// The local id is copied onto the server row so the update targets
								// the existing record.
								e.setId(localE.getId());
								e.setDirty(0);
								needUpdateList.add(e);
							} else {
								needUpdateUtList.add(e);
							}
						}
					}
				}
				// 添加
				addList(addList);
				// 更新
				updateList(needUpdateList);
				// 只更新UT
				updateUT(needUpdateUtList, clazz);
				// 分组完毕
			}
			// Deletion runs even when dirty was empty, so locally deleted rows are purged on every
			// successful reply.
			deleteLocal(deleteIDs, clazz);
			// 更新同步时间并发送广播通知界面
			uiRefresh(dirtys, deleteIDs, ut, clazz, tableFlag);
		}
	}

	/**
	 * Loads each row by id and saves it back with the server ut and dirty cleared, keeping its
	 * other stored fields.
	 */
	private <M extends SyncBase> void updateUT(List<M> needUpdateUtList,Class<M> clazz) {
		for (M e : needUpdateUtList) {
			M m = baseEngine.get(clazz, e.getId());
			m.setUt(e.getUt());
			m.setDirty(0);
			baseEngine.save(m);
		}
	}

	private <M extends SyncBase> void updateList(List<M> list) {
		if (list != null && list.size() > 0) {
			baseEngine.updateList(list);
		}
	}

	private <M extends SyncBase> List<M> getLocalUpdateList(List<M> dirtys,
			Class<M> clazz) {
		// A null result is replaced by an empty list so the contains checks in syncBack still
		// work.
		List<M> localUpdateList = baseEngine.getLocalUpdateList(dirtys, clazz);
		if (localUpdateList == null) {
			localUpdateList = Collections.emptyList();
		}
		return localUpdateList;
	}

	private <M extends SyncBase> void addList(List<M> list) {
		if (list != null && list.size()>0 ) {
			baseEngine.saveList(list);
		} 
	}

	/**
	 * Merges the ids the engine reports as deleted locally with the server's deleted ids, then
	 * removes all of them in one call, even when the list is empty.
	 */
	private <M extends SyncBase> void deleteLocal(List<String> deleteIDs,Class<M> clazz) {
		List<String> localDelIds = baseEngine.getDeletedIds(clazz);
		if (localDelIds == null) {
			localDelIds = new ArrayList<String>();
		}
		if (deleteIDs != null && deleteIDs.size() > 0) {
			localDelIds.addAll(deleteIDs);
		}
		baseEngine.deletePhysicsList(clazz, localDelIds);
	}

	private <M extends SyncBase> void uiRefresh(List<M> dirtys, List<String> deleteIDs, String ut,
			Class<M> clazz,int tableFlag) {
		// The sync time is stored only when something changed, so an empty reply keeps the old
		// time and the next request sends the same value again.
		if ((dirtys != null && dirtys.size() > 0)
				|| (deleteIDs != null && deleteIDs.size() > 0)) {
			HzPlatform.getBeanFactory().getBean(ISyncTimeEngine.class).updateSyncTime(clazz, Long.valueOf(ut));
			sendSyncBroadCast(tableFlag, SYNC_STATUS_COMPLETE_HAS_RESULT);
		} else {
			sendSyncBroadCast(tableFlag, SYNC_STATUS_COMPLETE_NO_RESULT);
		}
	}
	
}
