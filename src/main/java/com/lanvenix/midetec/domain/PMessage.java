/*
 * Stores a message in the pmessage table on top of TalkMessage. doInit and processContentValues
 * call the parent first, then read or write the five source and relation columns. getName and
 * getCover are overridden to return the source name and source cover.
 */
package com.lanvenix.midetec.domain;

import android.content.ContentValues;
import android.database.Cursor;

public class PMessage extends TalkMessage {
	public static final String TABLE_NAME = "pmessage";
	public static final String RID = "rid";// 关联Id 作为关联的拓展
	public static final String SID = "sid";// Source Id 作为消息的源Id 各种模式
	public static final String SNAME = "sname";// Source Name 作为消息的名称
	public static final String SCOVER = "scover";// Source Cover 作为消息的封面
	public static final String TYPE = "type";

	private String rid;
	private String sid;
	private String sname;
	private int scover;
	private int type;

	public PMessage() {
		super();
	}

	public PMessage(String content, String ct) {
		super.setContent(content);
		super.setCt(ct);
	}

	/**
	 * Assigns content and ct directly to the inherited fields, whereas the two-argument
	 * constructor goes through setContent and setCt.
	 */
	public PMessage(String sname, String content, int scover, String ct) {
		super();
		this.sname = sname;
		this.content = content;
		this.scover = scover;
		this.ct = ct;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String relationId) {
		this.rid = relationId;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String scoureId) {
		this.sid = scoureId;
	}

	@Override
	protected void doInit(Cursor c) {
		super.doInit(c);
		rid = c.getString(c.getColumnIndex(RID));
		sid = c.getString(c.getColumnIndex(SID));
		sname = c.getString(c.getColumnIndex(SNAME));
		scover = c.getInt(c.getColumnIndex(SCOVER));
		type = c.getInt(c.getColumnIndex(TYPE));
	}

	@Override
	protected void processContentValues(ContentValues values) {
		// The parent's columns go in first, then these five are added to the same ContentValues.
		super.processContentValues(values);
		put(values, RID, rid);
		put(values, SID, sid);
		put(values, SNAME, sname);
		put(values, SCOVER, scover);
		put(values, TYPE, type);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sourceName) {
		this.sname = sourceName;
	}

	public int getScover() {
		return scover;
	}

	public void setScover(int scoureCover) {
		this.scover = scoureCover;
	}

	@Override
	public String getName() {
		return getSname();
	}

	@Override
	public int getCover() {
		return getScover();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
