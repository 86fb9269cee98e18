package com.lanvenix.midetec.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.lanvenix.midetec.cache.db.SoftHashMap;

/**
 * 图片内存缓存
 * <p>
 * Two levels: a strong LRU cache of one eighth of the app's memory class, and behind it a map of
 * soft references that takes what the LRU cache evicts until the garbage collector needs the
 * memory.
 */
public class ImageMemoryCache {

	/** Used when the memory class cannot be read. */
	private static final int DEFAULT_MEMORY_CLASS_MB = 16;

	private final LruCache<String, Bitmap> lruCache;
	private final SoftHashMap<String, Bitmap> softCache;

	public ImageMemoryCache(Context context) {
		int memoryClass = DEFAULT_MEMORY_CLASS_MB;
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager != null && manager.getMemoryClass() > 0) {
			memoryClass = manager.getMemoryClass();
		}
		// Example: a memory class of 64 gives 64 * 1024 * 1024 / 8 = 8,388,608 bytes (8 MB). The
		// default of 16 gives 2 MB. The product stays within int for classes below 2048.
		int cacheSize = 1024 * 1024 * memoryClass / 8;
		softCache = new SoftHashMap<String, Bitmap>();
		lruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Bytes, the same unit as cacheSize, so the LRU cache stays within its byte
				// budget.
				return value.getRowBytes() * value.getHeight();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
					Bitmap newValue) {
				// Only evictions move to the soft map. A value replaced by put or removed
				// explicitly is dropped.
				if (evicted && oldValue != null) {
					// The soft map is always locked on itself, both here and in getBitmap.
					synchronized (softCache) {
						softCache.put(key, oldValue);
					}
				}
			}
		};
	}

	/**
	 * 从缓存中获取图片
	 * 
	 * @param urls
	 *            the image urls
	 * @return an array of the same length, with null where an url is not cached
	 */
	public Bitmap[] getBitmapFromCache(String... urls) {
		if (urls == null) {
			// A null argument gives an empty array, never null.
			return new Bitmap[0];
		}
		Bitmap[] bitmaps = new Bitmap[urls.length];
		for (int i = 0; i < urls.length; i++) {
			bitmaps[i] = getBitmap(urls[i]);
		}
		return bitmaps;
	}

	/**
	 * 添加图片到缓存
	 */
	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			lruCache.put(url, bitmap);
		}
	}

	private Bitmap getBitmap(String url) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = lruCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		synchronized (softCache) {
			bitmap = softCache.get(url);
		}
		if (bitmap != null) {
			// Used again: back into the strong cache.
			lruCache.put(url, bitmap);
		}
		return bitmap;
	}
}
