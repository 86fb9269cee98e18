package com.lanvenix.midetec.engine;

import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.engine.base.IBaseEngine;

import java.util.List;

/**
 * Entries form a tree of folders and books; parent entries are passed to list or delete their
 * children.
 */
public interface IEntryEngine extends IBaseEngine {
    /**
     * isFolder picks whether folders or books are listed under pEntry.
     */
    List<Entry> getEntrys(Entry pEntry, boolean isFolder);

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
