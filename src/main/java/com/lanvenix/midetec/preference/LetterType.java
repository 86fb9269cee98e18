package com.lanvenix.midetec.preference;

/**
 *  私信 
 */
public interface LetterType {

    /**
	 *   普通消息
	 */
	int LETTER = 0;
	/**
	 * 好友邀请
	 */
	int INVITE_FRIEND = 1;
	/**
	 *邀请好友（系统）
	 */
	int INVITE_BOOK = 2;
	/**
	 * 亁书邀新用户
	 */
	int SYSTEM_INVITE = 3;
	/**
	 * 好友邀请你的
	 */
	int FRIEND_INVITE = 11;
	/**
	 * 邀请亁书（好友）
	 */
	int BOOK_INVITE = 22;

}
