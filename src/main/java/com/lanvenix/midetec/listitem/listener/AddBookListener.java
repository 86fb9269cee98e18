/*
 * Callback with three actions on a RecommendBook at a list position: addBook, tryRead and
 * tryReadDetail.
 */
package com.lanvenix.midetec.listitem.listener;

import com.lanvenix.midetec.domain.RecommendBook;

public interface AddBookListener {
	void addBook(int position, RecommendBook book);

	void tryRead(int position, RecommendBook book);

	void tryReadDetail(int position, RecommendBook book);
}
