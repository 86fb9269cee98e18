/*
 * Closes streams quietly and reads whole files into UTF-8 strings. getFileContent logs an
 * IOException and returns "" for it. Its finally block calls closeStream, so the file is closed on
 * both the success and failure paths.
 */
package com.lanvenix.midetec.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具类
 */
public class IOUtils {

	private static final String TAG = "IOUtils";

	private IOUtils() {
	}

	/**
	 * 关闭流；null时什么也不做，关闭时的异常被忽略
	 */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Logger.w(TAG, "close failed: " + e.getMessage());
			}
		}
	}

	/**
	 * 读取文件的全部内容（UTF-8）
	 * 
	 * @return the text; "" when the file cannot be read
	 */
	public static String getFileContent(File file) {
		// A missing path or a directory returns "" without logging.
		if (file == null || !file.isFile()) {
			return "";
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// Decoding only after every chunk is read keeps intact a multi-byte character split
			// between two 4096-byte reads.
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			Logger.w(TAG, "read failed: " + file + " " + e.getMessage());
			return "";
		} finally {
			closeStream(in);
		}
	}
}
