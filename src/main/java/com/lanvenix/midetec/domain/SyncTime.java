/*
 * Records a table name and a sync time in milliseconds as a row of the synctime table. An instance
 * is built in one of two ways: the empty constructor followed by doInit, which reads from a
 * cursor, or the three-argument constructor, which also sets the id through Base.
 * processContentValues writes the two columns back for storage.
 */
package com.lanvenix.midetec.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanvenix.midetec.database.domain.base.Base;

public class SyncTime extends Base {

    private static final long serialVersionUID = -3817822809700096560L;

    public static final String TABLE_NAME = "synctime";

    /**
     * Name of the column that holds the synchronised table's name. It is separate from TABLE_NAME,
     * which names the table this record itself lives in.
     */
    public static final String TABLENAME = "tableName";

    public static final String SYNCTIMEMILLIS = "syncTimeMillis";


    private String tableName;

    private long syncTimeMillis;

    public SyncTime() {
    }

    @Override
    protected void doInit(Cursor cursor) {
        super.doInit(cursor);
        tableName = cursor.getString(cursor.getColumnIndex(TABLENAME));
        syncTimeMillis = cursor.getLong(cursor.getColumnIndex(SYNCTIMEMILLIS));
    }

    @Override
    protected void processContentValues(ContentValues value) {
        put(value, TABLENAME, tableName);
        put(value, SYNCTIMEMILLIS, syncTimeMillis);
    }

    public SyncTime(String id, String tableName, long syncTimeMillis) {
        setId(id);
        this.tableName = tableName;
        this.syncTimeMillis = syncTimeMillis;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public long getSyncTimeMillis() {
        return syncTimeMillis;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setSyncTimeMillis(long syncTimeMillis) {
        this.syncTimeMillis = syncTimeMillis;
    }
}
