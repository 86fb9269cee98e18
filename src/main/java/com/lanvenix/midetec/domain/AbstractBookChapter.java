/*
 * Maps one chapter-like row of a book to SQLite and also acts as a fixed text position. init fills
 * every field from a Cursor, and getContentValues writes them back under the same column names;
 * subclasses extend both by calling super first. save inserts a new row when no id is set and
 * replaces the row otherwise. delete only flags the row, while deletePhysics removes it, and
 * subclasses name the table through getTableName.
 */
package com.lanvenix.midetec.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvenix.midetec.HzPlatform;
import com.lanvenix.midetec.database.domain.base.SyncBase;
import com.lanvenix.midetec.util.HashUtils;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;

/**
 * 基础公共类
 *
 */
public abstract class AbstractBookChapter extends ZLTextFixedPosition implements SyncBase{

	public static final String TITLE = "title";
	public static final String CI = "ci";
	public static final String PC = "pc";
	public static final String PO = "po";
	public static final String BID = "bid"; //书本ID

	private Long locId;
	private String id;
	private int deleted;
	private int dirty;
	private long ut;
	private String ct;
	private String uid; //用户ID

	private String bid; //书本ID
	private String title; //章节标题
	private int ci; //目录基于全书目录的索引
	private int pc; //段落索引
	private int po; //段落偏移起始索引

	/**
	 * Starts at paragraph, element and character 0, with pc left at 0 to match.
	 */
	public AbstractBookChapter() {
		super(0, 0, 0);
	}

	/**
	 * The position goes both to the inherited paragraph index and to pc, so a chapter built with
	 * position 12 reports 12 either way until setPc changes pc.
	 */
	public AbstractBookChapter(String bid, String title, int position) {
		super(position, 0, 0);
		this.bid = bid;
		this.pc = position;
		this.title = title;
	} 	

	/**
	 * 初始化
	 * @param c
	 */
	@Override
	public void init(Cursor c){
		// Columns are looked up by name, so the query behind the cursor must select each one: the
		// shared sync columns first, then the chapter ones.
		this.locId = c.getLong(c.getColumnIndex("locId"));
		this.id = c.getString(c.getColumnIndex("id"));
		this.deleted = c.getInt(c.getColumnIndex("deleted"));
		this.dirty = c.getInt(c.getColumnIndex("dirty"));
		this.ct = c.getString(c.getColumnIndex("ct"));
		this.ut = c.getLong(c.getColumnIndex("ut"));
		this.uid = c.getString(c.getColumnIndex("uid"));
		
		this.bid = c.getString(c.getColumnIndex(BID));
		this.title = c.getString(c.getColumnIndex(TITLE));
		this.ci = c.getInt(c.getColumnIndex(CI));
		this.pc = c.getInt(c.getColumnIndex(PC));
		this.po = c.getInt(c.getColumnIndex(PO));
	}

	/**
	 * locId is read by init but never put into this map, so it is not part of what save writes.
	 */
	public ContentValues getContentValues(){
		ContentValues vs = new ContentValues();
		vs.put("id", id);
		vs.put("deleted", deleted);
		vs.put("dirty", dirty);
		vs.put("ut", ut);
		vs.put("ct", ct);
		vs.put("uid", uid);
		vs.put(BID, bid); 
		vs.put(TITLE, title);
		vs.put(CI, ci);
		vs.put(PC, pc);
		vs.put(PO, po);
		return vs;
	}
	/**
	 * Returns pc rather than the value given to the superclass constructor, so setPc moves the
	 * position this object reports.
	 */
	@Override
	public int getParagraphIndex() {
		return pc;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	public Long getLocId() {
		return locId;
	}


	public void setLocId(Long locId) {
		this.locId = locId;
	}


	@Override
	public String getId() {
		return id;
	}


	@Override
	public void setId(String id) {
		this.id = id;
	}


	public Integer getDeleted() {
		return deleted;
	}


	public void setDeleted(Integer deleted) {
		this.deleted = deleted;
	}


	public int getDirty() {
		return dirty;
	}


	@Override
	public void setDirty(Integer dirty) {
		this.dirty = dirty;
	}


	@Override
	public long getUt() {
		return ut;
	}


	@Override
	public void setUt(long ut) {
		this.ut = ut;
	}


	public String getCt() {
		return ct;
	}


	public void setCt(String ct) {
		this.ct = ct;
	}


	public String getUid() {
		return uid;
	}


	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getCi() {
		return ci;
	}

	public void setCi(int ci) {
		this.ci = ci;
	}

	public int getPc() {
		return pc;
	}

	public void setPc(int pc) {
		this.pc = pc;
	}

	public int getPo() {
		return po;
	}

	public void setPo(int po) {
		this.po = po;
	}
	@Override
	public void save(){
		SQLiteDatabase db = HzPlatform.getDatabase();
		// A null id marks an object not yet stored, so it gets a generated id and a fresh ut
		// before the insert. A stored object is written with replace, which SQLite handles by
		// dropping any row that clashes on a unique key and then inserting.
		if(id==null){
			id = HashUtils.getTalkID();
			ut = System.currentTimeMillis();
			db.insert(getTableName(), null, this.getContentValues());
		}else{
			db.replace(getTableName(), null, this.getContentValues());
		}
	}
	@Override
	public void delete(){
		SQLiteDatabase db = HzPlatform.getDatabase();
		ContentValues vs = new ContentValues();
		// Soft delete: the row stays, flagged deleted=1, and ut is refreshed so the change has a
		// newer timestamp; the row is matched by id.
		vs.put("deleted", 1);
		vs.put("ut", System.currentTimeMillis());
		db.update(getTableName(), vs, "id=?",new String[]{getId()});
	}
	@Override
	public void deletePhysics(){
		SQLiteDatabase db = HzPlatform.getDatabase();
		// Removes the row outright, unlike delete, which only flags it.
		db.delete(getTableName(), "id=?", new String[]{this.id});
	}

}
