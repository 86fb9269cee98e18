package com.lanvenix.midetec.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanvenix.midetec.database.domain.base.Base;

import java.io.Serializable;

/**
 * 动态消息
 *
 * A row of the "activities" table (created by MyOpenHelper's version 3 step), the message centre
 * feed that is synced with the server. type follows preference/MessageType: 0 group talk, 1 @,
 * 2 private letter, 3 invited someone to read, 4 invited by someone, 5 system message, 6 system
 * book recommendation, 7 invited to follow, 8 got a follow invite, 9 app notice. count is the
 * unread count, title the book title, intro the text, sname the sender's name, c1..c3 cover ids
 * of the avatars (0 = none), tid the reading thread, fid the friend the message is about.
 */
public class DynamicMessage extends Base implements Serializable {
    /**
     * Kept fixed so serialized messages still read back after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * doInit looks up each of these names in the cursor, so they must match the activities table's
     * columns exactly.
     */
    public static final String TABLE_NAME = "activities";
    public static final String TYPE = "type";
    public static final String COUNT = "count";
    public static final String TITLE = "title";
    public static final String INTRO = "intro";
    public static final String STATUS = "status";
    public static final String C1 = "c1";
    public static final String C2 = "c2";
    public static final String C3 = "c3";
    public static final String SNAME = "sname";
    public static final String TID = "tid";
    public static final String FID = "fid";
    public static final String TSID = "tsid";

    private int type;
    private int count;
    private String title;
    private String intro;
    private int status;
    private int c1;
    private int c2;
    private int c3;
    private String sname;
    private String tid;
    private String fid;
    private String tsid;

    public DynamicMessage() {
    }

    @Override
    protected void doInit(Cursor c) {
        super.doInit(c);
        // getColumnIndex returns -1 for a column the cursor does not have, and reading index -1
        // fails. The query must select every column listed here, not a narrower projection.
        type = c.getInt(c.getColumnIndex(TYPE));
        count = c.getInt(c.getColumnIndex(COUNT));
        title = c.getString(c.getColumnIndex(TITLE));
        intro = c.getString(c.getColumnIndex(INTRO));
        status = c.getInt(c.getColumnIndex(STATUS));
        c1 = c.getInt(c.getColumnIndex(C1));
        c2 = c.getInt(c.getColumnIndex(C2));
        c3 = c.getInt(c.getColumnIndex(C3));
        sname = c.getString(c.getColumnIndex(SNAME));
        tid = c.getString(c.getColumnIndex(TID));
        fid = c.getString(c.getColumnIndex(FID));
        tsid = c.getString(c.getColumnIndex(TSID));
    }

    @Override
    protected void processContentValues(ContentValues vs) {
        // This writes the same set of columns doInit reads, including fields still at 0 or null. A
        // new column needs an entry in both methods.
        put(vs, TYPE, type);
        put(vs, COUNT, count);
        put(vs, TITLE, title);
        put(vs, INTRO, intro);
        put(vs, STATUS, status);
        put(vs, C1, c1);
        put(vs, C2, c2);
        put(vs, C3, c3);
        put(vs, SNAME, sname);
        put(vs, TID, tid);
        put(vs, FID, fid);
        put(vs, TSID, tsid);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Equal by id, like Entry and Contacts, so sync can tell a server row that is already stored
     * locally (SyncManager.syncBack uses List.contains). A message without an id equals nothing.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DynamicMessage) || getId() == null) {
            return false;
        }
        return getId().equals(((DynamicMessage) o).getId());
    }

    @Override
    public int hashCode() {
        // Consistent with equals: messages with equal ids get equal hashes, so HashSet and map
        // lookups agree with List.contains.
        return getId() == null ? 0 : getId().hashCode();
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getC1() {
        return c1;
    }

    public void setC1(int c1) {
        this.c1 = c1;
    }

    public int getC2() {
        return c2;
    }

    public void setC2(int c2) {
        this.c2 = c2;
    }

    public int getC3() {
        return c3;
    }

    public void setC3(int c3) {
        this.c3 = c3;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getTsid() {
        return tsid;
    }

    public void setTsid(String tsid) {
        this.tsid = tsid;
    }
}
