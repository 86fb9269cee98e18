/*
 * Callback receiving the view that started a search and its query string.
 */
package com.lanvenix.midetec.listitem.listener;

import android.view.View;

public interface SearchListener {
	void search(View v, String value);
}
