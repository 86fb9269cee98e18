/*
 * Keeps one shared instance per service interface in a map keyed by that interface's Class, filled
 * in the constructor and read back through getBean. The constructor creates the TableClassRegist
 * and hands it to HzPlatform, then builds a BaseServiceImpl over HzPlatform's database helper,
 * then builds the engines. Each engine except the cache engine receives that same base service;
 * the cache engine gets the Context instead.
 */
package com.lanvenix.midetec;

import android.content.Context;

import com.lanvenix.midetec.database.TableClassRegist;
import com.lanvenix.midetec.database.base.BaseServiceImpl;
import com.lanvenix.midetec.database.base.IBaseService;
import com.lanvenix.midetec.engine.IBookChapterEngine;
import com.lanvenix.midetec.engine.ICacheEngine;
import com.lanvenix.midetec.engine.IContactEngine;
import com.lanvenix.midetec.engine.IDynamicMessageEngine;
import com.lanvenix.midetec.engine.IEntryEngine;
import com.lanvenix.midetec.engine.IPMessageEngine;
import com.lanvenix.midetec.engine.ISyncTimeEngine;
import com.lanvenix.midetec.engine.IThreadContactsEngine;
import com.lanvenix.midetec.engine.IThreadMessageEngine;
import com.lanvenix.midetec.engine.IUserEngine;
import com.lanvenix.midetec.engine.base.BaseEngineImpl;
import com.lanvenix.midetec.engine.base.IBaseEngine;
import com.lanvenix.midetec.engine.impl.BookChapterEngineImpl;
import com.lanvenix.midetec.engine.impl.CacheEngineImpl;
import com.lanvenix.midetec.engine.impl.ContactEngineImpl;
import com.lanvenix.midetec.engine.impl.DynamicMessageImpl;
import com.lanvenix.midetec.engine.impl.EntryEngineImpl;
import com.lanvenix.midetec.engine.impl.PMessageEngineImpl;
import com.lanvenix.midetec.engine.impl.SyncTimeEngineImpl;
import com.lanvenix.midetec.engine.impl.ThreadContactsEngineImpl;
import com.lanvenix.midetec.engine.impl.ThreadMessageEngineImpl;
import com.lanvenix.midetec.engine.impl.UserEngineImpl;

import java.util.HashMap;
import java.util.Map;

public class MobileBeanFactory {

	/**
	 * Created in initBaseBeans and passed to the engines in initBizBeans, so initBaseBeans must
	 * run first.
	 */
	private IBaseService baseService;
	private Context mContext;

	public MobileBeanFactory(Context context) {
		mContext = context;
		// The table registry and the map are both created before the init methods, which read the
		// registry and write into the map.
		tableClassRegist = new TableClassRegist();
		HzPlatform.setTableClassRegist(tableClassRegist);
		beanRegist = new HashMap<Class<?>, Object>();
		initBaseBeans();
		initBizBeans();
	}

	private void initBaseBeans() {
		// base服务
		baseService = new BaseServiceImpl(HzPlatform.getDbHelper(), tableClassRegist);
		registBean(IBaseService.class, baseService);
	}
	
	/**
	 * This is public, so a second call would replace each engine with a new instance over the same
	 * base service.
	 */
	public void initBizBeans() {
		// 基础引擎
		registBean(IBaseEngine.class, new BaseEngineImpl(baseService));
		// 附属引擎
		registBean(IEntryEngine.class, new EntryEngineImpl(baseService));
		registBean(IBookChapterEngine.class, new BookChapterEngineImpl(baseService));
		registBean(ISyncTimeEngine.class, new SyncTimeEngineImpl(baseService));
		registBean(IPMessageEngine.class, new PMessageEngineImpl(baseService));
		registBean(IUserEngine.class, new UserEngineImpl(baseService));
		registBean(IDynamicMessageEngine.class,
				new DynamicMessageImpl(baseService));
		registBean(IThreadMessageEngine.class,
				new ThreadMessageEngineImpl(baseService));
		registBean(IContactEngine.class, new ContactEngineImpl(baseService));
		registBean(IThreadContactsEngine.class, new ThreadContactsEngineImpl(
				baseService));
		registBean(ICacheEngine.class, new CacheEngineImpl(mContext));
	}

	/**
	 * Lookup uses the exact Class key given at registration. For example,
	 * getBean(IUserEngine.class) returns the UserEngineImpl, while getBean(UserEngineImpl.class)
	 * throws because that class is not a key. An unregistered class throws a RuntimeException
	 * naming it instead of returning null.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getBean(Class<T> clazz) {
		if (!beanRegist.containsKey(clazz)) {
			throw new RuntimeException("class not regist. class = "
					+ clazz.getName());
		}
		return (T) beanRegist.get(clazz);
	}

	private Map<Class<?>, Object> beanRegist;

	@SuppressWarnings("unchecked")
	protected <T> void registBean(Class<T> clazz, T bean) {
		beanRegist.put(clazz, bean);
	}

	private TableClassRegist tableClassRegist;

	public TableClassRegist getTableClassRegist() {
		return tableClassRegist;
	}

}
