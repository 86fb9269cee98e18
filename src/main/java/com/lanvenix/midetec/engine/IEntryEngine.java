/*
 * Declares operations on Entry objects, which serve as both folders and books: listing children or
 * going up a level, finding move targets, deleting, and lookups by tid, bid or book and parent id.
 * The remaining methods record a book's download, sharing, read progress and updateBookLrtTime
 * state, and list entries not yet downloaded or uploaded.
 */
package com.lanvenix.midetec.engine;

import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.engine.base.IBaseEngine;

import java.util.List;

public interface IEntryEngine extends IBaseEngine {
    /**
     * backOrUpward false lists the entries inside pEntry; true lists those of pEntry's parent
     * folder, going back up.
     */
    List<Entry> getEntrys(Entry pEntry, boolean backOrUpward);

    void deleteFolder(Entry pEntry);

    List<Entry> getMoveDirs(Entry self);

    Entry getEntryByTid(String tid);

    Entry getEntryByBid(String bid);

    boolean deleteBook(Entry book);

    boolean hasChild(Entry pEntry);

    Entry getBookByBookIdAndParentId(String bookId, String parentId);

    void setBookDownFailed(Entry book);

    List<Entry> getUnDownloads();

    void setShared(Entry entry);

    void updateDownloaded(Entry book);

    void updateReadProgress(Entry book);

    void updateBookLrtTime(Entry book);

    List<Entry> getUnUploads();

    List<Entry> getEntrysByBids(List<String> bids);

    List<Entry> getUserDeletedBooks(Entry entry);
}
