package com.lanvenix.midetec.preference;

/**
 * 消息 
 */
public interface MessageType {
    /**
	 *   普通代码消息
	 */
	int TALK = 0;
	
	/**
	 * @
	 */
	int AT = 1;
	
	/**
	 * 私信
	 */
	int LETTER = 2;
	
	/**
	 * 邀填写本书
	 */
	int GROUP_READ_INVITE = 3;
	
	/**
	 * 被邀请填写本书
	 */
	int GROUP_READ_INVITED = 4;
	
	/**
	 * 系统消息：你被推荐为编辑，审核者...
	 */
	int SYSTEM_MESSAGE = 5;
	
	/**
	 * 亁书推荐
	 */
	int SYSTEM_BOOK_RECOMMEND = 6;
	
	/**
	 * 邀请关注
	 */
	int FRIEND_INVITE = 7;
	
	/**
	 * 被邀请关注
	 */
	int FRIEND_INVITED = 8;
	
	/**
	 * 亁书推荐@的书籍
	 */
	int SYSTEM_BOOK = 9;
}
