/*
 * Static network helpers built on xUtils request objects. uploadEntry posts an entry's book file,
 * and uploadSuccess writes the server's Book reply back into the stored Entry through IBaseEngine;
 * the static uploadMap, keyed by entry id, blocks a second upload of an entry already recorded.
 * requestAction hands its reply to an android Handler. The downFile methods register a download
 * under its bid in DownManager, drop that key when the request ends, and report to an optional
 * RequestListener.
 */
package com.lanvenix.midetec.network;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lanvenix.midetec.domain.Book;
import com.lanvenix.midetec.domain.DownLoadingFile;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.engine.base.IBaseEngine;
import com.lanvenix.midetec.listener.RequestListener;
import com.lanvenix.midetec.preference.BundleParamName;
import com.lanvenix.midetec.receiver.NotifyReceiver;
import com.lanvenix.midetec.receiver.ReceiverAction;
import com.lanvenix.midetec.service.DownManager;
import com.lanvenix.midetec.service.MyRequestCallBack;
import com.lanvenix.midetec.util.FileUtils;
import com.lanvenix.midetec.util.JsonUtils;
import com.lanvenix.midetec.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.geometerplus.android.fbreader.Apps;

public class HttpManager {
	public static final String TAG = "HttpManager";

	private static final String USER_AGENT = "user-agent";
	private static final String COOKIE_HEADER_NAME = "cookie";

	/**
	 * Entries recorded for upload, keyed by Entry id; the callback removes an entry again when its
	 * upload fails or succeeds.
	 */
	public static Map<String, Entry> uploadMap = new HashMap<String, Entry>();

	/**
	 * 上传图书
	 * 
	 * @param entry
	 */
	public static void uploadEntry(Context context, final Entry entry, final IBaseEngine baseEngine) {
		if (uploadMap.containsKey(entry.getId())) {
			Logger.i(TAG, "已在上传列表中：" + entry.getName());
			return;
		}
		uploadMap.put(entry.getId(), entry);
		// Only an entry with uploaded equal to 0 and a non-empty path goes on to the request.
		if (entry.getUploaded() != 0 || TextUtils.isEmpty(entry.getPath())) {
			return;
		}
		RequestParams param = new RequestParams();
		String url = NetWorkConfig.getUrl(NetWorkConfig.BOOK_UPLOAD);
		// The form carries the entry's bid as "id" and the file at its local path as "file".
		param.addBodyParameter("id", entry.getBid());
		param.addBodyParameter("file", new File(entry.getPath()));
		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				Logger.i(TAG, "上传失败：" + entry.getName());
				uploadMap.remove(entry.getId());
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				Logger.i(TAG, "总大小:" + total + " 目前进度:" + current);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				Logger.i(TAG, "onSuccess:" + info.result);
				// The reply is applied while the id is still in uploadMap, so an uploadEntry call
				// for the same entry during this step returns at the first check.
				uploadSuccess(baseEngine, entry, info);
				uploadMap.remove(entry.getId());
			}
		};
		NetWorkManager.upLoad(context, url, param, callBack);
	}

	/**
	 * 上传成功的回调
	 * 
	 * @param baseEngine
	 * @param entry
	 * @param info
	 */
	private static void uploadSuccess(IBaseEngine baseEngine, Entry entry, ResponseInfo<String> info) {
		if (info.result != null) {
			// 成功
			final Book book = JsonUtils.getObject(info.result, Book.class);
			if (book != null) {
				// 文件上传成功，修改表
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

	public static void get(RequestParams requestParams, String url, RequestCallBack<String> callBack) {
		// url is sent as given; it is not passed through NetWorkConfig.getUrl.
		NetWorkManager.httpUtils.send(HttpMethod.GET, url, requestParams, callBack);
	}

	public static void requestAction(Context context, final String action, Map<String, String> data,
			HttpMethod httpMethod, final Handler handler, final int handlerTag) {
		RequestParams requestParams = getRequestParams(data);
		requestParams.setHeader(USER_AGENT, "android-1-1.0.0");
		requestParams.setHeader(COOKIE_HEADER_NAME, Apps.userConfig.getString(COOKIE_HEADER_NAME));
		NetWorkManager.httpUtils.send(httpMethod, NetWorkConfig.getUrl(action), requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						// A failure reaches the handler too, with no reply (obj null).
						handler.sendEmptyMessage(handlerTag);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Message.obtain takes a message from the system pool; since what is
						// handlerTag on both paths, the handler tells success from failure only by
						// obj holding the body string.
						Message msg = Message.obtain();
						msg.obj = responseInfo.result;
						msg.what = handlerTag;
						handler.sendMessage(msg);
					}

				});
	}

	public static RequestParams getRequestParams(Map<String, String> data) {
		RequestParams requestParams = new RequestParams();
		// Each map entry becomes one body parameter; an empty map gives params with no body
		// fields, and a null map throws NullPointerException.
		Set<Map.Entry<String, String>> entrySet = data.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			requestParams.addBodyParameter(entry.getKey(), entry.getValue());
		}
		return requestParams;
	}

	/**
	 * 下载，last为true时发送通知广播
	 * 
	 * @param context
	 * @param entry
	 */
	public static void downFile(Context context, Entry entry, boolean last,
			RequestListener<ResponseInfo<File>> listener) {
		// When last is true the broadcast goes out as soon as this call returns, without waiting
		// for the download, and also when the download was skipped because its bid was already
		// registered.
		downFile(context, entry, listener);
		if (last) {
			Intent intent = new Intent(ReceiverAction.NOTIFY_ACTION);
			intent.putExtra(BundleParamName.NOTIFY_TYPE, NotifyReceiver.NOFITY_DOWN);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 下载
	 * 
	 * @param context
	 * @param entry
	 */
	public static void downFile(Context context, final Entry entry, final RequestListener<ResponseInfo<File>> listener) {
		// A bid already registered in DownManager makes this call return without starting a
		// request or calling the listener.
		if (DownManager.getInstance().contains(entry.getBid())) {
			return;
		}
		String url = NetWorkConfig.getDownUrl(entry.getBid());
		MyRequestCallBack callBack = new MyRequestCallBack() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				super.onFailure(exception, msg);
				Logger.i(TAG, entry.getName() + "-->下载失败" + exception);
				// Removing the bid on both failure and success lets a later call download the same
				// book again.
				DownManager.getInstance().remove(entry.getBid());
				if (listener != null) {
					listener.downFail(exception, entry);
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				Logger.i(TAG, entry.getName() + "-->下载" + total + "," + current);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				super.onSuccess(responseInfo);
				Logger.i(TAG, entry.getName() + "-->下载完成。。。");
				DownManager.getInstance().remove(entry.getBid());
				if (listener != null) {
					listener.downSuccess(entry, responseInfo);
				}
			}
		};
		// The task is registered before the request starts, so a second call made while this
		// download runs stops at the contains check.
		DownLoadingFile loadingFile = new DownLoadingFile(callBack);
		DownManager.getInstance().addTask(entry.getBid(), loadingFile);
		NetWorkManager.down(context, url, FileUtils.getFilePath(entry), callBack);
		Logger.i(TAG, entry.getName() + "开始下载， url: " + url);
	}
}
