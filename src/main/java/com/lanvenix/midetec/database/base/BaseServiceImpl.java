package com.lanvenix.midetec.database.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvenix.midetec.HzPlatform;
import com.lanvenix.midetec.database.MyOpenHelper;
import com.lanvenix.midetec.database.TableClassRegist;
import com.lanvenix.midetec.database.domain.base.Base;
import com.lanvenix.midetec.database.domain.base.DataInit;
import com.lanvenix.midetec.database.domain.base.SyncBase;
import com.lanvenix.midetec.database.querybuilder.IExecuteCallback;
import com.lanvenix.midetec.database.querybuilder.Page;
import com.lanvenix.midetec.database.querybuilder.QueryBuilder;
import com.lanvenix.midetec.database.querybuilder.SqlQueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * IBaseService over the app's SQLite database.
 *
 * Table names come from TableClassRegist, so every class given to the QueryBuilder, get, findAll
 * and delete methods must be registered there. QueryBuilder reads select whole rows ("select *")
 * and turn each into a new instance of the class through its public no-argument constructor and
 * DataInit.init(cursor). They add no filter of their own: soft-deleted rows and rows of other
 * users are returned unless the QueryBuilder excludes them.
 *
 * The raw-SQL reads hand the cursor, positioned on each row in turn, to the callback; findOne
 * returns null without calling it when there is no row. Cursors are always closed here.
 *
 * Saves go through the object's own SyncBase.save(), which inserts or updates by id.
 */
public class BaseServiceImpl implements IBaseService {

    /** Ids per DELETE statement in deletePhysicsList, well below SQLite's 999 bound arguments. */
    private static final int DELETE_BATCH = 100;

    private final MyOpenHelper dbHelper;
    private final TableClassRegist tableClassRegist;

    public BaseServiceImpl(MyOpenHelper dbHelper, TableClassRegist tableClassRegist) {
        this.dbHelper = dbHelper;
        this.tableClassRegist = tableClassRegist;
    }

    @Override
    public <M> M findOne(Class<M> clazz, SqlQueryBuilder queryBuilder, IExecuteCallback callback) {
        return findOne(clazz, queryBuilder.getSql(), queryBuilder.getArgs(), callback);
    }

    @Override
    public <M> M findOne(Class<M> clazz, QueryBuilder queryBuilder) {
        // The leading space is needed because the clause is appended straight after the table name
        // or the ORDER BY.
        List<M> list = query(clazz, queryBuilder, " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public <M> M findOne(Class<M> clazz, String selection, String[] selectionArgs, IExecuteCallback callback) {
        Cursor cursor = getDatabase().rawQuery(selection, selectionArgs);
        try {
            if (cursor.moveToFirst()) {
                // Only the first row reaches the callback.
                return callback.execute(cursor);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public int count(String sql, String[] selectionArgs) {
        Cursor cursor = getDatabase().rawQuery(sql, selectionArgs);
        try {
            // A query that returns no row counts as 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    @Override
    public <M> int count(Class<M> clazz, QueryBuilder queryBuilder) {
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(getTableName(clazz));
        appendWhere(sql, queryBuilder);
        return count(sql.toString(), queryBuilder == null ? null : queryBuilder.getSelectionArgs());
    }

    @Override
    public <M> List<M> findList(Class<M> clazz, SqlQueryBuilder queryBuilder, IExecuteCallback callback) {
        return findList(clazz, queryBuilder.getSql(), queryBuilder.getArgs(), callback);
    }

    @Override
    public <M> List<M> findList(Class<M> clazz, QueryBuilder queryBuilder) {
        return query(clazz, queryBuilder, null);
    }

    @Override
    public <M> List<M> findList(Class<M> clazz, String selection, String[] selectionArgs, IExecuteCallback callback) {
        List<M> result = new ArrayList<M>();
        Cursor cursor = getDatabase().rawQuery(selection, selectionArgs);
        try {
            // moveToNext starts before the first row, so every row, the first included, reaches
            // the callback.
            while (cursor.moveToNext()) {
                M m = callback.execute(cursor);
                result.add(m);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Rows start to start + limit - 1 of the ordered result (LIMIT limit OFFSET start); a negative
     * limit means no limit.
     */
    @Override
    public <T> List<T> findList(Class<T> clazz, QueryBuilder queryBuilder, int start, int limit) {
        return query(clazz, queryBuilder, limitClause(start, limit));
    }

    @Override
    public <M> Page<M> findPage(Class<M> clazz, QueryBuilder conditions, int start, int limit) {
        // The total counts every matching row regardless of start and limit, so Page can tell how
        // many pages exist.
        int totalCount = count(clazz, conditions);
        List<M> list = query(clazz, conditions, limitClause(start, limit));
        return new Page<M>(list, start, limit, totalCount);
    }

    /**
     * Returns null for a null id or when no row has this id.
     */
    @Override
    public <M> M get(Class<M> clazz, String id) {
        if (id == null) {
            return null;
        }
        QueryBuilder qb = QueryBuilder.newInstance();
        qb.eq(Base.ID, id);
        return findOne(clazz, qb);
    }

    @Override
    public <M> List<M> findAll(Class<M> clazz) {
        return query(clazz, null, null);
    }

    /**
     * Flags the row as deleted and stamps ut with the current time, so the deletion is reported by
     * the next sync (BaseEngineImpl.getDeletedIds) before the row is purged.
     */
    @Override
    public <M extends SyncBase> void delete(Class<M> clazz, String id) {
        if (id == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // An unknown id updates no row and raises no error.
        values.put(Base.DELETED, Base.TRUE);
        values.put(Base.UT, System.currentTimeMillis());
        getDatabase().update(getTableName(clazz), values, Base.ID + "=?", new String[]{id});
    }

    @Override
    public <M extends SyncBase> void deletePhysics(Class<M> clazz, String id) {
        if (id == null) {
            return;
        }
        // The row is gone at once, so the next sync cannot report this deletion.
        getDatabase().delete(getTableName(clazz), Base.ID + "=?", new String[]{id});
    }

    /**
     * Removes the rows with these ids in one transaction; null ids are skipped and a null or empty
     * list does nothing.
     */
    @Override
    public <M extends SyncBase> void deletePhysicsList(Class<M> clazz, List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        String table = getTableName(clazz);
        List<String> batch = new ArrayList<String>();
        SQLiteDatabase db = getDatabase();
        // A failure in any batch rolls back all of them, including batches that already ran.
        db.beginTransaction();
        try {
            for (String id : ids) {
                if (id == null) {
                    continue;
                }
                batch.add(id);
                // Example: 250 ids are deleted as 100, then 100, then the remaining 50 after the
                // loop.
                if (batch.size() == DELETE_BATCH) {
                    deleteBatch(db, table, batch);
                    batch.clear();
                }
            }
            if (!batch.isEmpty()) {
                deleteBatch(db, table, batch);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public <M extends SyncBase> void save(M obj) {
        if (obj != null) {
            obj.save();
        }
    }

    /**
     * Saves each element (null elements are skipped) in one transaction, on the same database the
     * objects' own save() writes to.
     */
    @Override
    public <M extends SyncBase> void saveList(List<M> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // HzPlatform's database is used because each save() writes there. This helper's database
        // is the fallback when the platform has none.
        SQLiteDatabase db = HzPlatform.getDatabase();
        if (db == null) {
            db = getDatabase();
        }
        db.beginTransaction();
        try {
            for (M m : list) {
                if (m != null) {
                    m.save();
                }
            }
            // An exception from any save rolls back every earlier save in the list.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void deleteBatch(SQLiteDatabase db, String table, List<String> ids) {
        StringBuilder where = new StringBuilder(Base.ID).append(" IN (");
        for (int i = 0; i < ids.size(); i++) {
            where.append(i == 0 ? "?" : ",?");
        }
        where.append(')');
        db.delete(table, where.toString(), ids.toArray(new String[ids.size()]));
    }

    /**
     * select * from the class's table with the builder's conditions and order, plus an optional
     * limit clause; each row becomes a new instance of the class.
     */
    private <M> List<M> query(Class<M> clazz, QueryBuilder queryBuilder, String limit) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(getTableName(clazz));
        appendWhere(sql, queryBuilder);
        // ORDER BY must come before LIMIT in SQLite, so the order is appended first.
        String orderBy = queryBuilder == null ? null : queryBuilder.getOrderBy();
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(limit);
        }
        String[] args = queryBuilder == null ? null : queryBuilder.getSelectionArgs();
        List<M> result = new ArrayList<M>();
        Cursor cursor = getDatabase().rawQuery(sql.toString(), args);
        try {
            while (cursor.moveToNext()) {
                result.add(newEntity(clazz, cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private void appendWhere(StringBuilder sql, QueryBuilder queryBuilder) {
        String selection = queryBuilder == null ? null : queryBuilder.getSelection();
        if (selection != null) {
            sql.append(" WHERE ").append(selection);
        }
    }

    private String limitClause(int start, int limit) {
        // Example: start -5 and limit 20 give " LIMIT 20 OFFSET 0". In SQLite a negative LIMIT
        // means no limit.
        return " LIMIT " + limit + " OFFSET " + Math.max(start, 0);
    }

    private <M> M newEntity(Class<M> clazz, Cursor cursor) {
        M m;
        try {
            // Needs a public no-argument constructor. Any failure here is rethrown as a
            // RuntimeException.
            m = clazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("cannot instantiate " + clazz.getName()
                    + "; a public no-argument constructor is required", e);
        }
        if (!(m instanceof DataInit)) {
            throw new IllegalArgumentException(clazz.getName() + " does not implement DataInit");
        }
        ((DataInit) m).init(cursor);
        return m;
    }

    private String getTableName(Class<?> clazz) {
        String tableName = tableClassRegist.getTableName(clazz);
        if (tableName == null) {
            throw new IllegalArgumentException("no table registered for " + clazz.getName());
        }
        return tableName;
    }

    /**
     * The helper given to the constructor, or the platform's one when it was created without.
     */
    private SQLiteDatabase getDatabase() {
        // Looked up on every call rather than kept.
        SQLiteDatabase db = dbHelper != null ? dbHelper.getDatabase() : HzPlatform.getDatabase();
        if (db == null) {
            throw new IllegalStateException("no database: HzPlatform.setDbHelper has not been called");
        }
        return db;
    }
}
