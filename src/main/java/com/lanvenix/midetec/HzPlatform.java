/*
 * Process-wide static holder for the database helper, table registry, bean factory, current entry
 * and login flags, with helpers that read settings from Apps.userConfig. getBeanFactory blocks its
 * caller until setBeanFactory supplies a factory, so any code that needs an engine waits for that
 * setup.
 */
package com.lanvenix.midetec;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanvenix.midetec.database.MyOpenHelper;
import com.lanvenix.midetec.database.TableClassRegist;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.domain.User;
import com.lanvenix.midetec.engine.IUserEngine;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.preference.ConfigManager;
import com.lanvenix.midetec.util.Logger;
import com.lanvenix.midetec.util.StringUtils;

import org.geometerplus.android.fbreader.Apps;

public final class HzPlatform {
	/**
	 * 数据库操作类的数据库实例
	 */
	private static MyOpenHelper dbHelper;
	/**
	 * 对应于本地数据库类
	 */
	private static TableClassRegist tableClassRegist;
	/**
	 * 投递请求错误的重试次数
	 */
	public static int repeatCount = 3;
	
	/**
	 * 当前条目对象
	 */
	private static Entry currentEntry;
	
	/**
	 * 当前登陆用户ID
	 */
	public static String currentUserID;
	
	public static Context context;

	/**
	 * 判断是否登陆过，是否有效
	 */
	public static boolean doLoginUser(Apps context) {
		
		String uid = Apps.userConfig.getString("uid");
		Logger.i("HzPlatform", "本地登录中..." + uid);
		// A blank uid gives false. When an email or password is stored, the user must be found by
		// IUserEngine, or the result is false without trying the third-party branch. Only when
		// neither is stored but a token or open id is, a User is rebuilt from the saved name,
		// cover and email. Example: uid "42", ue and pw empty, token "t" gives a third-party user
		// with id "42" and isThird true.
		if (StringUtils.isNotEmptyWithTrim(uid)) {
			if (!isOurInfoEmpty(Apps.userConfig)) {
				User user = getBeanFactory().getBean(IUserEngine.class).getUserById(uid);
				if (user != null) {
					context.isThird = false;
					context.user = user;
					context.setCurrentUserId(user.getId());
					return true;
				}
			} else if (!isThirdInfoEmpty(Apps.userConfig)) {
				User user = new User();
				user.setName(Apps.userConfig.getString("un"));
				user.setId(uid);
				user.setCover(Apps.userConfig.getInt("third_cover"));
				user.setEmail(Apps.userConfig.getString("third_email"));
				context.user = user;
				context.setCurrentUserId(user.getId());
				context.isThird = true;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断邮箱密码是否都为空
	 */
	public static boolean isOurInfoEmpty(ConfigManager userConfig) {
		// True only when both values are empty, so a single stored value is enough for doLoginUser
		// to try the local account.
		return TextUtils.isEmpty(userConfig.getString("ue")) && TextUtils.isEmpty(userConfig.getString("pw"));
	}

	public static boolean isThirdInfoEmpty(ConfigManager userConfig) {
		return TextUtils.isEmpty(userConfig.getString("token")) && TextUtils.isEmpty(userConfig.getString("third_uid_value"));
	}
	
	/**
	 * 调式模式
	 */
	public final static boolean isDebug = false;

	public static TableClassRegist getTableClassRegist() {
		return tableClassRegist;
	}

	public static void setTableClassRegist(TableClassRegist tableClassRegist) {
		HzPlatform.tableClassRegist = tableClassRegist;
	}
	
	public static SQLiteDatabase getDatabase(){
		// Returns null until setDbHelper has been called.
		return dbHelper == null ? null : dbHelper.getWritableDatabase();
	}

	public static MyOpenHelper getDbHelper() {
		return dbHelper;
	}

	public static void setDbHelper(MyOpenHelper dbHelper) {
		HzPlatform.dbHelper = dbHelper;
	
		HzPlatform.dbHelper.getWritableDatabase();
	}

	private static volatile MobileBeanFactory beanFactory;
	
	public static MobileBeanFactory getBeanFactory() {
		if(beanFactory == null){
			synchronized(HzPlatform.class){
				// The loop re-checks after every wake, so spurious wakeups and interrupts keep the
				// caller waiting until a non-null factory is stored. The volatile field lets the
				// unlocked first check see a factory set from another thread.
				while(beanFactory == null){
					try {
						HzPlatform.class.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return beanFactory;
	}

	public static void setBeanFactory(MobileBeanFactory beanFactory) {
		HzPlatform.beanFactory = beanFactory;
		synchronized(HzPlatform.class){
			// Wakes every thread that is blocked in getBeanFactory.
			HzPlatform.class.notifyAll();
		}
	}
	
	/**
	 * 通过类对象来获取指定类的表名
	 */
	public static String getTableName(Class<?> clazz){
		return tableClassRegist.getTableName(clazz);
	}

	public static Entry getCurrentEntry() {
		return currentEntry;
	}

	public static void setCurrentEntry(Entry currentEntry) {
		HzPlatform.currentEntry = currentEntry;
	}

	public static boolean sThirdLoginOrBind = false;
	/**
	 * 是否允许下载
	 */
	public static boolean allowDownload(){
		boolean isWifiDownload = Apps.userConfig.getBoolean("wifi_download");
		boolean hasWifi = NetWorkManager.isWIFI(Apps.getAppContext());
		// Downloads are allowed on Wi-Fi, or on any network when wifi_download is off. Only that
		// setting switched on without Wi-Fi returns false.
		return hasWifi||!isWifiDownload;
	}
}
