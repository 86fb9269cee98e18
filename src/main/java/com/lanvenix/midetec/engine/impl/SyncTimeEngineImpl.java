/*
 * Sync times live in synctime rows whose id is the user id, an underscore and a table name.
 * setUserSyncTime must run first for a user, because the update methods only change an existing
 * row and never insert one. The book sync time uses the fixed name syncbook instead of a real
 * table name.
 */
package com.lanvenix.midetec.engine.impl;

import android.database.sqlite.SQLiteDatabase;

import com.lanvenix.midetec.HzPlatform;
import com.lanvenix.midetec.database.base.IBaseService;
import com.lanvenix.midetec.database.domain.base.SyncBase;
import com.lanvenix.midetec.database.querybuilder.QueryBuilder;
import com.lanvenix.midetec.domain.BookChapter;
import com.lanvenix.midetec.domain.Bookmark;
import com.lanvenix.midetec.domain.Contacts;
import com.lanvenix.midetec.domain.DynamicMessage;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.domain.SyncTime;
import com.lanvenix.midetec.domain.User;
import com.lanvenix.midetec.engine.ISyncTimeEngine;

/**
 * Keeps the last sync timestamp for each table in synctime rows keyed by user and table name.
 */
public class SyncTimeEngineImpl implements ISyncTimeEngine {
	private IBaseService baseService = null;
	public SyncTimeEngineImpl(IBaseService baseService) {
		this.baseService = baseService;
	}
	
	@Override
	public long getSyncUpdateBookTime() {
		QueryBuilder queryBuilder = QueryBuilder.newInstance();
    	queryBuilder.eq("tableName", "syncbook");
    	queryBuilder.eq("uid", HzPlatform.currentUserID);
		SyncTime temp = baseService.findOne(SyncTime.class, queryBuilder);
		// 0 when the current user has no syncbook row.
		return temp==null?0:temp.getSyncTimeMillis();
	}
	
	@Override
	public void updateSyncUpdateBookTime(long ut) {
		QueryBuilder qb = QueryBuilder.newInstance();
    	qb.eq("tableName", "syncbook");
    	qb.eq("uid", HzPlatform.currentUserID);
    	SyncTime syncTime = baseService.findOne(SyncTime.class, qb);
    	if (syncTime != null) {
    		syncTime.setSyncTimeMillis(ut);
    		baseService.save(syncTime);
    	}
	}

	@Override
	public void updateSyncTime(Class<? extends SyncBase> clazz, long ut) {
		QueryBuilder qb = QueryBuilder.newInstance();
    	// Matches against the lowercased name HzPlatform.getTableName gives for clazz.
    	qb.eq("tableName", HzPlatform.getTableName(clazz).toLowerCase());
    	qb.eq("uid", HzPlatform.currentUserID);
    	SyncTime syncTime = baseService.findOne(SyncTime.class, qb);
    	if (syncTime != null) {
    		syncTime.setSyncTimeMillis(ut);
    		baseService.save(syncTime);
    	}
	}

	@Override
	public void setUserSyncTime(User currentUser) {
		if (currentUser != null) {
			QueryBuilder qb = QueryBuilder.newInstance();
	    	// Only the entry row is checked. When it is absent, six rows are written, for entry,
	    	// DynamicMessage, Contacts, Bookmark, BookChapter and syncbook, with no sync time
	    	// value supplied.
	    	qb.eq("id", currentUser.getId()+"_"+Entry.TABLE_NAME);
	    	SyncTime entrySt = baseService.findOne(SyncTime.class, qb);
	    	if (entrySt == null) {
	    		SQLiteDatabase db = HzPlatform.getDatabase();
	    		// REPLACE INTO removes a row that conflicts on a unique key before inserting, so
	    		// an existing row does not make the statement fail.
	    		String sql = "replace into synctime(id,tableName,uid) values (?, ?, ?)";
	    		db.execSQL(sql, new Object[]{currentUser.getId()+"_"+Entry.TABLE_NAME,Entry.TABLE_NAME,currentUser.getId()});
	    		db.execSQL(sql, new Object[]{currentUser.getId()+"_"+DynamicMessage.TABLE_NAME,DynamicMessage.TABLE_NAME,currentUser.getId()});
	    		db.execSQL(sql, new Object[]{currentUser.getId()+"_"+Contacts.TABLE_NAME,Contacts.TABLE_NAME,currentUser.getId()});
	    		db.execSQL(sql, new Object[]{currentUser.getId()+"_"+Bookmark.TABLE_NAME,Bookmark.TABLE_NAME,currentUser.getId()});
	    		db.execSQL(sql, new Object[]{currentUser.getId()+"_"+BookChapter.TABLE_NAME,BookChapter.TABLE_NAME,currentUser.getId()});
	    		db.execSQL(sql, new Object[]{currentUser.getId()+"_"+"syncbook","syncbook",currentUser.getId()});
			}
		}
	}
}
