/*
 * Integer user-rank codes; ADVANCE_USER is 5, which falls between NORMAL_USER at 0 and
 * VERIFIED_USER at 10.
 */
package com.lanvenix.midetec.preference;

public interface UserType {
    /**
	 * 普通用户
	 */
	int NORMAL_USER = 0;
	/**
	 * 已认证用户(绿v)
	 */
	int VERIFIED_USER = 10;
	
	/**
	 * 亁书编辑
	 */
	int EDITOR_USER = 20;
	
	/**
	 * 管理员
	 */
	int ADMIN_USER = 100;
	
	/**
	 * 高级用户
	 */
	int ADVANCE_USER = 5;

}
