/*
 * Declares a generic data-access contract for entity types: single-row, list, count and paged
 * reads that take the class each row is mapped into, plus logical delete, physical delete and
 * save. Reads can be driven three ways: a raw SQL builder, a QueryBuilder, or a selection string
 * with positional selectionArgs. The raw-SQL and selection variants also take an IExecuteCallback
 * that turns a Cursor into the result. Writes are limited to SyncBase types, whose instances carry
 * their own save, delete and deletePhysics behaviour keyed by a string id.
 */
package com.lanvenix.midetec.database.base;

import com.lanvenix.midetec.database.domain.base.SyncBase;
import com.lanvenix.midetec.database.querybuilder.IExecuteCallback;
import com.lanvenix.midetec.database.querybuilder.Page;
import com.lanvenix.midetec.database.querybuilder.QueryBuilder;
import com.lanvenix.midetec.database.querybuilder.SqlQueryBuilder;

import java.util.List;

/**
 * Paging takes a start offset and a limit; findPage wraps the rows in a Page, while the
 * four-argument findList returns only the rows.
 */
public interface IBaseService {

    /**
     *  使用原生sql语句查询一条记录
     */
    public <M> M findOne(Class<M> clazz, SqlQueryBuilder queryBuilder, IExecuteCallback callback);


    /**
     *  使用QueryBuilder查询一条记录
     */
    public <M> M findOne(Class<M> clazz, QueryBuilder queryBuilder);


    /**
     *  使用selection,selectionArgs查询一条记录
     */
    public <M> M findOne(Class<M> clazz, String selection, String[] selectionArgs, IExecuteCallback callback);


    /**
     *  使用原生sql语句查询
     */
    public int count(String sql, String[] selectionArgs);



    /**
     * 使用QueryBuilder查询多条记录总数
     */
    public <M> int count(Class<M> clazz, QueryBuilder queryBuilder);

    /**
     *  使用原生sql语句查询一批数据
     */
    public <M> List<M> findList(Class<M> clazz, SqlQueryBuilder queryBuilder, IExecuteCallback callback);

    /**
     *  使用QueryBuilder查询一批数据
     */
    public <M> List<M> findList(Class<M> clazz, QueryBuilder queryBuilder);


    /**
     *  使用selection,selectionArgs查询一批数据记录
     */
    public <M> List<M> findList(Class<M> clazz, String selection, String[] selectionArgs,IExecuteCallback callback);


    /**
     *  使用QueryBuilder 以及分页查询数据
     */
    public <T> List<T> findList(Class<T> clazz,QueryBuilder queryBuilder,int start,int limit);


    /**
     * 使用QueryBuilder 查询分页数据
     */
    public <M> Page<M> findPage(Class<M> clazz, QueryBuilder conditions, int start, int limit);

    /**
     * 使用ID查询对象
     */
    public <M> M get(Class<M> clazz, String id);




    /**
     *  查找类型的所有记录
     */
    public <M> List<M> findAll(Class<M> clazz);

    /**
     * 逻辑删除对象
     */
    public <M extends SyncBase> void delete(Class<M> clazz, String id);

    /**
     * 物理删除对象
     */
    public <M extends SyncBase> void deletePhysics(Class<M> clazz, String id);


    /**
     * 物理批量删除
     */
    public <M extends SyncBase> void deletePhysicsList(Class<M> clazz, List<String> ids);

    /**
     * 保存对象，没有会新增记录，有则更新
     */
    public <M extends SyncBase> void save(M obj);

    /**
     * 批量保存
     */
    public <M extends SyncBase> void saveList(List<M> list);

}
