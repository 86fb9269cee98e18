/*
 * Hashes UTF-8 text with MD5 and writes the 16-byte digest as 32 lower-case hex digits.
 */
package com.lanvenix.midetec.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 */
public class MD5Utils {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private MD5Utils() {
	}

	/**
	 * 获取字符串（UTF-8）的MD5值
	 * 
	 * @return 32 lower-case hex digits; null for null
	 */
	public static String getMD5(String str) {
		if (str == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(str.getBytes("UTF-8"));
			char[] out = new char[hash.length * 2];
			for (int i = 0; i < hash.length; i++) {
				// Each byte gives two digits, high nibble first; the mask drops the sign bits that
				// shifting a negative byte brings in, so byte -1 gives "ff".
				out[i * 2] = HEX[(hash[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[hash[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 not available", e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("UTF-8 not available", e);
		}
	}
}
