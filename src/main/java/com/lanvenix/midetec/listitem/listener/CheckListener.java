package com.lanvenix.midetec.listitem.listener;

public interface CheckListener {
	/**
	 * 选中的监听，在CheckBox被选中取消时会调用
	 * 
	 * @param position
	 *            选中的项目
	 */
	void check(int position);

}
