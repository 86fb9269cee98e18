/*
 * Starts the background sync work. Each syncX method passes a SyncManager table flag in an Intent
 * extra to SyncService. Book transfers use cached files, UploadService and SYNC_ACTION broadcasts.
 * syncUnDownUnUploadBook gets the pending download and upload entry lists from the IEntryEngine
 * bean and passes them to downLoadBook and uploadBook. The download and book-update paths run only
 * when HzPlatform.allowDownload() is true.
 */
package com.lanvenix.midetec.util;

import android.content.Context;
import android.content.Intent;

import com.lanvenix.midetec.HzPlatform;
import com.lanvenix.midetec.cache.FileCache;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.engine.IEntryEngine;
import com.lanvenix.midetec.service.SyncManager;
import com.lanvenix.midetec.service.SyncService;
import com.lanvenix.midetec.service.UploadService;
import com.lanvenix.midetec.preference.BundleParamName;
import com.lanvenix.midetec.receiver.ReceiverAction;

import java.io.File;
import java.util.List;

public final class SyncDataUtils {

	/**
	 * Stops the whole SyncService, not a single table's sync.
	 */
	public static void stopSyncService(Context context) {
		Intent syncIntent = new Intent(context, SyncService.class);
		context.stopService(syncIntent);
	}
	
	public static void syncEntry(Context context){
		startSyncService(context,SyncManager.SYNC_ENTRY);
	}
	
	public static void syncUnDownUnUploadBook(Context context){
		if (HzPlatform.allowDownload()) {
			List<Entry> unDownLoadList = HzPlatform.getBeanFactory()
					.getBean(IEntryEngine.class).getUnDownloads();
			List<Entry> unUploadlist = HzPlatform.getBeanFactory()
					.getBean(IEntryEngine.class).getUnUploads();

			downLoadBook(context, unDownLoadList);
			uploadBook(context, unUploadlist);
		}
	}
	
	public static void syncUpdatedBook(Context context){
		if (HzPlatform.allowDownload()) {
			startSyncService(context,SyncManager.SYNC_UPDATE_BOOK);
		}
	}
	
	public static void syncActivity(Context context){
		startSyncService(context,SyncManager.SYNC_ACTIVITY);
	}
	
	public static void syncContact(Context context){
		startSyncService(context,SyncManager.SYNC_CONTACT);
	}
	
	public static void syncBookChapter(Context context){
		startSyncService(context,SyncManager.SYNC_CATALOG);
	}
	
	public static void syncBookmark(Context context){
		startSyncService(context,SyncManager.SYNC_BOOKMARK);
	}
	
	
	/**
	 * SyncService reads the flag from the SYNC_TABLE extra to choose what to sync. Each call is
	 * one startService request.
	 */
	private static void startSyncService(Context context,int tableFlag) {
		Intent syncIntent = new Intent(context, SyncService.class);
		syncIntent.putExtra(BundleParamName.SYNC_TABLE, tableFlag);
		context.startService(syncIntent);
	}
	
	/** 下载书籍  **/
	public static void downLoadBook(Context context,List<Entry> unDownLoadList) {
		if (unDownLoadList != null && unDownLoadList.size() > 0) {
			for (int i = 0; i < unDownLoadList.size(); i++) {
				Entry tEntry = unDownLoadList.get(i);
				File bookFile = new File(FileUtils.getCacheFilePath(FileCache.downloadFile, tEntry.getBid(), tEntry.getType()));
				// A zero-length file counts as missing, so that entry is broadcast for download
				// instead.
				if (bookFile.exists() && bookFile.length()>0) {
					tEntry.setPath(bookFile.getAbsolutePath());
					HzPlatform.getBeanFactory().getBean(IEntryEngine.class).updateDownloaded(tEntry);
					// The completion broadcast goes out only when the last entry is already
					// cached. Example with three entries where the last file is missing: no
					// completion broadcast is sent, and the third entry's broadcast carries
					// LAST_SYNC_BOOK instead.
					if(i == unDownLoadList.size()-1){
						Intent intent = new Intent();
						intent.setAction(ReceiverAction.SYNC_ACTION);
						intent.putExtra(BundleParamName.SYNC_TABLE, SyncManager.SYNC_ENTRY);
						intent.putExtra(BundleParamName.SYNC_STATUS, SyncManager.SYNC_STATUS_COMPLETE_HAS_RESULT);
						context.sendBroadcast(intent);
					}
				} else {
					Intent intent = new Intent(ReceiverAction.SYNC_ACTION);
					intent.putExtra(BundleParamName.DOWN_BOOK, tEntry);
					if(i == unDownLoadList.size()-1){
						intent.putExtra(BundleParamName.LAST_SYNC_BOOK, true);
					}
					context.sendBroadcast(intent);
				}
			}
		}
	}
	/**
	 * 上传书籍 
	 * 
	 * @param unUploadList
	 */
	private static void uploadBook(Context context,List<Entry> unUploadList) {
		// allowDownload is checked again here, although the only caller shown has already checked
		// it.
		if (HzPlatform.allowDownload()) {
			if (unUploadList != null && unUploadList.size() > 0) {
				// Starts UploadService once per entry, each Intent carrying one entry under
				// UPLOAD_BOOK.
				for (Entry entry : unUploadList) {
					Intent intent = new Intent(context, UploadService.class);
					intent.putExtra(BundleParamName.UPLOAD_BOOK, entry);
					context.startService(intent);
				}
			}
		}
	}
}
