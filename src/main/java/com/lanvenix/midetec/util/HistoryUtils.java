/*
 * Keeps per-user history lists in Apps.userConfig as one comma-joined string under the key
 * currentUserID + type; getHistorys splits what saveHistory joined.
 */
package com.lanvenix.midetec.util;

import android.text.TextUtils;
import android.util.Log;

import com.lanvenix.midetec.HzPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.geometerplus.android.fbreader.Apps;

public class HistoryUtils {
	
	private static final String TAG = "HistoryUtils";

	public static List<String> getHistorys(String type) {
		List<String> historys = new ArrayList<String>();
		// A missing type or user ID gives an empty list, as does an unset key.
		if (TextUtils.isEmpty(type) || TextUtils.isEmpty(HzPlatform.currentUserID)) {
			Log.e(TAG, "存储历史失败");
			return historys;
		}
		String keys = Apps.userConfig.getString(HzPlatform.currentUserID + type);
		if (!TextUtils.isEmpty(keys)) {
			// An entry that contains a comma comes back as several entries.
			String[] split = keys.split(",");
			if (split != null) {
				historys.addAll(Arrays.asList(split));
			}
		}
		return historys;
	}

	public static void saveHistory(String type, String key, List<String> histortys){
		if (TextUtils.isEmpty(type) || TextUtils.isEmpty(HzPlatform.currentUserID)) {
			Log.e(TAG, "存储历史失败");
			return;
		} 
		if (histortys != null) {
			if (histortys.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < histortys.size(); i++) {
					// Example: ["a", "b"] is stored as "a,b".
					sb.append(histortys.get(i) + (i == histortys.size() - 1 ? "" : ","));
				}
				Apps.userConfig.put(HzPlatform.currentUserID + type, sb.toString());
				return;
			}
		} 
		// A null or empty list stores key alone as the whole history.
		Apps.userConfig.put(HzPlatform.currentUserID + type, key);
	}
}
