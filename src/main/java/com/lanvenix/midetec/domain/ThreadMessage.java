/*
 * Extends TalkMessage with thread fields and stores it in the threadmessage table. doInit and
 * processContentValues both call the superclass first and then handle the tid, uname, ucover and
 * sid columns. getName and getCover are answered from uname and ucover, so callers that use
 * TalkMessage's accessors get these stored values.
 */
package com.lanvenix.midetec.domain;

import android.content.ContentValues;
import android.database.Cursor;

public class ThreadMessage extends TalkMessage {
    public static final String TABLE_NAME = "threadmessage";
    public static final String TID = "tid";
    public static final String SID = "sid";

    private String tid;

    private String uname;

    private int ucover;

    private String sid;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    @Override
    protected void doInit(Cursor cursor) {
        super.doInit(cursor);
        tid = cursor.getString(cursor.getColumnIndex(TID));
        // The uname and ucover columns use literal names instead of constants. These strings must
        // match the ones used in processContentValues.
        uname = cursor.getString(cursor.getColumnIndex("uname"));
        ucover = cursor.getInt(cursor.getColumnIndex("ucover"));
        sid = cursor.getString(cursor.getColumnIndex(SID));
    }

    @Override
    protected void processContentValues(ContentValues values) {
        super.processContentValues(values);
        put(values, TID, tid);
        put(values, "uname", uname);
        put(values, "ucover", ucover);
        put(values, SID, sid);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public int getUcover() {
        return ucover;
    }

    public void setUcover(int ucover) {
        this.ucover = ucover;
    }

    @Override
    public String getName() {
        return getUname();
    }

    @Override
    public int getCover() {
        return getUcover();
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

}
