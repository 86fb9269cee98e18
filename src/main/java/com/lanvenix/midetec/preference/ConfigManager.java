/*
 * Keeps SharedPreferences values in memory and writes each change straight through to disk. The
 * first getInstance call stores its Context for good and loads a snapshot of every listed
 * preference file. Each per-file manager copies its snapshot into configInfo and serves all reads
 * from that map, while put updates both the map and the file and commits at once.
 */
package com.lanvenix.midetec.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class ConfigManager {

	private static Context context;
	/**
	 * One manager per file name, created lazily and then reused from this static map.
	 */
	private static Map<String, ConfigManager> managers=new HashMap<String, ConfigManager>();
	private static final int MODE = Context.MODE_PRIVATE;
	private static Map<String, Map<String, ?>> allConfigInfo;
	private SharedPreferences.Editor editor;
	private Map<String, Object> configInfo;
	private String fileName;

	private ConfigManager(String fileName){
		this.fileName=fileName;
		SharedPreferences preferences = context.getSharedPreferences(
				fileName, MODE);
		editor = preferences.edit();
		configInfo = new HashMap<String, Object>();

		// Only the names loaded by initAllSetInfo have a snapshot, and that is just "user"; for
		// any other name temp is null.
		Map<String, ?> temp = allConfigInfo.get(fileName);
		for (Map.Entry<String, ?> entry : temp.entrySet()) {
			configInfo.put(entry.getKey(), entry.getValue());
		}
	}
	
	public  static ConfigManager getInstance(Context context,String fileName){
		// Only the first caller's Context is stored, so later calls that pass a different Context
		// reuse the first one.
		if(ConfigManager.context==null){
			ConfigManager.context=context;
			initAllSetInfo();
		}
		ConfigManager manager=managers.get(fileName);
		if(manager==null){
			manager=new ConfigManager(fileName);
			managers.put(fileName, manager);
		}
		return manager;
	}

	/**
	 * Returns the live map rather than a copy, so any change a caller makes to it is never written
	 * to disk.
	 */
	public Map<String, ?> getConfigInfo() {
		return this.configInfo;
	}

	/**
	 * Each getter scans every entry and parses toString() of the match. A missing key gives false,
	 * null or 0, and a stored "" makes getInt, getLong and getFloat throw NumberFormatException.
	 */
	public boolean getBoolean(String key) {
		boolean bool = false;
		Map<String, ?> infos = this.configInfo;
		for (Map.Entry<String, ?> entry : infos.entrySet()) {
			if (entry.getKey().equals(key)) {
				bool = Boolean.parseBoolean(entry.getValue().toString());
			}
		}
		return bool;
	}

	public String getString(String key) {
		String value = null;
		Map<String, ?> infos = this.configInfo;
		for (Map.Entry<String, ?> entry : infos.entrySet()) {
			if (entry.getKey().equals(key)) {
				value = entry.getValue().toString();
			}
		}
		return value;
	}

	public float getFloat(String key) {
		float value = 0;
		Map<String, ?> infos = this.configInfo;
		for (Map.Entry<String, ?> entry : infos.entrySet()) {
			if (entry.getKey().equals(key)) {
				value = Float.parseFloat(entry.getValue().toString());
			}
		}
		return value;
	}

	/**
	 * For example, after put("size", 2.5) getFloat gives 2.5, but getInt("size") throws because
	 * "2.5" is not an integer.
	 */
	public int getInt(String key) {
		int value = 0;
		Map<String, ?> infos = this.configInfo;
		for (Map.Entry<String, ?> entry : infos.entrySet()) {
			if ((entry.getKey()).equals(key)) {
				value = Integer.parseInt(entry.getValue().toString());
			}
		}
		return value;
	}

	public long getLong(String key) {
		long value = 0L;
		Map<String, ?> infos = this.configInfo;
		for (Map.Entry<String, ?> entry : infos.entrySet()) {
			if ((entry.getKey()).equals(key)) {
				value = Long.parseLong(entry.getValue().toString());
			}
		}
		return value;
	}

	private static void initAllSetInfo() {
		allConfigInfo = new HashMap<String, Map<String, ?>>();
		String[] preferenceNames = { "user"};
		for (String name : preferenceNames) {
			SharedPreferences preferences = context.getSharedPreferences(
					name, MODE);
			allConfigInfo.put(name, preferences.getAll());
		}
	}

	public void put(String key, Object value) {
		// A null value is kept as "" in memory and saved as an empty string. A value of any type
		// not checked below stays in memory only and is not saved.
		configInfo.put(key, value != null ? value : "");

		if (value != null) {
			if (value instanceof String) {
				editor.putString(key, value.toString());
			} else if (value instanceof Integer) {
				editor.putInt(key, Integer.parseInt(value.toString()));
			} else if (value instanceof Boolean) {
				editor.putBoolean(key,
						Boolean.parseBoolean(value.toString()));
			} else if (value instanceof Float || value instanceof Double) {
				editor.putFloat(key,
						Float.parseFloat(value.toString()));
			} else if (value instanceof Long) {
				editor.putLong(key, Long.parseLong(value.toString()));
			}
		} else {
			editor.putString(key, "");
		}

		editor.commit();
	}
}
