/*
 * Saves and reads the contacts tied to a thread's tid. Saving skips any contact whose tid and uid
 * pair is already stored, checked by one raw query per contact before baseService.save.
 */
package com.lanvenix.midetec.engine.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanvenix.midetec.HzPlatform;
import com.lanvenix.midetec.database.base.IBaseService;
import com.lanvenix.midetec.database.querybuilder.IExecuteCallback;
import com.lanvenix.midetec.domain.ThreadContacts;
import com.lanvenix.midetec.engine.IThreadContactsEngine;

import java.util.List;

public class ThreadContactsEngineImpl implements IThreadContactsEngine {
	private IBaseService baseService = null;
	public ThreadContactsEngineImpl(IBaseService baseService) {
		this.baseService = baseService;
	}
	@Override
	public void addThreadContacts(List<ThreadContacts> contactsList) {
		if (contactsList != null && contactsList.size() > 0) {
			String sql = String.format("select * from %s where tid=? and uid=?", ThreadContacts.TABLE_NAME);
			SQLiteDatabase database = HzPlatform.getDatabase();
			Cursor cursor = null;
			for (ThreadContacts contacts : contactsList) {
				cursor = database.rawQuery(sql, new String[]{contacts.getTid(),contacts.getUid()});
				// Only the row count is needed, so the cursor is closed before saving and one
				// cursor at a time stays open across the loop.
				int existing = cursor.getCount();
				cursor.close();
				if (existing <= 0) {
					baseService.save(contacts);
				}
			}
		}
	}
	
	/**
	 * 根据tid获取某个动态的联系人
	 */
	@Override
	public List<ThreadContacts> getThreadContactsByTid(String tid) {
		// An empty or null tid returns null instead of an empty list.
		if (!TextUtils.isEmpty(tid)) {
			String sql = String.format("select * from %s where tid=?", ThreadContacts.TABLE_NAME);
			// Each row becomes a ThreadContacts filled by init from the cursor's current position.
			return baseService.findList(ThreadContacts.class, sql, new String[]{tid}, new IExecuteCallback() {
				
				@Override
				public ThreadContacts execute(Cursor cursor) {
					ThreadContacts t = new ThreadContacts();
			    	t.init(cursor);
			    	return t;
				}
			});
		}
		return null;
	}
}
