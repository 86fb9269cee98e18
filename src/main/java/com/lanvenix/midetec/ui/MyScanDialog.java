/*
 * Scans external storage for books while an icon spins. show() starts a worker thread that walks
 * the directory tree and sends message codes to a Handler built in onCreate. handleMessage turns
 * these codes into the count text, progress callbacks and, at the end, dismissal plus the final
 * list for the ScanListener. The Cancel view sets the shared stop flag, which ends the walk.
 */
package com.lanvenix.midetec.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.midetec.R;
import com.lanvenix.midetec.cache.FileCache;
import com.lanvenix.midetec.listitem.listener.ScanListener;
import com.lanvenix.midetec.util.AnimationUtils;
import com.lanvenix.midetec.util.FileUtils;
import com.lanvenix.midetec.util.TextFontUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Walks external storage on a background thread, reporting book files larger than MIN_SIZE through
 * ScanListener on the handler's thread.
 */
public class MyScanDialog extends Dialog implements View.OnClickListener,
		Handler.Callback {
	/**
	 * Only the theme constructor assigns this field.
	 */
	private Context context;
	private ImageView scanIcon;
	private TextView scanInfo;
	private List<File> books;
	/**
	 * Advanced only in handleMessage, so it equals the number of UPDATE_INFO messages handled so
	 * far.
	 */
	private int scanCount;
	private Handler handler;
	private static final int UPDATE_INFO = 1;
	private static final int SCANING = 2;
	private static final int SCAN_FINISH = 3;
	private ScanListener listener;
	/**
	 * Being static, the flag is shared by every instance. show() clears it, Cancel sets it, and
	 * the worker checks it before each entry.
	 */
	private static volatile boolean stop;// 扫描标记
	/**
	 * It starts at 0, so the first file the walk reaches always triggers a SCANING message.
	 */
	private long startTime;// 起始时间
	/**
	 * This is 10240 bytes, and a file must be strictly larger to count.
	 */
	private static final int MIN_SIZE = 1024 * 10;// 最小文件尺寸

	public MyScanDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public MyScanDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public MyScanDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_book_dialog);
		findIDs();
		setListener();
		initData();
	}

	private void findIDs() {
		scanIcon = (ImageView) findViewById(R.id.rl_scan_icon);
		scanInfo = (TextView) findViewById(R.id.tv_scan_info);
	}

	private void setListener() {
		findViewById(R.id.tv_scan_cancle).setOnClickListener(this);
	}

	private void initData() {
		handler = new Handler(this);
		books = new ArrayList<File>();
		AnimationUtils.startRotateAnimation(scanIcon, 0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f, 1000);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 更新文本显示信息
		case UPDATE_INFO:
			// Each match replaces "%c" with the count so far, this book included.
			scanInfo.setText(getContext().getString(R.string.scan_book).replace(
					"%c", String.valueOf(++scanCount)));
			// Colours the digits, which start at character 3 of the text.
			TextFontUtils.setWordColor(scanInfo, 3, (scanCount+"").length()+3, 0xFF1FAAB7);
			break;
		// 扫描中
		case SCANING:
			if (listener  != null) {
				listener.scaning(scanCount, books);
			}
			break;
		// 扫描完成
		case SCAN_FINISH:
			dismiss();
			if (listener != null) {
				listener.scanFinish(scanCount, books);
			}
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_scan_cancle:
			// The walk stops after its current entry, but the thread still sends SCAN_FINISH, so
			// the listener receives what was found up to then.
			stop = true;
			this.dismiss();
			break;
		}
	}

	@Override
	public void show() {
		// super.show() runs onCreate first, so handler and books exist before the worker thread
		// uses them.
		super.show();
		// Cleared before the thread starts, so an earlier cancel does not end this scan at once.
		stop = false;
		new Thread() {
			public void run() {
				scanBookFile();
			}
		}.start();
	}

	/**
	 * 扫描存储卡中的电子书
	 */
	private void scanBookFile() {
		LinkedList<File> dirs = new LinkedList<File>();
		dirs.add(Environment.getExternalStorageDirectory());
		
		// dirs works as a FIFO queue: entries are taken from the front and children are added at
		// the back, which makes the walk breadth-first.
		while (dirs.size() > 0 && !stop) {
			File temp = dirs.removeFirst();
			// FileCache.appFile is not descended into; it falls to the file branch instead.
			if(temp.isDirectory() && !temp.equals(FileCache.appFile)){
				File[] files = temp.listFiles();
				// listFiles() returns null for an unreadable directory, and that case adds
				// nothing.
				if(files != null && files.length > 0){
					dirs.addAll(Arrays.asList(files));
				}
			}else{
				if(FileUtils.isBook(temp) && temp.length() > MIN_SIZE){//如果小于10K的认为不是书籍
					books.add(temp);// 加入书籍列表
					// Only the code is sent; the count is advanced on the handler side.
					handler.sendEmptyMessage(UPDATE_INFO);
				}
				// 控制消息发送的频率
				if (System.currentTimeMillis() - startTime > 500) {
					handler.sendEmptyMessage(SCANING);
					startTime = System.currentTimeMillis();
				}
			}
		}
		
		// This is sent after a cancel as well as after a full walk.
		handler.sendEmptyMessage(SCAN_FINISH);// 扫描完成 
	}

	public void setScanListener(ScanListener listener) {
		this.listener = listener;
	}
}
