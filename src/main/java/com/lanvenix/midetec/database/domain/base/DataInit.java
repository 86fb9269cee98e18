package com.lanvenix.midetec.database.domain.base;

import android.database.Cursor;

/**
 * 实现了这一接口的对象,通过数据库游标完成数据初始化
 */
public interface DataInit {
    /**
     * 使用数据库游标完成数据初始化
     * @param cursor
     */
    public void init(Cursor cursor);
}
