/*
 * Scan callback; both methods receive a size count and the list of found File objects.
 */
package com.lanvenix.midetec.listitem.listener;

import java.io.File;
import java.util.List;

public interface ScanListener {
	/**
	 * 更新扫描进度
	 */
	public void scaning(int size, List<File> files);

	/**
	 * 扫描完成
	 */
	public void scanFinish(int size, List<File> files);
}
