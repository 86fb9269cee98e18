/*
 * Turns a recommended book into a library Entry and decides whether to save it, download it, or
 * ask the user first. addRecommendBook builds the Entry, looks up a stored record with the same
 * book id and parent id, and checks whether a downloaded file for the book is already in the cache
 * directory. These two results pick one of three paths: save it and start the download service,
 * ask about adding a duplicate, or save it as already downloaded.
 */
package com.lanvenix.midetec.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lanvenix.midetec.HzPlatform;
import com.lanvenix.midetec.R;
import com.lanvenix.midetec.cache.FileCache;
import com.lanvenix.midetec.database.base.IBaseService;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.domain.RecommendBook;
import com.lanvenix.midetec.engine.IEntryEngine;
import com.lanvenix.midetec.service.DownSerivce;
import com.lanvenix.midetec.preference.BundleParamName;

import java.io.File;

public class AddBookUtils {
	private static final String TAG = "AddBookUtils";

	/**
	 * Both id and tid get fresh values from HashUtils.getTalkID. The book is marked dirty, not
	 * deleted, not downloaded and already uploaded, with update and last-read times set to now.
	 * The pid is null when there is no parent entry.
	 */
	private static Entry getEntryInfo(RecommendBook book, Entry parentEntry) {

		Entry entry = new Entry();
		entry.setId(HashUtils.getTalkID()); 
		entry.setBid(book.getId()); 
		entry.setTid(HashUtils.getTalkID());
		entry.setName(book.getName()); 
		entry.setCover(book.getCover());
		entry.setIntro(book.getIntro());
		entry.setCt(book.getCt()); 
		entry.setDirty(1); 
		entry.setDeleted(0);
		entry.setUt(System.currentTimeMillis()); 
		entry.setType(book.getType());
		entry.setUid(HzPlatform.currentUserID); 
		entry.setDownloaded(UNDONE); 
		entry.setUploaded(DONE); 
		entry.setLrt(System.currentTimeMillis());
		entry.setPid(parentEntry == null ? null : parentEntry.getId());
		return entry;
	}
	
	/**
	 * Flag values written into an Entry's downloaded and uploaded fields.
	 */
	public static final int DONE = 1;
	public static final int UNDONE = 0;

	/**添加推荐书籍
	 * @param activity
	 *            上下文对象
	 * @param book
	 *            书籍实体
	 * @param currentEntry
	 *            书库导航
	 */
	public static void addRecommendBook(Activity activity, RecommendBook book, Entry currentEntry) {
		Entry entry = getEntryInfo(book, currentEntry); // 封装
		IEntryEngine engine = HzPlatform.getBeanFactory().getBean(IEntryEngine.class);
		Entry entryFromDb = engine.getBookByBookIdAndParentId(entry.getBid(), entry.getPid()); // 查询数据库的
		File file = new File(FileUtils.getCacheFilePath(FileCache.downloadFile, book.getId(), book.getType()));// 查询可下载目录
		Logger.i(TAG, "添加试读书籍:  --" + entry.getName() + " 数据库中:" + (entryFromDb == null ? "不存在" : "己存在"));
		IBaseService baseService = HzPlatform.getBeanFactory().getBean(IBaseService.class);
		// With no cached file, a new record is saved only when the service exists and no matching
		// record is stored. Otherwise entry becomes the stored record, so the download uses the
		// existing id.
		if (!file.exists()) { // 不在下载列表
			if (baseService != null && entryFromDb == null)
				baseService.save(entry); // 书籍存入书库
			else
				entry = entryFromDb;
			downBook(activity, entry); // 开启下载
			PromptManager.showSuccessToast(activity, activity.getString(R.string.add_book_success));
			Logger.i(TAG, "下载图书" + entry.getName());
		} else if(entryFromDb!=null){
			hasBookDialog(activity, entryFromDb);
		}else if(baseService!=null){
			// Marked as downloaded because the file is already on disk, so no download service is
			// started on this path.
			entry.setDownloaded(DONE);
			entry.setUploaded(DONE);
			baseService.save(entry);
			PromptManager.showSuccessToast(activity, activity.getString(R.string.add_book_success));
		}

	}


	/**  询问对话框是否重复下载书籍
	 * @param activity
	 * @param entry 已经拥有的书籍
	 */
	public static void hasBookDialog(final Activity activity, final Entry entry) {
		// The positive button, labelled cancel, only dismisses. The negative button, labelled
		// confirm, saves a clone of the existing entry and shows the success toast.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(R.string.app_name);
		builder.setMessage(
				String.format("[%s] 已存在,是否继续下载?",
				entry.getName()));
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					Entry clone=entry.clone();
					IBaseService bookService = HzPlatform.getBeanFactory().getBean(IBaseService.class);
					bookService.save(clone); // 书籍存入书库
					PromptManager.showSuccessToast(activity, activity.getString(R.string.add_book_success));
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}).show();
	}

	/** 启动下载服务
	 * @param activity
	 * @param entry
	 */
	private static void downBook(Activity activity, Entry entry) {
		// When downloads are not allowed, nothing starts. The caller still shows its success
		// toast.
		if (HzPlatform.allowDownload()) {
			Intent intent = new Intent(activity, DownSerivce.class);
			// The entry travels as an intent extra, so Entry must be Serializable or Parcelable.
			intent.putExtra(BundleParamName.DOWN_BOOK, entry);
			activity.startService(intent);
		}
	}
}
