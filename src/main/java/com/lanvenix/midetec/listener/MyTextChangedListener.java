/*
 * Watches an EditText. On each change it shows or hides a delete icon and passes the current text
 * straight to onSearch, which subclasses override. Clicking the icon clears the text and hides the
 * activity's soft keyboard. handleMessage also calls onSearch for a SEARCH message, but only when
 * the static isSearch flag is set and more than MAX_DURATION ms have passed since searchMillis[0].
 */
package com.lanvenix.midetec.listener;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanvenix.midetec.util.InputMethodUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class MyTextChangedListener implements TextWatcher, View.OnClickListener,
		Handler.Callback {

	private static final String TAG = "MyTextChangedListener";
	// 延迟搜索标识、延迟关闭键盘标识
	private static final int SEARCH = 1;
	// 最大相应时间(ms)
	private static final int MAX_DURATION = 1000;

	/** 是否延迟搜索 */
	private static boolean isSearch;
	/** 文字框正在变化的时间 */
	private long[] searchMillis;

	private Activity activity;
	private Handler handler;
	private ScheduledExecutorService scheduledThreadPool;
	private EditText editor;
	private ImageView delete;

	public MyTextChangedListener(Activity activity, EditText editor,
			ImageView delete) {
		this.activity = activity;
		this.editor = editor;
		this.delete = delete;

		scheduledThreadPool = Executors.newScheduledThreadPool(1);
		// Handler(Callback) binds to the current thread's Looper, so the constructor must run on a
		// thread that has one, such as the main thread.
		handler = new Handler(this);

		searchMillis = new long[3];
		// A null icon means there is no clear button, and no visibility is toggled.
		if (delete != null) {
			delete.setOnClickListener(this);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (delete != null) {
			// GONE takes the icon out of the layout entirely whenever the field is empty.
			delete.setVisibility(TextUtils.isEmpty(s) ? View.GONE
					: View.VISIBLE);
		}

		// Runs on every change with no delay.
		onSearch(s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	public void onSearch(String content) {

	}

	@Override
	public void onClick(View v) {
		if (editor != null) {
			// setText(null) leaves the field empty. If this watcher is attached, that fires
			// onTextChanged, which hides the icon and calls onSearch("").
			editor.setText(null);
			InputMethodUtils.hideSoftInput(activity);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		long millis = 0;
		switch (msg.what) {
		case SEARCH: /** 延迟搜索标识 */
			millis = System.currentTimeMillis();
			// Example: with searchMillis[0] = 1000 and now = 1500, the difference of 500 is not
			// above 1000, so no search runs. isSearch is static, so every instance shares it.
			if (isSearch && millis - searchMillis[0] > MAX_DURATION) {
				onSearch(String.valueOf(msg.obj));
			}
			break;
		}
		// Returning false lets the Handler also run its own handleMessage after this one.
		return false;
	}

}
