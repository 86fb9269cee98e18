/*
 * Runs an AsyncTask only when NetWorkManager reports a network; otherwise it shows the no-network
 * prompt and executeProxy returns null, which callers must check.
 */
package com.lanvenix.midetec.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.lanvenix.midetec.network.NetWorkManager;

abstract class MyHttpTask<Params> extends AsyncTask<Params, Void, Message> {
	private Context context;
	public MyHttpTask(Context context) {
		super();
		this.context = context;
	}

	public final AsyncTask<Params, Void, Message>executeProxy(Params... params) {
		if (NetWorkManager.checkNetWork(context)) {
			return execute(params);
		} else {
			PromptManager.showNoNetWork(context);
			return null;
		}
	}
}
