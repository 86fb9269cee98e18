/*
 * Loads bitmaps for an ImageView from a set of urls, trying a memory cache, then a file cache,
 * then the network. A view whose bitmaps are not all in memory is queued in taskMap; doTask
 * submits the queue to a thread pool unless lock() is in effect, and unlock() flushes it. Each
 * worker posts its bitmaps to a Handler made on the thread that ran doTask, which sets them only
 * if the view still holds the same url array as its tag.
 */
package com.lanvenix.midetec.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.util.ImageUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	// 是否允许加载,默认允许加载图片
	private boolean allowLoad = true;
	private ExecutorService executorService;
	private ImageFileCache fileCache;
	private ImageMemoryCache memoryCache;
	/**
	 * Keyed by the view's hash code, so a new request for the same view replaces its pending one;
	 * each view's tag holds its url array.
	 */
	private Map<String, ImageView> taskMap;

	/**
	 * Per-view isOnline flag from the two-argument setImageUrls, passed on to ImageUtils; views
	 * without an entry use false.
	 */
	private Map<ImageView, Boolean> imgStatus;

	private static ImageLoader instance;

	/**
	 * The first context given builds the caches; contexts passed in later calls are ignored.
	 */
	public static ImageLoader getInstance(Context context) {
		if (instance == null)
			instance = new ImageLoader(context);
		return instance;
	}

	private ImageLoader(Context context) {
		int cpus = Runtime.getRuntime().availableProcessors();
		// One thread more than the core count, e.g. 4 cores give 5 workers.
		executorService = Executors.newFixedThreadPool(cpus + 1);
		memoryCache = new ImageMemoryCache(context);
		fileCache = new ImageFileCache();
		taskMap = new HashMap<String, ImageView>();
		imgStatus = new HashMap<ImageView, Boolean>();
	}

	/**
	 * 恢复加载
	 */
	public void restore() {
		// Unlike unlock, this does not run the requests queued while locked.
		allowLoad = true;
	}

	/**
	 * 锁定，不允许加载
	 */
	public void lock() {
		allowLoad = false;
	}

	/**
	 * 锁定结束，执行任务
	 * */
	public void unlock() {
		allowLoad = true;
		doTask();
	}

	// 获取bitmap
	public void setImageUrls(ImageView img, String... urls) {
		if (urls != null) {
			Bitmap[] bitmaps = memoryCache.getBitmapFromCache(urls);
			// Every url must be in memory to take this path; a single miss queues the whole set.
			if (!isEmpty(bitmaps)) {
				setImageBitmaps(img, bitmaps);
			} else {
				synchronized (taskMap) {
					// TaskHandler compares against this tag later, so a newer request on the same
					// view makes older results be dropped.
					img.setTag(urls);
					taskMap.put(Integer.toString(img.hashCode()), img);
				}
				if (allowLoad)
					doTask();
			}
		}
	}

	// 获取bitmap include animation
	public void setImageUrls(boolean isOnline, ImageView img, String... urls) {
		if (urls != null) {
			Bitmap[] bitmaps = memoryCache.getBitmapFromCache(urls);
			if (!isEmpty(bitmaps)) {
				setImageBitmaps(isOnline, img, bitmaps);
			} else {
				synchronized (taskMap) {
					img.setTag(urls);
					taskMap.put(Integer.toString(img.hashCode()), img);
					imgStatus.put(img, isOnline);
				}
				if (allowLoad)
					doTask();
			}
		}
	}

	// 设置图片
	private void setImageBitmaps(ImageView img, Bitmap... bitmaps) {
		ImageUtils.setImageBitmap(img, bitmaps);
	}

	// 设置图片 include animation
	private void setImageBitmaps(boolean isAnimation, ImageView img,
			Bitmap... bitmaps) {
		ImageUtils.setImageBitmap(isAnimation, img, bitmaps);
	}

	/**
	 * True if any entry is null, e.g. [bitmap, null] gives true; an empty array gives false.
	 */
	private boolean isEmpty(Bitmap... bitmaps) {
		for (Bitmap b : bitmaps) {
			if (b == null)
				return true;
		}
		return false;
	}

	/**
	 * 获取文件缓存对象
	 * 
	 * @return ImageFileCache
	 */
	public ImageFileCache getFileCache() {
		return fileCache;
	}

	/**
	 * 执行任务
	 */
	private void doTask() {
		synchronized (taskMap) {
			for (ImageView i : taskMap.values()) {
				if (i != null && i.getTag() != null) {
					loadImage((String[]) i.getTag(), i,
							imgStatus.get(i) != null ? imgStatus.get(i) : false);
				}
			}
			// Cleared after submission, so each queued view is submitted once per call.
			taskMap.clear();
		}
	}

	private void loadImage(String[] tag, ImageView img, boolean isOnline) {
		// The TaskHandler is created here, so it is bound to the calling thread's Looper; doTask
		// must run on a thread that has one, such as the UI thread.
		executorService.submit(new TaskWithResult(new TaskHandler(tag, img,
				isOnline), tag));
	}

	private Bitmap[] getBitmap(String... tags) {
		Bitmap[] bitmaps = memoryCache.getBitmapFromCache(tags);
		// On any miss every url is looked up again, file cache first and then a download, which is
		// saved to file; each hit or download is also put in memory.
		if (isEmpty(bitmaps)) {
			for (int i = 0; i < tags.length; i++) {
				bitmaps[i] = fileCache.getImage(tags[i]);
				if (bitmaps[i] == null) {
					bitmaps[i] = NetWorkManager.downloadBitmap(tags[i]);
					if (bitmaps[i] != null) {
						fileCache.saveBitmap(bitmaps[i], tags[i]);
						memoryCache.addBitmapToCache(tags[i], bitmaps[i]);
					}
				} else {
					memoryCache.addBitmapToCache(tags[i], bitmaps[i]);
				}
			}
			return bitmaps;
		} else {
			return bitmaps;
		}
	}

	private class TaskWithResult implements Callable<String[]> {

		private String[] tag;
		private Handler handler;

		public TaskWithResult(Handler handler, String[] tag) {
			this.tag = tag;
			this.handler = handler;
		}

		@Override
		public String[] call() throws Exception {
			Message msg = new Message();
			Bitmap[] bitmaps = ImageLoader.this.getBitmap(tag);
			// A message is sent only when every url resolved; otherwise the view keeps its current
			// image.
			if (!ImageLoader.this.isEmpty(bitmaps)) {
				msg.obj = bitmaps;
				handler.sendMessage(msg);
			}
			return tag;
		}

	}

	private class TaskHandler extends Handler {

		private String[] tag;
		private ImageView img;
		private boolean isOnline;

		public TaskHandler(String[] tag, ImageView img, boolean isOnline) {
			this.tag = tag;
			this.img = img;
			this.isOnline = isOnline;
		}

		@Override
		public void handleMessage(Message msg) {
			// equals on arrays compares identity, so only the exact array set as the tag in
			// setImageUrls matches; a view reused for other urls ignores stale results.
			if (img.getTag().equals(tag)) {
				if (msg.obj != null) {
					Bitmap[] bitmaps = (Bitmap[]) msg.obj;
					ImageLoader.this.setImageBitmaps(isOnline, img, bitmaps);
				}
			}
		}

	}

}
