/*
 * Reads and updates dynamic messages through an IBaseService. It pages them by newest ut, counts
 * them by type, and clears a message's count while updating the related book entry.
 */
package com.lanvenix.midetec.engine.impl;

import com.lanvenix.midetec.HzPlatform;
import com.lanvenix.midetec.database.base.IBaseService;
import com.lanvenix.midetec.database.querybuilder.QueryBuilder;
import com.lanvenix.midetec.domain.DynamicMessage;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.engine.IDynamicMessageEngine;
import com.lanvenix.midetec.engine.IEntryEngine;

import java.util.List;

public class DynamicMessageImpl implements IDynamicMessageEngine {

	private IBaseService baseService;

	public DynamicMessageImpl(IBaseService baseService) {
		this.baseService = baseService;
	}

	public void updateTalkInformation(DynamicMessage msg, Entry book) {
		// The count is reset and saved before the book step, so the message is saved even when
		// book is null.
		msg.setCount(0);
		baseService.save(msg);
		if (book != null) {
			IEntryEngine bookEngine = HzPlatform.getBeanFactory().getBean(
					IEntryEngine.class);
			bookEngine.updateBookLrtTime(book);
		}
	}

	public List<DynamicMessage> getInformation(int currentIndex, int maxSize) {
		QueryBuilder qb = QueryBuilder.newInstance();
		// Newest ut first; currentIndex and maxSize go to findList as the start index and the
		// limit.
		qb.orderByDesc("ut");
		List<DynamicMessage> findList = baseService.findList(
				DynamicMessage.class, qb, currentIndex, maxSize);
		return findList;
	}

	public int getMessageSize(int type) {
		QueryBuilder qb = QueryBuilder.newInstance();
		// A type of 0 or less counts every message.
		if(type > 0){
			qb.eq("type", type);
		}
		return baseService.count(DynamicMessage.class, qb);
	}
}
