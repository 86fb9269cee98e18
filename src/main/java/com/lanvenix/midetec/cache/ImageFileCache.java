package com.lanvenix.midetec.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanvenix.midetec.util.IOUtils;
import com.lanvenix.midetec.util.Logger;
import com.lanvenix.midetec.util.MD5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片文件缓存
 * <p>
 * One file per image url in {@link FileCache#imageCacheFile}, named MD5(url) + ".jpg". Images with
 * transparency are stored as PNG data (the name stays the same; decoding does not go by the
 * name).
 */
public class ImageFileCache {

	private static final String TAG = "ImageFileCache";
	private static final String SUFFIX = ".jpg";
	private static final int JPEG_QUALITY = 90;

	public ImageFileCache() {
	}

	/**
	 * 从文件缓存中获取图片
	 * 
	 * @return the bitmap, or null when the url is not cached (an unreadable file is deleted)
	 */
	public Bitmap getImage(String url) {
		File file = getFile(url);
		if (file == null || !file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			// An unreadable file is removed, so the next request for this url is a miss and the
			// image is fetched again.
			file.delete();
		}
		return bitmap;
	}

	/**
	 * 将图片保存到文件缓存
	 */
	public void saveBitmap(Bitmap bitmap, String url) {
		File file = getFile(url);
		if (bitmap == null || file == null) {
			return;
		}
		File dir = file.getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Written under a temporary name first, so a reader never sees half a file.
		File temp = new File(dir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
		OutputStream out = null;
		boolean written = false;
		try {
			out = new FileOutputStream(temp);
			Bitmap.CompressFormat format = bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG;
			// The quality applies to JPEG only, since PNG is lossless and ignores it. A false
			// return deletes the temporary file below.
			written = bitmap.compress(format, JPEG_QUALITY, out);
			out.flush();
		} catch (IOException e) {
			Logger.w(TAG, "save failed: " + url + " " + e.getMessage());
			written = false;
		} finally {
			IOUtils.closeStream(out);
		}
		// If the rename fails, any file already cached for this url is left as it was.
		if (!written || !temp.renameTo(file)) {
			temp.delete();
		}
	}

	private File getFile(String url) {
		if (url == null || FileCache.imageCacheFile == null) {
			return null;
		}
		return new File(FileCache.imageCacheFile, MD5Utils.getMD5(url) + SUFFIX);
	}
}
