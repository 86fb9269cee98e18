/*
 * Turns query rows into lists of column-name-to-value maps. q opens a new helper, runs raw SQL,
 * maps each row with getValueLow, and closes the cursor and helper even if the query throws. q1
 * and mapOne keep only the first row, or null when there is none.
 */
package com.lanvenix.midetec.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 查询结果转换成Map<String,Object>
 *
 */
public class CursorMap {
	
	public static List<Map<String,Object>> map (Cursor cursor) {
		String[] columns = cursor.getColumnNames();
		List<Map<String,Object>> result = new LinkedList<Map<String,Object>>();
		// Reading starts after the cursor's current position, so rows already passed are skipped.
		// No rows gives an empty list, and the cursor stays open for the caller.
		while(cursor.moveToNext()){
			Map<String,Object> record = new HashMap<String, Object>(columns.length);
			for(int i=0;i<columns.length;i++){
				record.put(columns[i], getValueLow((SQLiteCursor)cursor, i));
			}
			result.add(record);
		}
		return result;
	}
	
	public static Map<String,Object> mapOne (Cursor cursor) {
		List<Map<String, Object>> rs = map(cursor);
		return rs.size() == 0 ? null : rs.get(0);
	}

	/**
	 * 取值(高级)
	 * @param cursor
	 * @param i
	 * @return
	 */
	@SuppressLint("NewApi")
	public static Object getValue(Cursor cursor, int i) {
		Object o = null;
		// SQL NULL and any unlisted type give null.
		switch (cursor.getType(i)) {
		case Cursor.FIELD_TYPE_NULL:      break;
		case Cursor.FIELD_TYPE_INTEGER:   o = cursor.getInt(i);    break;
		case Cursor.FIELD_TYPE_FLOAT:     o = cursor.getFloat(i);  break;
		case Cursor.FIELD_TYPE_STRING:    o = cursor.getString(i); break;
		case Cursor.FIELD_TYPE_BLOB:      o = cursor.getBlob(i);   break;
		default:
		}
		return o;
	}
	
	/**
	 * 取值（低级）
	 * @param cursor
	 * @param i
	 * @return
	 */
	public static Object getValueLow(SQLiteCursor cursor, int i) {
		Object o = null;
		// Tests run in the order blob, float, long, string; a column matching none of them, such
		// as NULL, yields null. Integer columns come back as Long here, not Integer as in
		// getValue.
		if (cursor.isBlob(i)) {
			o = cursor.getBlob(i);
		} else if (cursor.isFloat(i)) {
			o = cursor.getFloat(i);
		} else if(cursor.isLong(i)) {
			o = cursor.getLong(i);
		} else if (!cursor.isNull(i) && cursor.isString(i)) {
			o = cursor.getString(i);
		}
        return o;
    }

	/**
	 * 查询数据库，转换结果为列表Map
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	public static List<Map<String, Object>> q(Context context, String sql, String... selectionArgs) {
		Cursor cursor = null;
		// A new helper is opened for each query and closed with the cursor.
		MyOpenHelper helper = new MyOpenHelper(context);
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			cursor = db.rawQuery(sql, selectionArgs);
			// Rows are copied into maps before the finally block closes the cursor, so the result
			// stays usable afterwards.
			return CursorMap.map(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}
	}

	/**
	 * 查询一条语句
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	public static Map<String, Object> q1(Context context, String sql, String... selectionArgs) {
		List<Map<String, Object>> r = q(context, sql, selectionArgs);
		return r != null && r.size() > 0 ? r.get(0) : null;
	}
	
}
