/*
 * Maps one row of the entry table to an object and back, and also carries it across Android
 * Parcels. The string constants are the column names: processContentValues writes every field
 * under its constant into ContentValues, and doInit reads the fields back from a Cursor after the
 * base class has read its own columns. The Parcel creator reads values in exactly the order
 * writeToParcel writes them. Identity comes from the id kept in Base: equals and hashCode use only
 * that, and clone makes a copy under a fresh id with reading progress and ratings cleared.
 */
package com.lanvenix.midetec.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.lanvenix.midetec.database.domain.base.Base;
import com.lanvenix.midetec.util.HashUtils;

public class Entry extends Base implements Parcelable, Cloneable {
	/**
	 * getTableName returns this table name. The constants below are column keys shared by
	 * processContentValues and doInit, so renaming a constant renames the column on both the write
	 * path and the read path.
	 */
	public static final String TABLE_NAME = "entry";
	public static final String NAME = "name";
	public static final String BID = "bid";
	public static final String TYPE = "type";
	public static final String ORIGIN = "origin";
	public static final String PID = "pid";
	public static final String TID = "tid";
	public static final String REF_EID = "ref_eid";
	public static final String LRT = "lrt";
	public static final String SEQ = "seq";
	public static final String RATE = "rate";
	public static final String RID = "rid";
	public static final String COLOR = "color";
	public static final String COVER = "cover";
	public static final String UPLOADED = "uploaded";
	public static final String PATH = "path";
	public static final String DOWNLOADED = "downloaded";
	public static final String SCOUNT = "scount";
	public static final String BUT = "but";
	public static final String CI = "ci";
	public static final String PC = "pc";
	public static final String PO = "po";
	public static final String TPC = "tpc";
	public static final String CHAPTER = "chapter";
	public static final String INTRO = "intro";
	public static final String BO = "bo";
	public static final String CRATE = "crate";

	private String name;
	private String bid;
	private int type;
	private int origin;
	private String pid;
	private String tid;
	private String ref_eid;
	private long lrt;
	private int seq;
	private float rate;
	private String rid;
	private int color;
	private int cover;
	@Expose(serialize = false, deserialize = false)
	private int uploaded = 1;// 1：已同步，0：未同步
	@Expose(serialize = false, deserialize = false)
	private String path;
	@Expose(serialize = false, deserialize = false)
	private int downloaded;
	private int scount;
	private long but;

	private int ci;// chapter_index 章节索引
	private int pc;// position current 当前位置
	private int po;// position offset 位移
	private int tpc;// total page count 总页码
	private String chapter;// 章节名
	private String intro;// 简介
	private int bo;// book order 部序
	private float crate;// 同步评分

	public Entry() {
	}

	public Entry(String id) {
		setId(id);
	}

	/**
	 * Both field constructors copy cover into color, seed lrt with ut and set dirty to 1. For
	 * example, cover 3 and ut 1000 give color 3 and lrt 1000.
	 */
	public Entry(String name, String pid, int cover, String ct, long ut,
			String uid) {
		this.name = name;
		this.pid = pid;
		this.cover = cover;
		this.color = cover;
		setCt(ct);
		setUt(ut);
		setLrt(ut);
		setUid(uid);
		setDirty(1);
	}

	/**
	 * Same as the constructor above, but it also sets the id that equals and hashCode depend on.
	 */
	public Entry(String id, String name, String pid, int cover, String ct,
			long ut, String uid) {
		this.name = name;
		this.pid = pid;
		this.cover = cover;
		this.color = cover;
		setId(id);
		setCt(ct);
		setUt(ut);
		setLrt(ut);
		setUid(uid);
		setDirty(1);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Entry)) {
			throw new IllegalArgumentException("参数异常 ");
		}
		return getId().equals(((Entry) o).getId());
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	@Override
	public String toString() {
		return "Entry [locId=" + getLocId() + ", id=" + getId() + ", name="
				+ getName() + ", bid=" + getBid() + "]";
	}

	@Override
	protected void processContentValues(ContentValues values) {
		put(values, NAME, name);
		put(values, BID, bid);
		put(values, TYPE, type);
		put(values, ORIGIN, origin);
		put(values, PID, pid);
		put(values, TID, tid);
		put(values, REF_EID, ref_eid);
		put(values, LRT, lrt);
		put(values, SEQ, seq);
		put(values, RATE, rate);
		put(values, RID, rid);
		put(values, COLOR, color);
		put(values, COVER, cover);
		put(values, UPLOADED, uploaded);
		put(values, PATH, path);
		put(values, DOWNLOADED, downloaded);
		put(values, SCOUNT, scount);
		put(values, BUT, but);
		put(values, CI, ci);
		put(values, PC, pc);
		put(values, PO, po);
		put(values, TPC, tpc);
		put(values, CHAPTER, chapter);
		put(values, INTRO, intro);
		put(values, BO, bo);
		put(values, CRATE, crate);
	}

	@Override
	protected void doInit(Cursor c) {
		super.doInit(c);
		name = c.getString(c.getColumnIndex(NAME));
		bid = c.getString(c.getColumnIndex(BID));
		type = c.getInt(c.getColumnIndex(TYPE));
		origin = c.getInt(c.getColumnIndex(ORIGIN));
		pid = c.getString(c.getColumnIndex(PID));
		tid = c.getString(c.getColumnIndex(TID));
		ref_eid = c.getString(c.getColumnIndex(REF_EID));
		lrt = c.getLong(c.getColumnIndex(LRT));
		seq = c.getInt(c.getColumnIndex(SEQ));
		rate = c.getFloat(c.getColumnIndex(RATE));
		rid = c.getString(c.getColumnIndex(RID));
		color = c.getInt(c.getColumnIndex(COLOR));
		cover = c.getInt(c.getColumnIndex(COVER));
		uploaded = c.getInt(c.getColumnIndex(UPLOADED));
		path = c.getString(c.getColumnIndex(PATH));
		downloaded = c.getInt(c.getColumnIndex(DOWNLOADED));
		scount = c.getInt(c.getColumnIndex(SCOUNT));
		but = c.getLong(c.getColumnIndex(BUT));
		ci = c.getInt(c.getColumnIndex(CI));
		pc = c.getInt(c.getColumnIndex(PC));
		po = c.getInt(c.getColumnIndex(PO));
		tpc = c.getInt(c.getColumnIndex(TPC));
		chapter = c.getString(c.getColumnIndex(CHAPTER));
		intro = c.getString(c.getColumnIndex(INTRO));
		bo = c.getInt(c.getColumnIndex(BO));
		crate = c.getFloat(c.getColumnIndex(CRATE));
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public String getName() {
		return name;
	}

	public String getBid() {
		return bid;
	}

	public int getType() {
		return type;
	}

	public int getOrigin() {
		return origin;
	}

	public String getPid() {
		return pid;
	}

	public String getTid() {
		return tid;
	}

	public String getRef_eid() {
		return ref_eid;
	}

	public long getLrt() {
		return lrt;
	}

	public int getSeq() {
		return seq;
	}

	public float getRate() {
		return rate;
	}

	public String getRid() {
		return rid;
	}

	public int getColor() {
		return color;
	}

	public int getCover() {
		return cover;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setRef_eid(String ref_eid) {
		this.ref_eid = ref_eid;
	}

	public void setLrt(long lrt) {
		this.lrt = lrt;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setCover(int cover) {
		this.cover = cover;
	}

	public int getUploaded() {
		return uploaded;
	}

	public String getPath() {
		return path;
	}

	public int getDownloaded() {
		return downloaded;
	}

	/**
	 * Boxed overload of setUploaded: passing null throws NullPointerException on unboxing. The int
	 * overload further down stores the same field.
	 */
	public void setUploaded(Integer uploaded) {
		this.uploaded = uploaded;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Boxed overload; a null argument throws NullPointerException on unboxing, just as in
	 * setUploaded(Integer).
	 */
	public void setDownloaded(Integer downloaded) {
		this.downloaded = downloaded;
	}

	/**
	 * Rebuilds an entry from a Parcel. Reads must follow writeToParcel's order and types exactly,
	 * since a Parcel holds no field names and one mismatch shifts every later value.
	 */
	public static final Parcelable.Creator<Entry> CREATOR = new Creator<Entry>() {

		@Override
		public Entry[] newArray(int size) {
			return new Entry[size];
		}

		@Override
		public Entry createFromParcel(Parcel source) {
			Entry entry = new Entry();
			// The six Base values come first, set through their setters, in the same order
			// writeToParcel writes them.
			entry.setId(source.readString());
			entry.setUid(source.readString());
			entry.setDirty(source.readInt());
			entry.setDeleted(source.readInt());
			entry.setUt(source.readLong());
			entry.setCt(source.readString());

			entry.lrt = source.readLong();
			entry.name = source.readString();
			entry.bid = source.readString();
			entry.type = source.readInt();
			entry.origin = source.readInt();
			entry.pid = source.readString();
			entry.tid = source.readString();
			entry.ref_eid = source.readString();
			entry.seq = source.readInt();
			entry.rate = source.readFloat();
			entry.rid = source.readString();
			entry.color = source.readInt();
			entry.cover = source.readInt();
			entry.uploaded = source.readInt();
			entry.path = source.readString();
			entry.downloaded = source.readInt();
			entry.scount = source.readInt();
			entry.ci = source.readInt();
			entry.pc = source.readInt();
			entry.po = source.readInt();
			entry.tpc = source.readInt();
			entry.chapter = source.readString();
			entry.intro = source.readString();
			entry.bo = source.readInt();
			entry.crate = source.readFloat();
			return entry;
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getId());
		dest.writeString(getUid());
		dest.writeInt(getDirty());
		dest.writeInt(getDeleted());
		dest.writeLong(getUt());
		dest.writeString(getCt());

		dest.writeLong(lrt);
		dest.writeString(name);
		dest.writeString(bid);
		dest.writeInt(type);
		dest.writeInt(origin);
		dest.writeString(pid);
		dest.writeString(tid);
		dest.writeString(ref_eid);
		dest.writeInt(seq);
		dest.writeFloat(rate);
		dest.writeString(rid);
		dest.writeInt(color);
		dest.writeInt(cover);
		dest.writeInt(uploaded);
		dest.writeString(path);
		dest.writeInt(downloaded);
		dest.writeInt(scount);

		dest.writeInt(ci);
		dest.writeInt(pc);
		dest.writeInt(po);
		dest.writeInt(tpc);
		dest.writeString(chapter);
		dest.writeString(intro);
		dest.writeInt(bo);
		dest.writeFloat(crate);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getScount() {
		return scount;
	}

	public void setScount(int scount) {
		this.scount = scount;
	}

	public long getBut() {
		return but;
	}

	public void setBut(long but) {
		this.but = but;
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

	public int getTpc() {
		return tpc;
	}

	public void setTpc(int tpc) {
		this.tpc = tpc;
	}

	public String getChapter() {
		return chapter;
	}

	public void setChapter(String chapter) {
		this.chapter = chapter;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setUploaded(int uploaded) {
		this.uploaded = uploaded;
	}

	public void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
	}

	public int getBo() {
		return bo;
	}

	public void setBo(int bo) {
		this.bo = bo;
	}

	public float getCrate() {
		return crate;
	}

	public void setCrate(float crate) {
		this.crate = crate;
	}

	@Override
	public Entry clone() throws CloneNotSupportedException {
		Entry e = (Entry) super.clone();
		e.setId(HashUtils.getTalkID());
		e.setLrt(System.currentTimeMillis());
		e.setPc(0);
		e.setTpc(0);
		e.setPo(0);
		e.setCi(0);
		e.setRate(0.0f);
		e.setCrate(0.0f);
		return e;
	}
}
