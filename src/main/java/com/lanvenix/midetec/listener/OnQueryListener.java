package com.lanvenix.midetec.listener;

/**
 * 搜索条ListView监听器
 * 
 *
 */
public interface OnQueryListener {

	/**
	 * 文字改变事件
	 * 
	 * @param newText
	 */
	public void textChange(CharSequence newText);

	/**
	 * 搜索按钮事件
	 * 
	 * @param query
	 */
	public void submitText(CharSequence query);

}
