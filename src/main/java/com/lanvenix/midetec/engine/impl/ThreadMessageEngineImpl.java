/*
 * Pages and stores the messages of one thread, using raw SQL and a cursor callback that fills each
 * ThreadMessage. addMessages saves incoming messages only while they are newer than the latest one
 * stored.
 */
package com.lanvenix.midetec.engine.impl;

import android.database.Cursor;

import com.lanvenix.midetec.HzPlatform;
import com.lanvenix.midetec.database.base.IBaseService;
import com.lanvenix.midetec.database.querybuilder.IExecuteCallback;
import com.lanvenix.midetec.domain.ThreadMessage;
import com.lanvenix.midetec.engine.IThreadMessageEngine;
import com.lanvenix.midetec.util.DateUtils;

import java.util.List;

public class ThreadMessageEngineImpl implements IThreadMessageEngine {
	private IBaseService baseService = null;
	public ThreadMessageEngineImpl(IBaseService baseService) {
		this.baseService = baseService;
	}
	@Override
	public List<ThreadMessage> getMessageList(String tid, int start, int count) {
		// count and start are ints formatted straight into LIMIT and OFFSET, newest ct first; for
		// example, start 20 and count 10 return the 21st to 30th newest.
		String sql = String.format("select * from %s where tid=? order by %s desc limit %s offset %s", ThreadMessage.TABLE_NAME,ThreadMessage.CT,count,start);
		return baseService.findList(ThreadMessage.class, sql, new String[]{tid},new IExecuteCallback() {
			@Override
			public ThreadMessage execute(Cursor cursor) {
				ThreadMessage t = new ThreadMessage();
		    	t.init(cursor);
		    	return t;
			}
		});
	}

	@Override
	public void addMessage(ThreadMessage message) {
		baseService.save(message);
	}

	@Override
	public void addMessages(List<ThreadMessage> messages) {
		if(messages==null || messages.size()==0)return;
		// The latest stored row is looked up by the first message's tid and the current user, so
		// the whole list is taken to belong to that one thread.
		ThreadMessage firstMessage = messages.get(0);
		String sql = String.format("select * from %s where tid=? and uid=? order by %s desc limit 1", ThreadMessage.TABLE_NAME,ThreadMessage.CT);
		ThreadMessage mostRecentMessage = baseService.findOne(ThreadMessage.class, sql, new String[]{firstMessage.getTid(),HzPlatform.currentUserID}, new IExecuteCallback(){
			
			@Override
			public ThreadMessage execute(Cursor cursor) {
				ThreadMessage t = new ThreadMessage();
		    	t.init(cursor);
		    	return t;
			}
		});
		//从最新的那条开始开始比较
		for (ThreadMessage t : messages) {
			// The list is read newest first: the first message at or before the stored latest time
			// returns from the method, skipping the rest. With nothing stored the cutoff is 0.
			long currentCreateTime = DateUtils.getTimeMillis(t.getCt());
			long topCreateTime = mostRecentMessage==null?0:DateUtils.getTimeMillis(mostRecentMessage.getCt());
			//只通过时间来判断，只要时间不比本地最新的一条新的都不会继续插入
			if (currentCreateTime <= topCreateTime) {
				return;
			}
			addMessage(t);
		}
	}
}
