/*
 * Maps a row of the activity table to an object. doInit fills the fields from a Cursor after the
 * base class reads its own columns, and processContentValues writes them back under the same
 * column constants. The class is marked deprecated and is Serializable with a fixed
 * serialVersionUID. The nested InformationType enum pairs each kind with an int, while the type
 * field itself is kept as a plain int.
 */
package com.lanvenix.midetec.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanvenix.midetec.database.domain.base.Base;

import java.io.Serializable;

@Deprecated
public class Information extends Base implements Serializable {
	/**
	 * A fixed serialVersionUID keeps previously serialized objects readable after compatible edits
	 * to the class; changing it makes old serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = -1175647340956051075L;
	/**
	 * The table name differs from the class name. getTableName returns it, and the constants below
	 * name its columns for both reading and writing.
	 */
	public static final String TABLE_NAME = "activity";
	public static final String SID = "sid";
	public static final String SEID = "seid";
	public static final String TYPE = "type";
	public static final String COUNT = "count";
	public static final String ATTACHMENT = "attachment";
	public static final String TITLE = "title";
	public static final String INTRO = "intro";
	public static final String RID = "rid";
	public static final String NAME = "name";
	public static final String STATUS = "status";
	public static final String COVER = "cover";
	public static final String C1 = "c1";
	public static final String C2 = "c2";
	public static final String C3 = "c3";
	public static final String MTYPE = "mtype";
	public static final String SNAME = "sname";
	public static final String TID = "tid";
	public static final String FID = "fid";

	private String sid;
	private String seid;
	private int type;
	private int count;
	private String attachment;
	private String title;
	private String intro;
	private String rid;
	private String name;
	private String status;
	private int cover;
	private int c1;
	private int c2;
	private int c3;
	private int mtype;
	private String sname;
	private String tid;// 标签Id
	private String fid;// 文件夹Id

	/**
	 * Kinds of activity, each given an explicit int. The values currently run 0 to 8 in
	 * declaration order, but only getValue fixes the number, so reordering constants would change
	 * ordinal while leaving getValue intact.
	 */
	public enum InformationType {
		// 群聊天
		GROUP_CHAT(0),
		// 在群聊天
		GROUP_CHAT_AT(1),
		// 个人消息
		PERSON_MESSAGE(2),
		// 已邀请群阅读
		GROUP_READ_INVITE(3),
		// 已被群邀请阅读
		GROUP_READ_INVITED(4),
		// 系统消息
		SYSTEM_MESSAGE(5),
		// 系统推荐图书
		SYSTEM_BOOK_RECOMMEND(6),
		// 邀请朋友
		FRIEND_INVITE(7),
		// 被邀请
		FRIEND_INVITED(8);

		/**
		 * The int carried by each constant; for example, SYSTEM_MESSAGE holds 5 and FRIEND_INVITED
		 * holds 8.
		 */
		private int value;

		private InformationType(int v) {
			value = v;
		}

		public int getValue() {
			return value;
		}
	}

	@Override
	protected void doInit(Cursor c) {
		super.doInit(c);
		sid = c.getString(c.getColumnIndex(SID));
		seid = c.getString(c.getColumnIndex(SEID));
		type = c.getInt(c.getColumnIndex(TYPE));
		count = c.getInt(c.getColumnIndex(COUNT));
		attachment = c.getString(c.getColumnIndex(ATTACHMENT));
		title = c.getString(c.getColumnIndex(TITLE));
		intro = c.getString(c.getColumnIndex(INTRO));
		rid = c.getString(c.getColumnIndex(RID));
		name = c.getString(c.getColumnIndex(NAME));
		status = c.getString(c.getColumnIndex(STATUS));
		cover = c.getInt(c.getColumnIndex(COVER));
		c1 = c.getInt(c.getColumnIndex(C1));
		c2 = c.getInt(c.getColumnIndex(C2));
		c3 = c.getInt(c.getColumnIndex(C3));
		mtype = c.getInt(c.getColumnIndex(MTYPE));
		sname = c.getString(c.getColumnIndex(SNAME));
		tid = c.getString(c.getColumnIndex(TID));
		fid = c.getString(c.getColumnIndex(FID));
	}

	@Override
	protected void processContentValues(ContentValues values) {
		put(values, SID, sid);
		put(values, SEID, seid);
		put(values, TYPE, type);
		put(values, COUNT, count);
		put(values, ATTACHMENT, attachment);
		put(values, TITLE, title);
		put(values, INTRO, intro);
		put(values, RID, rid);
		put(values, NAME, name);
		put(values, STATUS, status);
		put(values, COVER, cover);
		put(values, C1, c1);
		put(values, C2, c2);
		put(values, C3, c3);
		put(values, MTYPE, mtype);
		put(values, SNAME, sname);
		put(values, TID, tid);
		put(values, FID, fid);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public String getSid() {
		return sid;
	}

	public String getSeid() {
		return seid;
	}

	public int getType() {
		return type;
	}

	public int getCount() {
		return count;
	}

	public String getAttachment() {
		return attachment;
	}

	public String getTitle() {
		return title;
	}

	public String getIntro() {
		return intro;
	}

	public String getRid() {
		return rid;
	}

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	public int getCover() {
		return cover;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setSeid(String seid) {
		this.seid = seid;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCover(int cover) {
		this.cover = cover;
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

	public int getMtype() {
		return mtype;
	}

	public void setMtype(int mtype) {
		this.mtype = mtype;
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

}
