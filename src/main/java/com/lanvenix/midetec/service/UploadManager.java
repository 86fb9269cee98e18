/*
 * Keeps a single process-wide queue of Entry objects for upload, and uploadSuccess writes a
 * returned Book's fields back onto the stored Entry. The instance comes only from
 * getUploadManager, and the queue is touched only inside synchronized methods.
 */
package com.lanvenix.midetec.service;

import android.content.Context;

import com.lidroid.xutils.http.ResponseInfo;
import com.lanvenix.midetec.domain.Book;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.engine.base.IBaseEngine;
import com.lanvenix.midetec.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadManager {
	protected static final String TAG = "UploadManager";
	private Context context;
	private IBaseEngine baseEngine;
	private List<Entry> uploadEntrys;

	private static volatile UploadManager manager;
	
	private UploadManager(Context context, IBaseEngine baseEngine) {
		this.context = context;
		this.baseEngine = baseEngine;
		uploadEntrys = new ArrayList<Entry>();
	}
	
	/**
	 * Lazy creation checked twice; the volatile field makes the finished instance visible to other
	 * threads. The arguments of any later call are ignored.
	 */
	public static UploadManager getUploadManager(Context context, IBaseEngine baseEngine) {
		if( manager == null){
			synchronized (UploadManager.class) {
				if(manager == null){
					manager = new UploadManager(context, baseEngine);
				}
			}
		}
		return manager;
	}
	
	public synchronized void addUploadTask(Entry entry) {
		uploadEntrys.add(entry);
	}
	
	public synchronized void addUploadTask(List<Entry> entrys) {
		uploadEntrys.addAll(entrys);
	}
	
	public synchronized void removeUploadTask(Entry entry) {
		uploadEntrys.remove(entry);
	}
	
	public synchronized void startUpload() {
	}
	
	/**
	 * Re-reads the entry by id instead of using the passed object, marks it uploaded and
	 * downloaded, copies the Book's id as bid plus type, cover and uid, then sets dirty to 1 and
	 * ut to the current time.
	 */
	private void uploadSuccess(IBaseEngine baseEngine, Entry entry, ResponseInfo<String> info){
		if(info.result != null ){
			Book book = JsonUtils.getObject(info.result, Book.class);
			if(book != null){
				Entry temp = baseEngine.get(Entry.class, entry.getId());
				temp.setUploaded(1);
				temp.setDownloaded(1);
				temp.setBid(book.getId());
				temp.setType(book.getType());
				temp.setCover(book.getCover());
				temp.setUid(book.getUid());
				temp.setDirty(1);
				temp.setUt(System.currentTimeMillis());
				baseEngine.save(temp);
			}
		}
	}

}
