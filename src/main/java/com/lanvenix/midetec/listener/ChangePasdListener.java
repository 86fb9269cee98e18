/*
 * Callback interface with one method that takes the new password as a string.
 */
package com.lanvenix.midetec.listener;

/**
 * 更改密码监听器
 * 
 *
 */
public interface ChangePasdListener {

	void changePasd(String new_password);

}
