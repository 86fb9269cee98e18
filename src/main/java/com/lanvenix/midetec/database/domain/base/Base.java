/*
 * Gives each entity a shared set of sync columns and the SQLite persistence for them. Rows are
 * read back through init, which fills the base fields and then calls doInit for subclass columns.
 * Writes go through getContentValues, which puts the base columns and then lets
 * processContentValues add the subclass ones. save, delete and deletePhysics all get the database
 * from HzPlatform and locate the row by the id column, and subclasses supply the table name.
 */
package com.lanvenix.midetec.database.domain.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.lanvenix.midetec.HzPlatform;
import com.lanvenix.midetec.util.DateUtils;
import com.lanvenix.midetec.util.HashUtils;

import java.util.Date;

/**
 *
 * 用于表存放的基础信息
 * schema: ID / deleted / dirty / ut / ct / uid
 *
 * 所有通过Base派生的类自动完成了 删除/更新/保存操作
 *
 *  entityBase.save() : 如果有id则更新,没有id则新增
 *  entityBase.delete() : 逻辑删除,将deleted标识为1
 *  entityBase.deletePhysics() : 彻底删除
 */
public abstract class Base implements Cloneable, SyncBase {

    public static final int TRUE = 1;
    public static final int FALSE = 0;

    /**
     * These column names are used both when reading the cursor in init and when building
     * ContentValues and where clauses, so they must match the table schema.
     */
    public static final String LOCID = "locId";
    public static final String ID = "id";
    public static final String DELETED = "deleted";
    public static final String DIRTY = "dirty";
    public static final String UT = "ut";
    public static final String CT = "ct";
    public static final String UID = "uid";

    // 本地表主键
    @Expose(serialize = false, deserialize = false)
    private Long locId;
    // 当前记录的UUID
    private String id;
    // 删除标记
    private Integer deleted;
    // 脏标记
    private Integer dirty;
    // 记录最后一次的更新时间
    private long ut;
    // 记录创建时间
    protected String ct;
    // 用户ID
    private String uid;

    /**
     * Every base column must be in the cursor's projection because each is looked up by name; base
     * fields are filled before doInit runs, so subclasses can rely on them.
     */
    @Override
    public void init(Cursor cursor) {
        this.locId = cursor.getLong(cursor.getColumnIndex(LOCID));
        this.id = cursor.getString(cursor.getColumnIndex(ID));
        this.deleted = cursor.getInt(cursor.getColumnIndex(DELETED));
        this.dirty = cursor.getInt(cursor.getColumnIndex(DIRTY));
        this.ct = cursor.getString(cursor.getColumnIndex(CT));
        this.ut = cursor.getLong(cursor.getColumnIndex(UT));
        this.uid = cursor.getString(cursor.getColumnIndex(UID));
        doInit(cursor);
    }


    // 获取ContentValues对象
    protected ContentValues getContentValues() {
        // locId is never put, so on insert that column is left for the database to fill;
        // processContentValues runs last and can overwrite any base column.
        ContentValues values = new ContentValues();
        values.put(ID, this.id);
        // getDeleted and getDirty turn null into FALSE and keep it in the field, so these columns
        // are never written as null.
        values.put(DELETED, this.getDeleted());
        values.put(DIRTY, this.getDirty());
        values.put(UT, this.ut);
        values.put(CT, this.getCt());
        values.put(UID, this.getUid());
        processContentValues(values);
        return values;
    }

    // 子类需要实现的函数,将ContentValues 传入外面,外面负责处理 values 数据处理
    protected abstract void processContentValues(ContentValues values);

    // 覆盖当前的方法初始化数据
    protected void doInit(Cursor cursor) {
    }

    @Override
    public void save() {
        SQLiteDatabase db = HzPlatform.getDatabase();
        // A null id marks an object that was never saved: an id and ct are generated first, then
        // the row is inserted.
        if (this.id == null){
            // 初始化新增记录
            this.initNewRecord();
            db.insert(getTableName(), null, getContentValues());
        }else {
            // With an id set the row may still be absent locally, for example an object that
            // arrived carrying its id; the lookup decides between update and insert, and an insert
            // here keeps ct as the object holds it.
            Cursor cursor = db.rawQuery(getSelectSql(),new String[]{this.id});
            try{
                if (cursor.getCount() > 0){ // 有数据更新的逻辑
                    // 更新记录
                    db.update(this.getTableName(),getContentValues(),"id=?",new String[]{this.id});
                }else {
                    db.insert(getTableName(),null,getContentValues());
                }
            }finally {
                // Closing in finally releases the cursor even when update or insert throws.
                cursor.close();
            }
        }
    }


    @Override
    public void delete() {
        SQLiteDatabase db = HzPlatform.getDatabase();
        ContentValues values = new ContentValues();
        // Only deleted and ut change in the table; the row stays, and the in-memory deleted field
        // is left as it was.
        values.put(DELETED,Base.TRUE);
        values.put(UT,System.currentTimeMillis());
        db.update(this.getTableName(),values,"id=?",new String[]{this.id});
    }


    @Override
    public void deletePhysics() {
        SQLiteDatabase db = HzPlatform.getDatabase();
        // Unlike delete, this removes the row itself instead of setting the deleted flag.
        db.delete(getTableName(),"id=?",new String[]{this.id});
    }


    /**
     * Runs only for objects without an id, so ct is generated once, when the record is first
     * inserted.
     */
    private void initNewRecord() {
        this.setId(HashUtils.getTalkID());
        this.setCt(DateUtils.getGMTString(System.currentTimeMillis()));
    }

    /**
     * The table name is concatenated, while the id stays a bound parameter supplied by the caller.
     */
    private String getSelectSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append(getTableName()).append(" where id=?");
        return sql.toString();
    }

    private void process(Base entityBase) {

    }

    /**
     * 给ContentValues 设置值
     */
    protected void put(ContentValues values, String key, Object value) {
        // Null is stored as SQL NULL rather than skipped, so an update clears that column.
        if (value == null) {
            values.putNull(key);
        } else {
            if (value instanceof String) {
                values.put(key, String.valueOf(value));
            } else if (value instanceof Long || value.getClass() == Long.TYPE) {
                values.put(key, (Long) value);
            } else if (value instanceof Integer || value.getClass() == Integer.TYPE) {
                values.put(key, (Integer) value);
            } else if (value instanceof Short || value.getClass() == Short.TYPE) {
                values.put(key, (Short) value);
            } else if (value instanceof byte[]) {
                // byte[] is tested before the boxed types and stored as a blob.
                values.put(key, (byte[]) value);
            } else if (value instanceof Byte || value.getClass() == Byte.TYPE) {
                values.put(key, (Byte) value);
            } else if (value instanceof Boolean || value.getClass() == Boolean.TYPE) {
                values.put(key, (Boolean) value);
            } else if (value instanceof Float || value.getClass() == Float.TYPE) {
                values.put(key, (Float) value);
            } else if (value instanceof Double || value.getClass() == Double.TYPE) {
                values.put(key, (Double) value);
            } else if (value instanceof Date) {
                // Dates are stored as epoch milliseconds; for example, one second after the epoch
                // becomes 1000.
                Date date = (Date) value;
                values.put(key, date.getTime());
            } else {
                values.put(key, String.valueOf(value));
            }
        }
    }

    public Long getLocId() {
        return locId;
    }

    @Override
    public String getId() {
        return id;
    }

    public Integer getDeleted() {
        if (deleted == null) {
            deleted = FALSE;
        }
        return deleted;
    }

    public Integer getDirty() {
        if (dirty == null) {
            dirty = FALSE;
        }
        return dirty;
    }

    @Override
    public long getUt() {
        return ut;
    }

    public String getCt() {
        return ct;
    }

    public void setLocId(Long locId) {
        this.locId = locId;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public void setDeleted(Integer deleted) {
        this.deleted = deleted;
    }

    @Override
    public void setDirty(Integer dirty) {
        this.dirty = dirty;
    }

    @Override
    public void setUt(long ut) {
        this.ut = ut;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    /**
     * uid的处理逻辑是: 获取数据中的uid, 没有则取当前登录用户id
     *
     */
    public String getUid() {
        // The fallback is not stored into the field, so an entity without a uid follows whichever
        // user is current at each call, including each save.
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }
        return HzPlatform.currentUserID;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
