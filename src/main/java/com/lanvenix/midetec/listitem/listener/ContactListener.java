/*
 * Callback asking to delete the contact row at a position, given that row's list item.
 */
package com.lanvenix.midetec.listitem.listener;

import com.lanvenix.midetec.listitem.ListViewItem;

public interface ContactListener {
	void deleteContact(int position, ListViewItem value);
}
