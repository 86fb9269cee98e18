package com.lanvenix.midetec.engine.base;

import com.lanvenix.midetec.database.domain.base.SyncBase;
import com.lanvenix.midetec.database.querybuilder.IExecuteCallback;
import com.lanvenix.midetec.database.querybuilder.Page;
import com.lanvenix.midetec.database.querybuilder.QueryBuilder;
import com.lanvenix.midetec.database.querybuilder.SqlQueryBuilder;

import java.util.List;
import java.util.Map;

/**
 * @see BaseEngineImpl
 */
public interface IBaseEngine {

    <M extends SyncBase> void save(M m);

    <M extends SyncBase> void saveList(List<M> list);

    <M extends SyncBase> void delete(Class<M> clazz, String id);

    /**
     * 实际删除该条记录
     */
    <M extends SyncBase> void deletePhysics(Class<M> clazz, String id);
    // 删除：只需要传入删除对象的list给该方法即可
    <M extends SyncBase> void deletePhysicsList(Class<M> clazz, List<String> deleteIDs);

    <M> M get(Class<M> clazz, String id);

    <M> List<M> findAll(Class<M> clazz);

    <M> int count(Class<M> clazz, QueryBuilder queryBuilder);

    <M> List<M> findList(Class<M> clazz, QueryBuilder queryBuilder);

    <M> List<M> findList(Class<M> clazz, String sql, String[] params,
                         IExecuteCallback callback);

    <M> List<M> findList(Class<M> clazz, SqlQueryBuilder sqb, IExecuteCallback callback);

    <M> M findOne(Class<M> clazz, QueryBuilder queryBuilder);

    <M> M findOne(Class<M> clazz, String sql, String[] params, IExecuteCallback callback);

    <M> M findOne(Class<M> clazz, SqlQueryBuilder sqb, IExecuteCallback callback);

    <T> List<T> findList(Class<T> type, QueryBuilder qb, int beginIndex,
                         int limit);

    <M> Page<M> findPage(Class<M> clazz, QueryBuilder queryBuilder, int start, int limit);

    <M extends SyncBase> Map<String, String> getSyncParams(Class<M> table);

    <M extends SyncBase> List<String> getDeletedIds(Class<M> table);

    /**
     * 用于将服务器的更新更新到本地
     * @param list          来自服务器的等待更新到本地的数据
     * @param <M>           客户端所传入的VO Class是什么，此处就是什么
     */
    <M extends SyncBase> void updateList(List<M> list);

    <M extends SyncBase> List<M> getLocalUpdateList(List<M> dirtys, Class<M> clazz);

}
