/*
 * Exposes the device contact list through the system-contact cache of a DataCacheFactory fetched
 * once from the context at construction. Reads return the cache's contents, and
 * refreshSystemContact asks the cache to reload.
 */
package com.lanvenix.midetec.engine.impl;

import android.content.Context;

import com.lanvenix.midetec.cache.db.DataCacheFactory;
import com.lanvenix.midetec.domain.TelContact;
import com.lanvenix.midetec.engine.ICacheEngine;

import java.util.List;

public class CacheEngineImpl implements ICacheEngine {

	private DataCacheFactory cacheFactory;

	public CacheEngineImpl(Context context) {
		cacheFactory = DataCacheFactory.getInstance(context);
	}

	@Override
	public List<TelContact> getSystemContact() {
		return cacheFactory.getSystemContactCache().getAllSystemContact();
	}

	@Override
	public void refreshSystemContact() {
		cacheFactory.getSystemContactCache().reloadCache();
	}

}
