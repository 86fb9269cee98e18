package com.lanvenix.midetec.listitem.listener;

import com.lanvenix.midetec.domain.RecommendBook;

public interface AddBookListener {
	void addBook(int position, RecommendBook value);

	void tryRead(int position, RecommendBook object);

	void tryReadDetail(int position, RecommendBook object);
}
