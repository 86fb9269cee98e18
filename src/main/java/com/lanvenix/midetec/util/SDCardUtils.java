/*
 * Writes a Bitmap as a PNG file into a directory, and deletes a file or a directory's direct
 * children. Both steps run only when external storage reports MEDIA_MOUNTED. Errors are printed
 * and not returned, so callers get no success signal.
 */
package com.lanvenix.midetec.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDCardUtils {

	public static boolean checkSDCardAvailable() {
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	/** 保存照片至SD卡 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
		if (checkSDCardAvailable()) {
			File dir = new File(path);
			if (!dir.exists()) {// 目录不存在,则创建
				dir.mkdirs();
			}
			// The .png extension is always appended, so photoName should be given without one.
			File photoFile = new File(path, photoName + ".png");// 在指定路径下创建文件
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(photoFile);
				if (photoBitmap != null) {
					// PNG is lossless, so the quality value 100 has no effect. A false return
					// means encoding failed, and the partly written file is removed.
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
						fileOutputStream.flush();
					} else {
						photoFile.delete();
					}
				}
			} catch (FileNotFoundException e) {
				photoFile.delete();
				e.printStackTrace();
			} catch (IOException e) {
				photoFile.delete();
				e.printStackTrace();
			} finally {
				// Closing in finally releases the stream on both the success and the exception
				// paths.
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/** 删除SD卡上的文件,若为目录则删除其中的文件 */
	public static void deleteFile(String FileName) {
		if (checkSDCardAvailable()) {
			File file = new File(FileName);
			// Only the direct children are deleted and the directory itself stays. A child
			// subdirectory that is not empty is not removed, because File.delete fails on it.
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (File f : files) {
					f.delete();
				}
			} else {
				file.delete();
			}
		}
	}
}
