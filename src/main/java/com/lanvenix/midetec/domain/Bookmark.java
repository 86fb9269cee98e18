/*
 * Bookmark stored in the bookmark table, adding offset, rate and paragraph-count columns to the
 * shared chapter columns. Its save stamps the creation time and the current user on first insert,
 * which the base save does not, but it leaves ut as it was.
 */
package com.lanvenix.midetec.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvenix.midetec.HzPlatform;
import com.lanvenix.midetec.util.DateUtils;
import com.lanvenix.midetec.util.HashUtils;

/**
 * 书签
 * 
 *
 */
public class Bookmark extends AbstractBookChapter {
	
	public static final String TABLE_NAME = "bookmark";
	
	/**
	 * 书内偏移（几个字为单位，用于进度算法）
	 */
	public static final String BO = "bo"; 
	
	/**
	 * 百分比值
	 */
	public static final String RATE = "rate"; 
	
	/**
	 * 总段落数目
	 */
	public static final String TPC = "tpc";
	
	private int bo;
	private float rate;
	private int tpc;
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * As in BookChapter, the paragraph index is taken from pc, not tpc.
	 */
	@Override
	public int getParagraphIndex() {
		return getPc();
	}

	@Override
	public void init(Cursor c){
		// Shared columns first, then the bookmark ones, mirroring getContentValues.
		super.init(c);
		this.bo = c.getInt(c.getColumnIndex(BO)); 
		this.rate = c.getFloat(c.getColumnIndex(RATE));
		this.tpc = c.getInt(c.getColumnIndex(TPC));
	}
	
	@Override
	public ContentValues getContentValues(){
		ContentValues vs = super.getContentValues();
		vs.put(BO, bo);
		vs.put(RATE, rate);
		vs.put(TPC, tpc);
		return vs;
	}
	@Override
	public void save() {
		SQLiteDatabase db = HzPlatform.getDatabase();
		// A null id means the bookmark is not yet stored. The new id, a GMT creation string and
		// the current user id are set before insert so they are among the written values;
		// otherwise the row is replaced.
		if(getId() == null){
			setId(HashUtils.getTalkID());
			setCt(DateUtils.getGMTString(System.currentTimeMillis()));
			setUid(HzPlatform.currentUserID);
			db.insert(getTableName(), null, this.getContentValues());
		}else{
			db.replace(getTableName(), null, this.getContentValues());
		}
	}

	/**
	 * @return bookmark.bo
	 */
	public int getBo() {
		return bo;
	}

	public void setBo(int bo) {
		this.bo = bo;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public int getTpc() {
		return tpc;
	}

	public void setTpc(int tpc) {
		this.tpc = tpc;
	}
	
}
