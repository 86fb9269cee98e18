/*
 * Callback that receives the DynamicMessage whose row is to be deleted.
 */
package com.lanvenix.midetec.listitem.listener;

import com.lanvenix.midetec.domain.DynamicMessage;

public interface DeleteMessageListener {
	void deleteItem(DynamicMessage message);
}
