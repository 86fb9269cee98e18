/*
 * Keeps one process-wide factory that lazily builds a single contact cache from the context given
 * to the first getInstance call, and can ask that cache to reload its list.
 */
package com.lanvenix.midetec.cache.db;

import android.content.Context;

public class DataCacheFactory {
	
	private static DataCacheFactory cacheFactory =null;
	private Context mContext;
	private SystemContactCache systemContactCache;
	
	private DataCacheFactory(Context context){
		mContext = context;
	}
	
	public static DataCacheFactory getInstance(Context context){
		// The double-checked lock builds the instance once, so later calls ignore the context they
		// pass.
		if (cacheFactory == null) {
			synchronized (DataCacheFactory.class) {
				if (cacheFactory == null) {
					cacheFactory = new DataCacheFactory(context);
				}
			}
		}
		return cacheFactory;
	}
	
	/**
	 * 获取系统联系人缓存
	 * @return
	 */
	public SystemContactCache getSystemContactCache() {
		if (systemContactCache == null) {
			systemContactCache = new SystemContactCache(mContext);
		}
		return systemContactCache;
	}
	
	public void reloadSystemContact() {
		// Nothing is reloaded until getSystemContactCache has built the cache at least once.
		if (systemContactCache != null) {
			systemContactCache.reloadCache();
		}
	}
	
}
