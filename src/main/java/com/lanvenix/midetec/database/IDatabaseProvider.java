/*
 * Lets callers get a SQLiteDatabase without knowing which class opens it.
 */
package com.lanvenix.midetec.database;

import android.database.sqlite.SQLiteDatabase;

public interface IDatabaseProvider{
	
	public SQLiteDatabase getDatabase();
	
}
