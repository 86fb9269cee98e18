/*
 * AsyncTask that can show a progress dialog before the background work. Afterwards it posts the
 * result to a Handler as a Message whose what is the task's id, then dismisses the dialog.
 */
package com.lanvenix.midetec.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lanvenix.midetec.ui.MyProgressDialog;

/**
 * 自定义异步操作
 * 
 *
 * @param <Result>
 */
@SuppressLint("NewApi")
public abstract class MyTask<Result> extends AsyncTask<Void, Void, Result> {
	private Context context;
	private MyProgressDialog dialog;
	private String message;

	private Handler handler;
	
	/**
	 * Only the constructors taking an id with isShow, or an id alone, can set this; the others
	 * leave it false, so no dialog appears.
	 */
	private boolean isShow;
	private int tag;
	
	public MyTask(Context context) {
		super();
		this.context = context;
	}
	public MyTask(Context context, Handler handler, int id, boolean isShow) {
		super();
		this.context = context;
		this.handler = handler;
		this.isShow = isShow;
		tag = id;
	}
	public MyTask(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}
	public MyTask(Context context, Handler handler, int id) {
		this(context, handler, id, true);
	}

	public MyTask(Context context, String message, Handler handler, int id) {
		super();
		this.context = context;
		this.message = message;
		this.handler = handler;
		tag = id;
	}

	@Override
	protected void onPreExecute() {
		if (isShow) {
			// An empty or null message falls back to the default loading text.
			dialog = new MyProgressDialog(context, TextUtils.isEmpty(message) ? "加载中"
					: message);
			dialog.show();
		}
	}

	@Override
	protected void onPostExecute(Result message) {
		// The result is sent before the dialog is dismissed and is dropped without a handler; tag
		// stays 0 for constructors without an id.
		if (handler != null) {
			Message msg = Message.obtain();
			msg.what = tag;
			msg.obj = message;
			handler.sendMessage(msg);
		}
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
