/*
 * Creates the app folders under external storage when the class loads and keeps them in static
 * fields, alongside a lazily made single instance holding the first context given. deleteCache
 * removes one cover image from the cache folder by its hashed url.
 */
package com.lanvenix.midetec.cache;

import android.content.Context;
import android.os.Environment;

import com.lanvenix.midetec.network.NetWorkConfig;
import com.lanvenix.midetec.util.MD5Utils;

import java.io.File;

public class FileCache {
	private Context context;
	private static FileCache cache;
	public static File sdFile;//父
	public static File appFile;//midetec
	public static File downloadFile;//midetec/download/
	public static File imageCacheFile;
	public static File logFile;
	static{
		// The static block runs once per class load, while sdFile is still null, so the folders
		// are made then; mkdirs leaves existing folders as they are.
		if(sdFile == null || !sdFile.exists()){
			sdFile = Environment.getExternalStorageDirectory();
			appFile = new File(sdFile ,"/midetec/");
			downloadFile = new File(appFile ,"/download/");
			imageCacheFile = new File(appFile ,"/cache/");
			logFile = new File(appFile ,"/log/");
			appFile.mkdirs();
			downloadFile.mkdirs();
			imageCacheFile.mkdirs();
			logFile.mkdirs();
		}
	}
	
	private FileCache(Context pcontext) {
		context = pcontext;
	}

	public static FileCache getInstance(Context context) {
		if (cache == null) {
			synchronized (FileCache.class) {
				if (cache == null)
					cache = new FileCache(context);
			}
		}
		return cache;
	}

	public void deleteCache(int cover){
		// The file name is the MD5 of this cover's large image url plus ".jpg"; if no such file
		// exists nothing happens.
		String url = MD5Utils.getMD5(NetWorkConfig.getMaxImageUrl(cover));
		File file = new File(imageCacheFile, url + ".jpg");
		if(file.exists()) file.delete();
	}
	
}
