/*
 * Converts between millisecond timestamps and strings in the pattern yyyy-MM-dd'T'HH:mm:ss.SSS,
 * which are parsed and formatted in the default zone. It shifts times between zones by their raw
 * offsets and turns a past time into a relative Chinese label in minutes, hours, days, weeks,
 * months or years. getTimeString treats its input as GMT and moves it into the default zone before
 * summarising.
 */
package com.lanvenix.midetec.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 系统字符串转时间类
 */
public class DateUtils {
	public static String getFormatString(long timeMills, String format) {
		DateFormat formater = new SimpleDateFormat(format);
		String formatString = formater.format(new Date(timeMills));
		return formatString;
	}

	public static long getTimeMillis(String string) {
		DateFormat formater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		long milli = -1;
		try {
			// A string that fails to parse makes this method return -1 after printing the trace.
			Date date = formater.parse(string);
			milli = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return milli;
	}

	/**
	 * 根據时间获得字符串<BR>
	 * 
	 * @param timeMills
	 * @return
	 */
	public static String getFormatString(long timeMills) {
		DateFormat formater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		String formatString = formater.format(new Date(timeMills));
		return formatString;
	}

	/**
	 * 将当前时间转成GMT时间格式<br>
	 * 
	 * @param timeMills
	 * @return
	 */
	public static String getGMTString(long timeMills) {
		DateFormat formater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		// Moves the time back by the default zone's raw offset, so the local format shows GMT;
		// daylight saving is ignored because only raw offsets are used.
		long nowMills = changeTimeZone(timeMills, TimeZone.getDefault(), TimeZone.getTimeZone("GMT"));
		return formater.format(nowMills);
	}

	/**
	 * 时间转换<BR>
	 * 
	 * @param date
	 * @param oldZone
	 * @param newZone
	 * @return
	 */
	public static Date changeTimeZone(Date date, TimeZone oldZone, TimeZone newZone) {
		Date dataTmp = null;
		if (date != null) {
			// For example, from GMT+8 to GMT the offset is 28800000, so 8 hours are subtracted.
			int timeOffset = oldZone.getRawOffset() - newZone.getRawOffset();
			dataTmp = new Date(date.getTime() - timeOffset);
		}
		return dataTmp;
	}

	/**
	 * 毫秒时间转换, 非正数返回0
	 */
	public static long changeTimeZone(long timeMills, TimeZone oldZone, TimeZone newZone) {
		long nowMills = 0;
		if (timeMills > 0) {
			int timeOffset = oldZone.getRawOffset() - newZone.getRawOffset();
			nowMills = timeMills - timeOffset;
		}
		return nowMills;
	}

	/**
	 * 根據时间变成date<BR>
	 * 
	 * @param time
	 * @param oldZone
	 * @param newZone
	 * @return
	 */
	public static Date changeTimeMZone(long time, TimeZone oldZone, TimeZone newZone) {
		Date date = new Date(time);
		return changeTimeZone(date, oldZone, newZone);
	}

	public static String getTimeString(String time) {
		return getTimeString(getTimeMillis(time));
	}

	/**
	 * 把一个格林尼治时间变成本地时间<BR>
	 * 
	 * @param timeMills
	 * @return
	 */
	public static String getTimeString(long timeMills) {
		// With GMT as the old zone and GMT+8 as the default, the offset is -8 hours, so 8 hours
		// are added before the summary.
		return getTimeSummary(changeTimeMZone(timeMills, TimeZone.getTimeZone("GMT"), TimeZone.getDefault()).getTime());
	}

	/** 系统时间的总结数据 */
	private static String getTimeSummary(long currentTime) {
		// A time in the future (clock skew) counts as now.
		long time = Math.max(0, System.currentTimeMillis() - currentTime);
		// Age in whole minutes.
		long val = time / (1000 * 60);
		int div = 60;
		// Each case either returns a label or sets div, and then val is divided into the next
		// unit. For example, 150 minutes gives 150 / 60 = 2, which reaches case 1 as "2小时前". Case
		// 4 always returns.
		for (int i = 0; val >= 0; i++) {
			switch (i) {
			case 0:
				if (val < 3)
					return "刚刚";
				if (val >= 3 && val < 60) {
					return val + "分钟前";
				}
				break;
			case 1:
				if (val < 24) {
					return val + "小时前";
				} else {
					div = 24;
				}
				break;
			case 2:
				if (val < 30) {
					if (val < 7) {
						return val + "天前";
					}
					// Whole weeks by integer division: 20 days gives 2周前.
					return val / 7 + "周前";
				} else {
					div = 30;
				}
				break;
			case 3:
				if (val < 12) {
					return val + "月前";
				} else {
					div = 12;
				}
				break;
			case 4:
				return val + "年前";
			}
			val /= div;
		}
		return null;
	}

	/** 根据系统时间得到具体时间字符串 */
	public static String getTimeStringWithGMT8(long time) {
		// Unlike getTimeString, no zone shift is applied before summarising.
		return getTimeSummary(time);
	}

	/** 日期 */
	public static String getDateString(long time, Context context) {
		// Today's times show only the time of day, and other days show only the date, both in the
		// device's locale format.
		if (android.text.format.DateUtils.isToday(time)) {
			return android.text.format.DateFormat.getTimeFormat(context).format(time);
		} else {
			return android.text.format.DateFormat.getDateFormat(context).format(time);
		}
	}

	/**得到日期字符串**/
	public static String getDateString(String time, Context context) {
		// An unparseable string yields -1, which is not today, so it is shown as a date.
		long mills = DateUtils.getTimeMillis(time);
		if (android.text.format.DateUtils.isToday(mills)) {
			return android.text.format.DateFormat.getTimeFormat(context).format(mills);
		} else {
			return android.text.format.DateFormat.getDateFormat(context).format(mills);
		}
	}
}
