/*
 * Hosts the sync work as a started service. onCreate starts a dedicated HandlerThread and builds a
 * SyncManager around a handler on its looper, each start intent passes its table flag to
 * startSync, and onDestroy quits the looper. Sync messages are therefore handled one at a time on
 * that single thread.
 */
package com.lanvenix.midetec.service;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.lanvenix.midetec.HzPlatform;
import com.lanvenix.midetec.engine.base.IBaseEngine;
import com.lanvenix.midetec.preference.BundleParamName;
import com.lanvenix.midetec.util.Logger;

/**
 * 同步服务，主要用于数据同步
 * 
 */
public class SyncService extends Service {

	private static final String TAG = "SyncService";
	private IBaseEngine baseEngine;
	private Looper mSyncLooper;
	private SyncManager syncManager;
	private SyncServiceHandler mServiceHandler;

	public SyncService() {
		Logger.i("betterSync", "SyncService 创建了 "+this.toString());
		// The engine is fetched in the constructor, ahead of onCreate, which passes it to
		// SyncManager.
		baseEngine = HzPlatform.getBeanFactory().getBean(IBaseEngine.class);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		HandlerThread thread = new HandlerThread("syncService");
		thread.start();

		mSyncLooper = thread.getLooper();
		mServiceHandler = new SyncServiceHandler(mSyncLooper);
		syncManager = new SyncManager(getApplicationContext(), baseEngine,mServiceHandler);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null ) {
			// A missing extra yields 0, which matches no table flag, so the handler ignores it.
			int whichTable = intent.getIntExtra(BundleParamName.SYNC_TABLE, 0);
			Logger.i(TAG, "onStartCommand:"+whichTable);
			syncManager.startSync(whichTable);
		}
		// The service is not restarted after being killed; a null intent is simply skipped.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (mSyncLooper != null) {
			mSyncLooper.quit();
		}
		Logger.i("betterSync", "SyncService 销毁了"+this.toString());
		super.onDestroy();
	}

}
