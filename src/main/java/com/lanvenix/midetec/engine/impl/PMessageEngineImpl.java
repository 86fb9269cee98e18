/*
 * Stores and pages private messages between the current user and one contact. getMessageList puts
 * the contact id into raw SQL after escaping quotes. addMessages inserts only messages newer than
 * the latest one stored, and fills in each sender's name and cover before saving.
 */
package com.lanvenix.midetec.engine.impl;

import android.database.Cursor;

import com.lanvenix.midetec.HzPlatform;
import com.lanvenix.midetec.database.base.IBaseService;
import com.lanvenix.midetec.database.querybuilder.IExecuteCallback;
import com.lanvenix.midetec.database.querybuilder.QueryBuilder;
import com.lanvenix.midetec.domain.Contacts;
import com.lanvenix.midetec.domain.PMessage;
import com.lanvenix.midetec.domain.User;
import com.lanvenix.midetec.engine.IPMessageEngine;
import com.lanvenix.midetec.util.DateUtils;

import java.util.List;

public class PMessageEngineImpl implements IPMessageEngine {
	private IBaseService baseService = null;
	public PMessageEngineImpl(IBaseService baseService) {
		this.baseService = baseService;
	}
	@Override
	public List<PMessage> getMessageList(String fid, int start, int count) {
		QueryBuilder queryBuilder = QueryBuilder.newInstance();
		queryBuilder.eq("type", 0);
		// Doubling each single quote keeps the id inside the quoted SQL literal it is formatted
		// into.
		String literal = escapeLiteral(fid);
		queryBuilder.addSql(String.format("(sid='%s' OR rid='%s')",literal,literal));
		queryBuilder.orderByDesc("ct");
		// Type 0 messages where fid is sender or receiver, newest ct first, paged by start and
		// count.
		return baseService.findList(PMessage.class, queryBuilder,start,count);
	}

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public void addMessage(PMessage message) {
		baseService.save(message);
	}

	@Override
	public void addMessages(List<PMessage> messages,User user,Contacts contact) {
		if(messages==null || messages.size()==0)return;
		
		// The latest stored message for this contact under the current user sets the cutoff for
		// the loop below.
		PMessage mostRecentMessage = baseService.findOne(PMessage.class, String.format("select * from %s where (sid=? or rid=?) and uid=? order by %s desc limit 1", PMessage.TABLE_NAME,PMessage.CT), new String[]{contact.getFid(),contact.getFid(),HzPlatform.currentUserID}, new IExecuteCallback() {
			
			@Override
			public PMessage execute(Cursor cursor) {
				PMessage t = new PMessage();
		    	t.init(cursor);
		    	return t;
			}
		});
		//从最新的那条开始开始比较
		for (PMessage t : messages) {
			// The first message not newer than the stored latest ends the whole call, so the input
			// is read newest first. Example: with the stored latest at 10:00, input of 10:05,
			// 10:02 and 09:58 inserts the first two and returns at the third. With nothing stored
			// the cutoff is 0.
			long currentCreateTime = DateUtils.getTimeMillis(t.getCt());
			long topCreateTime = mostRecentMessage==null?0:DateUtils.getTimeMillis(mostRecentMessage.getCt());
			//只通过时间来判断，只要时间不比本地最新的一条新的都不会继续插入
			if (currentCreateTime <= topCreateTime) {
				return;
			}
			// Sender fields come from user when it sent the message, otherwise from contact.
			if (user.getId().equals(t.getSid())) {
				t.setScover(user.getCover());
				t.setSname(user.getName());
			}else {
				t.setScover(contact.getCover());
				t.setSname(contact.getName());
			}
			addMessage(t);
		}
	}

}
