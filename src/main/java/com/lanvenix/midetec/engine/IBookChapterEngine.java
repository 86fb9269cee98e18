/*
 * Declares chapter and bookmark lookups keyed by an Entry, deletion of an Entry's chapters, and
 * two save paths for chapter lists, one for lists from the client and one for lists from the
 * server, on top of IBaseEngine.
 */
package com.lanvenix.midetec.engine;

import com.lanvenix.midetec.domain.BookChapter;
import com.lanvenix.midetec.domain.Bookmark;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.engine.base.IBaseEngine;

import java.util.List;

/**
 * desc   :响应本地化的方法
 */
public interface IBookChapterEngine extends IBaseEngine {

    List<BookChapter> findBookChaptersByEntry(Entry entry);

    void deleteBookChapterByEntry(Entry entry);

    List<Bookmark> findBookmarksByEntry(Entry entry);

    void saveCatalogsFromClient(List<BookChapter> bookChapters);

    void saveCatalogsFromServer(List<BookChapter> bookChapters);
}
