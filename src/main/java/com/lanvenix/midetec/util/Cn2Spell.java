package com.lanvenix.midetec.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字转拼音首字母（拼音由pinyin4j提供）
 */
public class Cn2Spell {

	private Cn2Spell() {
	}

	/**
	 * 获取汉字串的拼音首字母，例如"张三"得到"zs"
	 * <p>
	 * One character out for each character in, so an index into the result is also an index into
	 * the input (TextFontUtils relies on this). Characters without a pinyin reading (letters,
	 * digits, punctuation) are kept as they are; a character with several readings takes its
	 * first one.
	 * 
	 * @return the lower-case initials; "" for null, never null
	 */
	public static String cn2FirstSpell(String chinese) {
		if (chinese == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(chinese.length());
		// Each char is mapped separately, which keeps the result the same length as the input.
		for (int i = 0; i < chinese.length(); i++) {
			char c = chinese.charAt(i);
			sb.append(firstLetter(c));
		}
		return sb.toString();
	}

	private static char firstLetter(char c) {
		// ASCII passes through unchanged, including upper-case letters.
		if (c < 0x80) {
			return c;
		}
		String[] readings = null;
		// A pinyin4j exception is swallowed and the character kept as it is.
		try {
			readings = PinyinHelper.toHanyuPinyinStringArray(c);
		} catch (RuntimeException e) {
			readings = null;
		}
		if (readings != null && readings.length > 0 && readings[0] != null
				&& readings[0].length() > 0) {
			char initial = readings[0].charAt(0);
			// Only a reading that starts with a Latin letter is used; otherwise the character is
			// kept.
			if (initial >= 'a' && initial <= 'z' || initial >= 'A' && initial <= 'Z') {
				return Character.toLowerCase(initial);
			}
		}
		return c;
	}
}
