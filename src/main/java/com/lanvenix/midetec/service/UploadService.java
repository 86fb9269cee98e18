/*
 * Handles each upload request on the IntentService worker thread by passing the Entry parcelled
 * under UPLOAD_BOOK to HttpManager.uploadEntry, together with the engine obtained in onCreate.
 */
package com.lanvenix.midetec.service;

import android.app.IntentService;
import android.content.Intent;

import com.lanvenix.midetec.HzPlatform;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.engine.base.IBaseEngine;
import com.lanvenix.midetec.network.HttpManager;
import com.lanvenix.midetec.preference.BundleParamName;

public class UploadService extends IntentService {
	private IBaseEngine baseEngine;

	public UploadService() {
		super("UploadService");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		baseEngine = HzPlatform.getBeanFactory().getBean(
				IBaseEngine.class);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Entry entry = intent.getParcelableExtra(BundleParamName.UPLOAD_BOOK);
		// An intent without the extra does nothing.
		if( entry != null){
			HttpManager.uploadEntry(this,entry,baseEngine);
		}
	}

}
