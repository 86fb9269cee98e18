/*
 * Reads and saves User rows through raw SQL and a cursor callback. addOrUpdateUser keeps a stored
 * password when the incoming one is blank, and saves only users that end up with a non-blank
 * password.
 */
package com.lanvenix.midetec.engine.impl;

import android.database.Cursor;

import com.lanvenix.midetec.database.base.IBaseService;
import com.lanvenix.midetec.database.querybuilder.IExecuteCallback;
import com.lanvenix.midetec.domain.User;
import com.lanvenix.midetec.engine.IUserEngine;
import com.lanvenix.midetec.util.StringUtils;

import java.util.List;

public class UserEngineImpl implements IUserEngine {
	private IBaseService baseService = null;
	public UserEngineImpl(IBaseService baseService) {
		this.baseService = baseService;
	}
	
	@Override
	public void addOrUpdateUser(final User user) {
		if (user.getId() != null) {
			User dbUser = baseService.findOne(User.class, "select * from user where id=?", new String[]{user.getId()}, new IExecuteCallback() {
				
				@Override
				public User execute(Cursor cursor) {
					User user = new User();
	        		user.init(cursor);
					return user;
				}
			});
			// A blank incoming password, after trimming, takes the stored one, so an update
			// without a password keeps the old one. A new user with no password is never saved.
			if (dbUser != null && StringUtils.isEmptyWithTrim(user.getPassword())) {
				user.setPassword(dbUser.getPassword());
			}
			if (StringUtils.isNotEmptyWithTrim(user.getPassword())) {
				baseService.save(user);
			}
		}
	}

	@Override
	public List<User> getAllUser() {
		String sql = "select * from user";
		return baseService.findList(User.class, sql, null, new IExecuteCallback() {
			
			@Override
			public User execute(Cursor cursor) {
				User user = new User();
        		user.init(cursor);
        		return user;
			}
		});
	}

	@Override
	public User getUserById(String userId) {
		User user = null;
		// A blank id skips the query and returns null.
		if (StringUtils.isNotEmptyWithTrim(userId)) {
			String sql = "select * from user where (id=?)";
			user = baseService.findOne(User.class, sql, new String[]{userId}, new IExecuteCallback() {
				
				@Override
				public User execute(Cursor cursor) {
					User u = null;
					// An empty cursor yields null rather than an empty User.
					if (cursor.getCount() > 0) {
						u = new User();
						u.init(cursor);
					}
					return u;
				}
			});
		}
		return user;
	}
}
