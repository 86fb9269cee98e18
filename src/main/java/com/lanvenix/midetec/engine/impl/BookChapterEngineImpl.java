/*
 * Stores and reads a book's chapter catalog and bookmarks, both keyed by the entry's bid.
 * Client-made catalogs are inserted with fresh ids and their list position as seq. Server catalogs
 * are written with replace and then stamp the catalog SyncTime with the current time. Reads return
 * chapters ordered by seq and bookmarks by descending locId. Catalog writes go straight to
 * HzPlatform's SQLiteDatabase rather than through baseService.
 */
package com.lanvenix.midetec.engine.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanvenix.midetec.HzPlatform;
import com.lanvenix.midetec.database.base.IBaseService;
import com.lanvenix.midetec.database.querybuilder.IExecuteCallback;
import com.lanvenix.midetec.database.querybuilder.QueryBuilder;
import com.lanvenix.midetec.domain.BookChapter;
import com.lanvenix.midetec.domain.Bookmark;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.domain.SyncTime;
import com.lanvenix.midetec.engine.IBookChapterEngine;
import com.lanvenix.midetec.engine.base.BaseEngineImpl;
import com.lanvenix.midetec.util.HashUtils;

import java.util.List;

public class BookChapterEngineImpl extends BaseEngineImpl implements
        IBookChapterEngine {
    public BookChapterEngineImpl(IBaseService baseService) {
        super(baseService);
    }

    /**
     * Each chapter object is changed in place with a new id, seq set to its list index (0, 1,
     * 2...) and ut set to 0, so findBookChaptersByEntry returns them in the order passed in.
     */
    public void saveCatalogsFromClient(List<BookChapter> list) {
        if (list != null && list.size() > 0) {
            SQLiteDatabase database = HzPlatform.getDatabase();
            for (int i = 0; i < list.size(); i++) {
                BookChapter b = list.get(i);
                b.setId(HashUtils.getTalkID());
                b.setSeq(i);
                b.setUt(0L);
                database.insert("catalog", null, b.getContentValues());
            }
        }
    }

    /**
     * Returns null when the entry is null or its bid is empty; otherwise returns that bid's
     * catalog rows sorted by seq.
     */
    public List<BookChapter> findBookChaptersByEntry(Entry entry) {
        if (entry != null) {
            String bookId = entry.getBid();
            if (!TextUtils.isEmpty(bookId)) {
                String sql = "select * from catalog where bid=? order by seq";
                return baseService.findList(BookChapter.class, sql, new String[]{bookId}, new IExecuteCallback() {
                    @Override
                    public BookChapter execute(Cursor cursor) {
                        BookChapter b = new BookChapter();
                        b.init(cursor);
                        return b;
                    }
                });
            }
        }
        return null;
    }

    @Override
    public void saveCatalogsFromServer(List<BookChapter> list) {
        if (list != null && list.size() > 0) {
            SQLiteDatabase database = HzPlatform.getDatabase();
            for (BookChapter chapter : list) {
                // replace inserts a row or overwrites one with a matching key, so the server's ids
                // and seq are kept and a resent catalog does not fail on duplicates.
                database.replace("catalog",//表名
                        null,
                        chapter.getContentValues());
            }
            // The sync time is stamped only when at least one chapter was written.
            QueryBuilder qb = QueryBuilder.newInstance();
            qb.eq("tableName", BookChapter.TABLE_NAME.toLowerCase());
            qb.eq("uid", HzPlatform.currentUserID);
            // Assumes the current user's SyncTime row for "catalog" already exists (made at
            // login); otherwise the next line throws.
            SyncTime syncTime = baseService.findOne(SyncTime.class, qb);
            syncTime.setSyncTimeMillis(System.currentTimeMillis());
            baseService.save(syncTime);
        }
    }

    public void deleteBookChapterByEntry(Entry entry) {
        if (entry != null) {
            String bookId = entry.getBid();
            if (!TextUtils.isEmpty(bookId)) {

            }
        }

    }

    /**
     * Null when the entry is null or has no bid; otherwise the bookmarks with that bid, highest
     * locId first.
     */
    public List<Bookmark> findBookmarksByEntry(Entry entry) {
        List<Bookmark> list = null;
        if (entry != null) {
            String entryId = entry.getBid();
            if (!TextUtils.isEmpty(entryId)) {
                QueryBuilder queryBuilder = QueryBuilder.newInstance();
                queryBuilder.eq("bid", entry.getBid());
                queryBuilder.orderByDesc("locId");
                list = baseService.findList(Bookmark.class, queryBuilder);
            }
        }
        return list;
    }

}
