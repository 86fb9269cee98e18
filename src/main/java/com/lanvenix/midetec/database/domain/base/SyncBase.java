package com.lanvenix.midetec.database.domain.base;

/**
 * A row that supports sync. The setters for id, dirty and ut let a sync layer copy remote state
 * onto a local object before calling save.
 */
public interface SyncBase extends DataInit {
    /**
     * 保存当前对象到数据库
     * 如果有id => 更新
     * 如果无id => 新增
     */
    void save();

    /**
     * 标识逻辑删除 delete = 1
     */
    void delete();

    /**
     * 物理删除
     */
    void deletePhysics();

    /**
     * 获取当前表名
     */
    public String getTableName();

    /**
     * 获取当前类的ID
     */
    public String getId();

    /**
     * 获取最后更新的毫秒数
     */
    public long getUt();


    public void setId(String id);

    public void setDirty(Integer dirty);

    public void setUt(long ut);

}
