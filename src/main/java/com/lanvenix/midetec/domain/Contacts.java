/*
 * Address-book entry kept in the contacts table, built on the shared Base record. doInit lets Base
 * read its columns before reading fid, cover, status, devece, name, book, rate and bname by the
 * names above. processContentValues puts only those eight through Base's put helper. Equality
 * rests on id, or on fid when id is absent.
 */
package com.lanvenix.midetec.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanvenix.midetec.database.domain.base.Base;

import java.io.Serializable;

/**
 * 通讯录
 *
 */
public class Contacts extends Base implements Serializable{
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "contacts";
    public static final String FID = "fid";
    public static final String COVER = "cover";
    public static final String STATUS = "status";
    public static final String DEVECE = "devece";
    public static final String NAME = "name";
    public static final String BOOK = "book";
    public static final String RATE = "rate";
    public static final String BNAME = "bname";
       
    private String fid;
    private int cover;
    private int status;
    private int devece;
    private String name;
    private String book;
    private String rate;
    private String bname;
    

    @Override
    protected void doInit(Cursor c) {
        // Base reads its columns first, and each added column must be in the cursor by name.
        super.doInit(c);
        fid = c.getString(c.getColumnIndex(FID));
        cover = c.getInt(c.getColumnIndex(COVER));
        status = c.getInt(c.getColumnIndex(STATUS));
        devece = c.getInt(c.getColumnIndex(DEVECE));
        name = c.getString(c.getColumnIndex(NAME));
        book = c.getString(c.getColumnIndex(BOOK));
        rate = c.getString(c.getColumnIndex(RATE));
        bname = c.getString(c.getColumnIndex(BNAME));
    }

    @Override
    protected void processContentValues(ContentValues vs) {
        // Only this class's columns are added here, each through Base's put helper; the common
        // columns are not set in this method.
        put(vs, FID, fid);
        put(vs, COVER, cover);
        put(vs, STATUS, status);
        put(vs, DEVECE, devece);
        put(vs, NAME, name);
        put(vs, BOOK, book);
        put(vs, RATE, rate);
        put(vs, BNAME, bname);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
    public String getFid() {
        return fid;
    }

    public int getCover() {
        return cover;
    }

    public int getStatus() {
        return status;
    }

    public int getDevece() {
        return devece;
    }

    public String getName() {
        return name;
    }

    public String getBook() {
        return book;
    }

    public String getRate() {
        return rate;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setCover(int cover) {
        this.cover = cover;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDevece(int devece) {
        this.devece = devece;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBook(String book) {
        this.book = book;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    @Override
    public boolean equals(Object o) {
        // Compares by id when this object has one, otherwise by fid, otherwise returns false. For
        // example, this id "a" against another id null gives false, and two contacts with null ids
        // and fid "x" are equal. Only this side's fields choose the test, and the instanceof check
        // already rejects null. An object whose id and fid are both null is not equal even to
        // itself.
        if (o instanceof Contacts) {
            if (o != null) {
                Contacts c = (Contacts) o;
                if (getId() != null)
                    return getId().equals(c.getId());
                if (getFid() != null)
                    return getFid().equals(c.getFid());
            }
        }
        return false;
    }

    public String getBname() {
        return bname;
    }

    public void setBname(String bname) {
        this.bname = bname;
    }
}
