/*
 * Maps a query Cursor to a result of the caller-chosen type T.
 */
package com.lanvenix.midetec.database.querybuilder;

import android.database.Cursor;

public interface IExecuteCallback {
    /**
     *  根据游标生成结果
     */
    public <T> T execute(Cursor cursor);
}
