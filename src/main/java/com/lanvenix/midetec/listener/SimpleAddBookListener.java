/*
 * Handles actions on a recommended book for one activity and Entry. Adding marks the book as added
 * and hands it to AddBookUtils. Both read actions open WebActivity with the book and the entry as
 * extras. The position argument is ignored in all three.
 */
package com.lanvenix.midetec.listener;

import android.app.Activity;
import android.content.Intent;

import com.lanvenix.midetec.WebActivity;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.domain.RecommendBook;
import com.lanvenix.midetec.listitem.listener.AddBookListener;
import com.lanvenix.midetec.util.AddBookUtils;
import com.lanvenix.midetec.preference.BundleParamName;

public class SimpleAddBookListener implements AddBookListener {

	private Activity activity = null;
	private Entry entry = null;

	public SimpleAddBookListener(Activity activity, Entry entry) {
		this.activity = activity;
		this.entry = entry;
	}

	@Override
	public void addBook(int position, RecommendBook book) {
		// The added flag is set on the book object itself before it goes to AddBookUtils together
		// with the entry.
		book.setAdd(true);
		AddBookUtils.addRecommendBook(activity, book, entry);
	}

	@Override
	public void tryRead(int position, RecommendBook book) {
		Intent intent = new Intent(activity, WebActivity.class);
		// These putExtra overloads require the book and entry types to be Parcelable or
		// Serializable.
		intent.putExtra(BundleParamName.TRY_READ_BOOK, book);
		intent.putExtra(BundleParamName.OPEN_ENTRY, entry);
		activity.startActivity(intent);
	}

	@Override
	public void tryReadDetail(int position, RecommendBook book) {
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra(BundleParamName.TRY_READ_BOOK, book);
		// The only difference from tryRead is this TRY_READ_BOOK_DETAIL flag set to true.
		intent.putExtra(BundleParamName.TRY_READ_BOOK_DETAIL, true);
		intent.putExtra(BundleParamName.OPEN_ENTRY, entry);
		activity.startActivity(intent);
	}

}
