package com.lanvenix.midetec.util;

import com.lanvenix.midetec.R;

import java.lang.reflect.Field;

/**
 * 通过资源名获取资源ID
 */
public class SmsMResource {

	private static final String TAG = "SmsMResource";

	private SmsMResource() {
	}

	/**
	 * 根据图片资源名获取R.drawable中的ID
	 * 
	 * @param name
	 *            a drawable name such as "book_classified_wenxue_1"
	 * @return the id, or 0 when R.drawable has no such name
	 */
	public static int getDrawableId(String name) {
		if (name == null || name.trim().length() == 0) {
			return 0;
		}
		try {
			// getField finds only public fields. The name is trimmed, so " icon " and "icon" find
			// the same field.
			Field field = R.drawable.class.getField(name.trim());
			// The resource id fields are static, so no instance is passed.
			return field.getInt(null);
		} catch (NoSuchFieldException e) {
			Logger.w(TAG, "no drawable named " + name);
		} catch (IllegalAccessException e) {
			Logger.w(TAG, "drawable " + name + " not readable");
		}
		return 0;
	}
}
