/*
 * Keeps a progress dialog on screen for a minimum time. show() stamps the uptime clock, and
 * dismiss() either closes the dialog at once or schedules the real close for the time still
 * remaining. Every constructor chains down to the themed one, so each dialog uses
 * R.style.custom_dialog. The message constructor then fills in a default label when no text is
 * given, and only a dialog built without its own message can be cancelled.
 */
package com.lanvenix.midetec.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.lanvenix.midetec.R;
import com.lanvenix.midetec.util.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MyProgressDialog extends ProgressDialog implements DialogInterface.OnKeyListener { 
	private static final String TAG = "MyProgressDialog";
	/**
	 * Milliseconds the dialog must stay visible before dismiss() really closes it; it is 500
	 * unless the long constructor sets another value.
	 */
	private long min_show_time = 500; 
	private Context context;
	private volatile long showTime = 0;
	
	public MyProgressDialog(Context context) {
		this(context, (String) null);
	}
	
	public MyProgressDialog(Context context, String msg){
		// The literal 0 is an int, so this call goes to the theme constructor, not the long one.
		this(context, 0);
		this.context = context;
		setLoadMessage(TextUtils.isEmpty(msg) ? context.getString(R.string.pull_to_refresh_refreshing_label) : msg);
		setCancelable(TextUtils.isEmpty(msg));
	}
	
	public MyProgressDialog(Context context, long minShowTime){
		this(context, (String) null);
		this.min_show_time = minShowTime;
	}

	public MyProgressDialog(Context context, int theme) {
		// The theme argument is not passed on; the custom style is used in its place.
		super(context, R.style.custom_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}

	public void setLoadMessage(String msg) {
		setMessage(TextUtils.isEmpty(msg) ? context.getString(R.string.pull_to_refresh_refreshing_label) : msg);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		Logger.i(TAG, "progressDialog点击:" + keyCode);
		if (KeyEvent.KEYCODE_BACK == keyCode && isShowing()) {
			cancel();
		}
		// Returning false leaves the key event unconsumed, so the default handling still runs.
		return false;
	}
	
	@Override
	public void show() {
		super.show();
		// The stamp is taken after super.show(), on the same uptime clock that dismiss() reads.
		showTime = SystemClock.uptimeMillis();
	}
	
	@Override
	public void dismiss() {
		long currentTime = SystemClock.uptimeMillis();
		// Example: with a 500 ms minimum and 200 ms shown, the close is scheduled 300 ms later.
		// Before any show(), showTime is 0, so the gap equals the uptime and the dialog closes at
		// once.
		long shownTime = currentTime - showTime;
		// 显示时间不足最短时间时，延迟关闭
		if (shownTime < min_show_time) { 
			// Each early dismiss creates a new single-thread executor, and super.dismiss() runs on
			// that thread; shut down at once, it runs the delayed dismiss and then ends.
			ScheduledExecutorService scheduExec = Executors.newScheduledThreadPool(1);
			scheduExec.schedule(new Runnable() {
					@Override
					public void run() {
						MyProgressDialog.super.dismiss();
					}
				}, min_show_time - shownTime, TimeUnit.MILLISECONDS);
			scheduExec.shutdown();
		}
		else{
			super.dismiss();
		}
	}
}
