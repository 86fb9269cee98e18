/*
 * Gives engines a data-access layer over an IBaseService: most methods pass straight through, and
 * the rest build the sync exchange for SyncBase tables. Outgoing sync starts at getSyncParams. It
 * reads the current user's SyncTime row for the table, then collects rows with dirty=1 and the ids
 * of rows with deleted=1 whose ut is newer than that time. Incoming rows go through updateList.
 * getLocalUpdateList loads the local copies of a batch of dirty rows, in chunks of 100 ids once
 * the batch has 100 or more. Table names come from HzPlatform.getTableName lowercased, and user
 * scoping from HzPlatform.currentUserID at call time.
 */
package com.lanvenix.midetec.engine.base;

import android.database.Cursor;

import com.lanvenix.midetec.HzPlatform;
import com.lanvenix.midetec.database.base.IBaseService;
import com.lanvenix.midetec.database.domain.base.SyncBase;
import com.lanvenix.midetec.database.querybuilder.IExecuteCallback;
import com.lanvenix.midetec.database.querybuilder.Page;
import com.lanvenix.midetec.database.querybuilder.QueryBuilder;
import com.lanvenix.midetec.database.querybuilder.SqlQueryBuilder;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.domain.SyncTime;
import com.lanvenix.midetec.util.JsonUtils;
import com.lanvenix.midetec.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BaseEngineImpl implements IBaseEngine {

	private static final String TAG = "BaseEngineImpl";

	protected IBaseService baseService;

	public BaseEngineImpl(IBaseService baseService) {
		this.baseService = baseService;
	}

	@Override
	public <M extends SyncBase> void save(M m) {
		baseService.save(m);
	}

	@Override
	public <M extends SyncBase> void saveList(List<M> list) {
		baseService.saveList(list);
	}

	@Override
	public <M extends SyncBase> void delete(Class<M> clazz, String id) {
		baseService.delete(clazz, id);
	}

	@Override
	public <M extends SyncBase> void deletePhysics(Class<M> clazz, String id) {
		baseService.deletePhysics(clazz, id);
	}

	// 删除：只需要传入删除对象的list给该方法即可
	public <M extends SyncBase> void deletePhysicsList(Class<M> clazz,
			List<String> deleteIDs) {
		baseService.deletePhysicsList(clazz, deleteIDs);
	}

	@Override
	public <M> M get(Class<M> clazz, String id) {
		return baseService.get(clazz, id);
	}

	@Override
	public <M> List<M> findAll(Class<M> clazz) {
		return baseService.findAll(clazz);
	}

	@Override
	public <M> int count(Class<M> clazz, QueryBuilder queryBuilder) {
		return baseService.count(clazz, queryBuilder);
	}

	@Override
	public <M> List<M> findList(Class<M> clazz, QueryBuilder queryBuilder) {
		return baseService.findList(clazz, queryBuilder);
	}

	@Override
	public <M> List<M> findList(Class<M> clazz, String sql, String[] params,
			IExecuteCallback callback) {
		return baseService.findList(clazz, sql, params, callback);
	}

	@Override
	public <M> List<M> findList(Class<M> clazz, SqlQueryBuilder sqb,
			IExecuteCallback callback) {
		return baseService.findList(clazz, sqb, callback);
	}

	@Override
	public <M> M findOne(Class<M> clazz, QueryBuilder queryBuilder) {
		return baseService.findOne(clazz, queryBuilder);
	}

	@Override
	public <M> M findOne(Class<M> clazz, String sql, String[] params,
			IExecuteCallback callback) {
		return baseService.findOne(clazz, sql, params, callback);
	}

	@Override
	public <M> M findOne(Class<M> clazz, SqlQueryBuilder sqb,
			IExecuteCallback callback) {
		return baseService.findOne(clazz, sqb, callback);
	}

	@Override
	public <T> List<T> findList(Class<T> type, QueryBuilder qb,
			int beginIndex, int limit) {
		return baseService.findList(type, qb, beginIndex, limit);
	}

	@Override
	public <M> Page<M> findPage(Class<M> type, QueryBuilder queryBuilder,
								int start, int limit) {
		return baseService.findPage(type, queryBuilder, start, limit);
	}

	/**
	 * Returns null when this table has no SyncTime row of the current user, so callers must treat
	 * null as "never synced" rather than "nothing to send".
	 */
	public <M extends SyncBase> Map<String, String> getSyncParams(Class<M> table) {
		String tableName = HzPlatform.getTableName(table).toLowerCase();
		Logger.i(TAG, "tableName=" + tableName);

		// The dirty rows below and the ids from getDeletedIds both need ut greater than this row's
		// time, and getDeletedIds fetches the row again on its own.
		SyncTime syncTime = getLastSyncTime(table);

		Map<String, String> map = null;
		if (syncTime != null) {
			QueryBuilder qb2 = QueryBuilder.newInstance();
			qb2.eq("dirty", 1);
			qb2.gt("ut", syncTime.getSyncTimeMillis());
			List<M> dirtyData = baseService.findList(table, qb2);

			map = new HashMap<String, String>();
			map.put("table", tableName);
			map.put("ut", String.valueOf(syncTime.getSyncTimeMillis()));

			List<String> data = new ArrayList<String>();
			// A null dirty result is sent as an empty array, and getJsonDeleteId turns a null or
			// empty id list into [] as well.
			data.add("\"dirty\":".concat(dirtyData != null ? JsonUtils
					.getFieldString2(dirtyData) : "[]"));
			data.add("\"deleted\":".concat(getJsonDeleteId(getDeletedIds(table))));
			map.put("data",
					JsonUtils.getJsonString(data.toArray(new String[data.size()])));
		}
		return map;
	}

	/**
	 * Builds a JSON array of quoted ids by giving each id a trailing comma and cutting the last
	 * comma after the loop, so ids a and b become ["a","b"]; null or empty input gives [].
	 */
	private String getJsonDeleteId(List<String> ids) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		if (ids != null && ids.size() > 0) {
			for (String data : ids) {
				sb.append("\"").append(data).append("\"").append(",");
			}
			if (sb.length() > 1) {
				sb.deleteCharAt(sb.length() - 1);
			}
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Returns the ids of the current user's rows with deleted=1 and ut after the last sync time,
	 * read from column 0 of each result row. Returns null rather than an empty list when the user
	 * has no SyncTime row for the table.
	 */
	public <M extends SyncBase> List<String> getDeletedIds(final Class<M> table) {
		List<String> result = null;
		String tableName = HzPlatform.getTableName(table).toLowerCase();
		SyncTime lastSyncTime = getLastSyncTime(table);
		if (lastSyncTime != null) {
			result = baseService.findList(
							String.class,
							"select id from " + tableName
									+ " where uid=? and deleted=? and ut > ?",
							new String[] {
									HzPlatform.currentUserID, "1",
									lastSyncTime.getSyncTimeMillis() + "" },
							new IExecuteCallback() {
								@Override
								public String execute(Cursor cursor) {
									return cursor.getString(0);
								}
							});
			Logger.i("database", "currentUserId: " + tableName + " "
					+ HzPlatform.currentUserID);
		}
		return result;
	}

	private <M extends SyncBase> SyncTime getLastSyncTime(Class<M> table) {
		QueryBuilder qb1 = QueryBuilder.newInstance();
		qb1.eq("tableName", HzPlatform.getTableName(table).toLowerCase());
		qb1.eq("uid", HzPlatform.currentUserID);
		SyncTime syncTime = baseService.findOne(SyncTime.class, qb1);
		return syncTime;
	}

	@Override
	public <M extends SyncBase> void updateList(List<M> list) {
		if (list != null && list.size() > 0) {
			// Only the first element's type is checked, and when it is an Entry every element is
			// cast to Entry in the loop.
			if (list.get(0) instanceof Entry) {
				for (M m : list) {
					// A server row with no local row yet is saved as it came.
					Entry old = baseService.get(Entry.class, m.getId());
					// When a local row exists, its uploaded, downloaded, but and path values are
					// copied onto the incoming object, so saving the server copy keeps them.
					if (old != null) {
						((Entry) m).setUploaded(old.getUploaded());
						((Entry) m).setDownloaded(old.getDownloaded());
						((Entry) m).setBut(old.getBut());
						((Entry) m).setPath(old.getPath());
					}
					// Entries are saved one at a time because each needs its own merge, while
					// other types go through a single saveList call.
					baseService.save(m);
				}
			} else {
				baseService.saveList(list);
			}
		}
	}

	@Override
	public <M extends SyncBase> List<M> getLocalUpdateList(List<M> dirtys,
			final Class<M> clazz) {
		List<M> localUpdateList = new LinkedList<M>();
		if (dirtys != null && dirtys.size() > 0) {
			List<String> dirtyIds = new ArrayList<String>();
			for (M e : dirtys) {
				dirtyIds.add(e.getId());
			}
			// Fewer than 100 ids use one IN query with no other condition. 100 or more go through
			// getDataList in chunks of 100, and each chunk also requires deleted=0 and the current
			// uid.
			if (dirtyIds.size() < 100) {
				QueryBuilder qb = QueryBuilder.newInstance();
				qb.in("id", dirtyIds);
				localUpdateList = baseService.findList(clazz, qb);
			} else {
				int totalCount = dirtyIds.size();
				int pagesize = 100;
				int page = 0;
				// The page count rounds up: 250 ids give 250/100=2 with remainder 50, so 3 pages,
				// and exactly 100 ids give 1 page.
				if (totalCount % pagesize == 0) {
					page = totalCount / pagesize;
				} else {
					page = (totalCount / pagesize) + 1;
				}
				for (int i = 0; i < page; i++) {
					// The last page ends at totalCount, so 250 ids are split into 0-100, 100-200
					// and 200-250; subList is a view of dirtyIds, which stays unchanged during the
					// loop.
					List<String> subList = dirtyIds.subList(pagesize * i, (i == (page - 1)) ? totalCount : (pagesize * i + pagesize));
					List<M> dataList = getDataList(subList, clazz);
					if(dataList!=null)
						localUpdateList.addAll(dataList);
				}
			}

		}
		return localUpdateList;
	}

	private <M extends SyncBase> List<M> getDataList(List<String> dirtyIds, final Class<M> clazz) {
		StringBuilder sqlBuilder = new StringBuilder();
		List<String> params = new ArrayList<String>();
		sqlBuilder.append(String.format("select * from %s where (deleted=? and uid=? and (", HzPlatform.getTableName(clazz)));
		params.add("0");
		params.add(HzPlatform.currentUserID);
		for(String dirtyId : dirtyIds){
			sqlBuilder.append(" id=?").append(" or");
			params.add(dirtyId);
		}
		// Removes the trailing or left by the loop. After two ids the text ends in "id=? or id=?
		// or", and deleting from the last or leaves "id=? or id=? " before the closing "))".
		// Parameters follow placeholder order: "0", the current user id, then the ids.
		sqlBuilder.delete(sqlBuilder.lastIndexOf("or"), sqlBuilder.length());
		sqlBuilder.append("))");
		return baseService.findList(clazz,sqlBuilder.toString(),params.toArray(new String[params.size()]), new IExecuteCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public M execute(Cursor cursor) {
				try {
					// Each row becomes a new instance of clazz, so the class needs an accessible
					// no-argument constructor; any failure here is rethrown unchecked and ends the
					// query.
					M m = clazz.newInstance();
					m.init(cursor);
					return  m;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

}
