/*
 * Catalog entry of a book, stored in the catalog table with offset, progress rate, paragraph count
 * and order columns added to the shared chapter columns. Unlike the base class, deleting one
 * removes its row instead of flagging it.
 */
package com.lanvenix.midetec.domain;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 目录
 * 
 *
 */
public class BookChapter extends AbstractBookChapter {

	public static final String TABLE_NAME = "catalog";
	
	/**
	 * 书内偏移
	 */
	public static final String CO = "co";
	
	/**
	 * 书内偏移（几个字为单位，用于进度算法）
	 */
	public static final String BO = "bo"; 
	
	/**
	 * 百分比值
	 */
	public static final String RATE = "rate"; 
	
	/**
	 * 章节百分比值
	 */
	public static final String CRATE = "crate"; 
	
	/**
	 * 总段落数目
	 */
	public static final String TPC = "tpc";
	
	/**
	 * 顺序
	 */
	public static final String SEQ = "seq";

	/**
	 * These six fields mirror the column constants above and are read in init and written in
	 * getContentValues in the same order.
	 */
	private int bo;
	private int co;
	private float crate;
	private float rate;
	private int seq;
	private int tpc;

	public BookChapter() {
		super();
	}

	public BookChapter(String bid, String title, int position) {
		super(bid,title,position);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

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

	public float getCrate() {
		return crate;
	}

	public void setCrate(float crate) {
		this.crate = crate;
	}

	public int getTpc() {
		return tpc;
	}
	/**
	 * Reports the inherited pc as the paragraph index; tpc is the total paragraph count.
	 */
	@Override
	public int getParagraphIndex() {
		return getPc();
	}
	public void setTpc(int tpc) {
		this.tpc = tpc;
	}
	
	@Override
	public void init(Cursor c){
		// The base columns are read first, then the catalog columns, each looked up by name the
		// same way.
		super.init(c);
		this.co = c.getInt(c.getColumnIndex(CO));
		this.bo = c.getInt(c.getColumnIndex(BO)); 
		this.rate = c.getFloat(c.getColumnIndex(RATE));
		this.crate = c.getFloat(c.getColumnIndex(CRATE));
		this.tpc = c.getInt(c.getColumnIndex(TPC));
		this.seq = c.getInt(c.getColumnIndex(SEQ));
	}

	@Override
	public ContentValues getContentValues(){
		// Starts from the base map so every shared column is kept and the catalog columns are
		// added alongside.
		ContentValues vs = super.getContentValues();
		vs.put(CO, co);
		vs.put(BO, bo);
		vs.put(RATE, rate);
		vs.put(CRATE, crate);
		vs.put(TPC, tpc);
		vs.put(SEQ, seq);
		return vs;
	}

	@Override
	public void delete() {
		// Catalog rows are removed for good, so this path never leaves a row with deleted=1.
		super.deletePhysics();
	}

	public int getCo() {
		return co;
	}

	public void setCo(int co) {
		this.co = co;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

}
