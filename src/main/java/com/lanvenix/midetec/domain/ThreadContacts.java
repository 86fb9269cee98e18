/*
 * Represents a thread contact that is stored as a row of the threadcontacts table and passed
 * between components as a Parcelable. The same five fields travel by two routes: doInit and
 * processContentValues map them to columns, while writeToParcel and CREATOR copy them through a
 * Parcel in a fixed order. equals compares uname with the name held by a ThreadContacts, Contacts
 * or TelContact.
 */
package com.lanvenix.midetec.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanvenix.midetec.database.domain.base.Base;

/**
 * 分享文档时的联系人
 */
public class ThreadContacts extends Base implements Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them: uname, ucover, status,
     * rate, tid. Adding or reordering a field on one side only would shift every later value.
     * Base's fields are neither written nor read here.
     */
    public static final Creator<ThreadContacts> CREATOR = new Creator<ThreadContacts>() {
        @Override
        public ThreadContacts createFromParcel(Parcel source) {
            ThreadContacts threadContact = new ThreadContacts();
            threadContact.uname = source.readString();
            threadContact.ucover = source.readInt();
            threadContact.status = source.readInt();
            threadContact.rate = source.readFloat();
            threadContact.tid = source.readString();
            return threadContact;
        }

        @Override
        public ThreadContacts[] newArray(int size) {
            return new ThreadContacts[size];
        }
    };
    public static final String TABLE_NAME = "threadcontacts";
    public static final String UNAME = "uname";
    public static final String UCOVER = "ucover";
    public static final String STATUS = "status";
    public static final String RATE = "rate";
    public static final String TID = "tid";

    private String uname;

    private int ucover;

    private int status;

    private float rate;

    private String tid;

    @Override
    public int describeContents() {
        // Only strings, ints and a float are written, with no file descriptors, so 0 is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uname);
        dest.writeInt(ucover);
        dest.writeInt(status);
        dest.writeFloat(rate);
        dest.writeString(tid);
    }

    @Override
    protected void processContentValues(ContentValues values) {
        put(values, UNAME, uname);
        put(values, UCOVER, ucover);
        put(values, STATUS, status);
        put(values, RATE, rate);
        put(values, TID, tid);
    }

    @Override
    protected void doInit(Cursor cursor) {
        super.doInit(cursor);
        uname = cursor.getString(cursor.getColumnIndex(UNAME));
        ucover = cursor.getInt(cursor.getColumnIndex(UCOVER));
        status = cursor.getInt(cursor.getColumnIndex(STATUS));
        rate = cursor.getFloat(cursor.getColumnIndex(RATE));
        tid = cursor.getString(cursor.getColumnIndex(TID));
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    /**
     * Equality depends only on uname and the other object's name. When both names are null or
     * empty the result is false, even when an object is compared with itself. For example, uname
     * "Ann" compared with a Contacts whose getName() returns "Ann" gives true.
     */
    @Override
    public boolean equals(Object o) {
        // Starts as false, so null and every type other than the three checked below fall through
        // to false.
        boolean equals = false;
        if (o instanceof Contacts) {
            Contacts contact = (Contacts) o;
            if (TextUtils.isEmpty(this.uname) && TextUtils.isEmpty(contact.getName()))
                return false;
            else
                equals = TextUtils.equals(this.uname, contact.getName());
        } else if (o instanceof TelContact) {
            TelContact contact = (TelContact) o;
            if (TextUtils.isEmpty(this.uname) && TextUtils.isEmpty(contact.getName()))
                return false;
            else
                equals = TextUtils.equals(this.uname, contact.getName());
        } else if (o instanceof ThreadContacts) {
            ThreadContacts contact = (ThreadContacts) o;
            if (TextUtils.isEmpty(this.uname) && TextUtils.isEmpty(contact.getUname()))
                return false;
            else
                equals = TextUtils.equals(this.uname, contact.getUname());
        }
        return equals;
    }
}
