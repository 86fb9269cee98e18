package com.lanvenix.midetec.util;

/**
 * 字符串工具类
 */
public class StringUtils {

	/** Same e-mail pattern the screens use inline (ContactActivity, TeamInviteActivity). */
	private static final String EMAIL_REGEX = "\\w+(\\.\\w+)*@\\w+(\\.\\w+)+";

	/** Mainland mobile number: 11 digits starting with 1. */
	private static final String PHONE_REGEX = "1\\d{10}";

	private StringUtils() {
	}

	/**
	 * 去掉首尾空格后是否为空
	 * 
	 * @return true for null or blank text
	 */
	public static boolean isEmptyWithTrim(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 去掉首尾空格后是否不为空
	 */
	public static boolean isNotEmptyWithTrim(String str) {
		return !isEmptyWithTrim(str);
	}

	/**
	 * 是否是邮箱地址
	 */
	public static boolean isEmail(String str) {
		return str != null && str.matches(EMAIL_REGEX);
	}

	/**
	 * 是否是手机号码（11位，以1开头）
	 */
	public static boolean isPhone(String str) {
		return str != null && str.matches(PHONE_REGEX);
	}

	/**
	 * 去掉字符串中所有的空白字符
	 * 
	 * @return the text without any whitespace; null stays null
	 */
	public static String replaceAllSpace(String str) {
		if (str == null) {
			return null;
		}
		// \s matches only ASCII whitespace, so a full-width space (U+3000) is kept.
		return str.replaceAll("\\s+", "");
	}

	/**
	 * 从开头截取指定长度的字符串
	 * 
	 * @param str
	 *            the text; null gives ""
	 * @param maxLength
	 *            the most characters kept
	 * @return the first maxLength characters, or the whole text when it is shorter
	 */
	public static String getSubStringFromStart(String str, int maxLength) {
		// A zero or negative length gives "".
		if (str == null || maxLength <= 0) {
			return "";
		}
		if (str.length() <= maxLength) {
			return str;
		}
		// The length counts UTF-16 chars, so a character outside the BMP counts as two.
		return str.substring(0, maxLength);
	}
}
