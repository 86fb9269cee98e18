/*
 * Builds random 20-character ids from 62 letters and digits, drawn with one shared SecureRandom.
 */
package com.lanvenix.midetec.util;

import java.security.SecureRandom;

/**
 * 生成记录ID
 */
public class HashUtils {

	private static final char[] ALPHABET = ("0123456789"
			+ "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz").toCharArray();

	/** Same length as the server's own ids, e.g. "zsfIt8guGxG2ZygrhaPQ". */
	private static final int ID_LENGTH = 20;

	private static final SecureRandom RANDOM = new SecureRandom();

	private HashUtils() {
	}

	/**
	 * 生成一个新的唯一ID（20位字母数字，约119位随机数）
	 */
	public static String getTalkID() {
		char[] id = new char[ID_LENGTH];
		for (int i = 0; i < ID_LENGTH; i++) {
			// nextInt(62) picks each index uniformly, so each character carries about 5.95 bits,
			// and 20 of them give about 119.
			id[i] = ALPHABET[RANDOM.nextInt(ALPHABET.length)];
		}
		return new String(id);
	}
}
