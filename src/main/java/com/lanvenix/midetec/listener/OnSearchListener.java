package com.lanvenix.midetec.listener;

/**
 * searchListener
 * 
 *
 */
public interface OnSearchListener {

	/**
	 * 搜索条是否收缩
	 * 
	 * @param isOpen
	 */
	public void searchIsOpen(boolean isOpen);

}
