/*
 * Callback taking a clicked DynamicMessage and its list position.
 */
package com.lanvenix.midetec.listitem.listener;

import com.lanvenix.midetec.domain.DynamicMessage;

public interface MessageListener {
	void clickMessage(DynamicMessage message, int position);
}
