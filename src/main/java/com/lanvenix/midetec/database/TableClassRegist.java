/*
 * Keeps a two-way map between table names and the SyncBase classes that stand for their rows,
 * filled once in the constructor. A lookup by class returns its registered table name, or null if
 * it has none. A lookup by name lowercases the name first.
 */
package com.lanvenix.midetec.database;

import com.lanvenix.midetec.database.domain.base.SyncBase;
import com.lanvenix.midetec.domain.BookChapter;
import com.lanvenix.midetec.domain.Bookmark;
import com.lanvenix.midetec.domain.Contacts;
import com.lanvenix.midetec.domain.DynamicMessage;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.domain.PMessage;
import com.lanvenix.midetec.domain.SearchWord;
import com.lanvenix.midetec.domain.SyncTime;
import com.lanvenix.midetec.domain.ThreadContacts;
import com.lanvenix.midetec.domain.ThreadMessage;
import com.lanvenix.midetec.domain.User;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TableClassRegist implements Serializable {
	private static final long serialVersionUID = 1L;
	private Map<String,Class<? extends SyncBase>> tableClass;
	private Map<Class<? extends SyncBase>,String> classTable;
	
	public TableClassRegist(){
		tableClass = new HashMap<String, Class<? extends SyncBase>>();
		classTable = new HashMap<Class<? extends SyncBase>, String>();
		init();
	}
	
	private void init() {
		regist("user", User.class);
		regist("contacts", Contacts.class);
		regist("entry", Entry.class);
		regist("activities", DynamicMessage.class);
		regist("pmessage", PMessage.class);
		regist("searchword", SearchWord.class);
		regist("synctime", SyncTime.class);
		regist("catalog", BookChapter.class);
		regist("bookmark", Bookmark.class);
		regist("threadmessage", ThreadMessage.class);
		regist("threadcontacts", ThreadContacts.class);
	}
	
	@SuppressWarnings("rawtypes")
	private void regist(String tablename, Class<? extends SyncBase> clazz) {
		// Both maps are written together so each stays the inverse of the other. Registering the
		// same name or class twice keeps only the latest pairing under that key.
		tableClass.put(tablename, clazz);
		classTable.put(clazz, tablename);
	}

	public String getTableName(Class<?> clazz) {
		return classTable.get(clazz);
	}
	
	public Class<?> getClass(String tableName) {
		// The name must not be null, since toLowerCase is called on it; for example, "PMessage"
		// finds the class registered under "pmessage".
		return tableClass.get(tableName.toLowerCase());
	}
	
}
