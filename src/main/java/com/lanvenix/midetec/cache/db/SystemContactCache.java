/*
 * Loads the phone's contact list through ContactUtils and holds it in a soft reference. The list
 * is loaded again on reloadCache, or when it has been reclaimed before a read.
 */
package com.lanvenix.midetec.cache.db;

import android.content.Context;

import com.lanvenix.midetec.domain.TelContact;
import com.lanvenix.midetec.util.ContactUtils;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 系统通讯录缓存
 *
 */
public class SystemContactCache {
	
	private SoftReference<List<TelContact>> sr;
	private Context mContext;
	
	SystemContactCache(Context context) {
		mContext = context;
		initCache();
	}
	
	private void initCache() {
		List<TelContact> contacts = ContactUtils.getContacts(mContext);
		sr = new SoftReference<List<TelContact>>(contacts);
	}
	
	/**
	 * 重新加载一次通讯录缓存
	 */
	public void reloadCache() {
		initCache();
	}
	
	/**
	 * 得到所有的通讯录
	 * @return
	 */
	public List<TelContact> getAllSystemContact(){
		// Loads again when the collector has cleared the list.
		if (sr.get() == null) {
			initCache();
		}
		return sr.get();
	}
	
}
