package com.lanvenix.midetec.preference;

/**
 * 
 * Description: 用户状态
 */
public interface UserStatus {
	/**
	 * 用户上线
	 */
	int USER_ONLINE = 1;
	
	/**
	 * 用户离线
	 */
	int USER_OFFLINE = 2;
	
	/**
	 * 用户退出
	 */
	int USER_LOGIN_OUT = 3;
}
