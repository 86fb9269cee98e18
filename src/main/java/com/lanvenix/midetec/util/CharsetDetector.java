package com.lanvenix.midetec.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * 中文文本编码检测
 * <p>
 * Checks for a byte order mark first (UTF-8, UTF-16LE, UTF-16BE). Without one, text that is valid
 * UTF-8 from start to end is UTF-8 (plain ASCII included); anything else is taken as GBK, the
 * usual encoding of Chinese TXT files that are not UTF-8.
 */
public class CharsetDetector {

	private static final String UTF_8 = "UTF-8";
	private static final String UTF_16LE = "UTF-16LE";
	private static final String UTF_16BE = "UTF-16BE";
	private static final String GBK = "GBK";

	public CharsetDetector() {
	}

	/**
	 * 检测输入流的编码；读到流的末尾（或读到第一个不是UTF-8的字节），流不会被关闭
	 * 
	 * @return the probable charset names, best first (always one entry)
	 * @throws IOException
	 *             when the stream cannot be read
	 */
	public String[] detectChineseCharset(InputStream in) throws IOException {
		byte[] buf = new byte[8192];
		// Reads until 3 bytes or the end of the stream, since a single read may return fewer.
		int len = readFully(in, buf, 0, 3);
		if (len >= 3 && (buf[0] & 0xff) == 0xEF && (buf[1] & 0xff) == 0xBB
				&& (buf[2] & 0xff) == 0xBF) {
			return new String[] { UTF_8 };
		}
		if (len >= 2 && (buf[0] & 0xff) == 0xFF && (buf[1] & 0xff) == 0xFE) {
			return new String[] { UTF_16LE };
		}
		if (len >= 2 && (buf[0] & 0xff) == 0xFE && (buf[1] & 0xff) == 0xFF) {
			return new String[] { UTF_16BE };
		}

		// The bytes already read cannot be pushed back, so they go through the checker first.
		Utf8Checker checker = new Utf8Checker();
		// An empty stream passes this check and the result is UTF-8.
		if (!checker.update(buf, 0, len)) {
			return new String[] { GBK };
		}
		int n;
		// Stops at the first invalid byte, so a GBK result may leave part of the stream unread.
		while ((n = in.read(buf)) != -1) {
			if (!checker.update(buf, 0, n)) {
				return new String[] { GBK };
			}
		}
		// A sequence cut off by the end of the file still counts as UTF-8: one damaged last
		// character should not turn the whole book into GBK.
		return new String[] { UTF_8 };
	}

	private static int readFully(InputStream in, byte[] buf, int off, int count)
			throws IOException {
		int total = 0;
		while (total < count) {
			int n = in.read(buf, off + total, count - total);
			if (n == -1) {
				break;
			}
			total += n;
		}
		return total;
	}

	/**
	 * Streaming UTF-8 validation (RFC 3629: no overlong forms, no surrogates, nothing above
	 * U+10FFFF); a sequence may be split between two chunks.
	 */
	private static class Utf8Checker {
		/** Continuation bytes still expected for the current sequence. */
		private int pending;
		/** Allowed range of the next continuation byte (narrower right after some lead bytes). */
		private int nextMin = 0x80;
		private int nextMax = 0xBF;

		boolean update(byte[] bytes, int off, int len) {
			for (int i = off; i < off + len; i++) {
				// Masked to 0..255, because Java bytes are signed.
				int b = bytes[i] & 0xff;
				if (pending > 0) {
					if (b < nextMin || b > nextMax) {
						return false;
					}
					pending--;
					// Only the first continuation byte after E0, ED, F0 or F4 has a narrowed
					// range.
					nextMin = 0x80;
					nextMax = 0xBF;
				} else if (b < 0x80) {
					continue;
				} else if (b >= 0xC2 && b <= 0xDF) {
					pending = 1;
				} else if (b == 0xE0) {
					pending = 2;
					// A0..BF after E0 rules out overlong three-byte forms.
					nextMin = 0xA0;
				} else if (b >= 0xE1 && b <= 0xEC || b == 0xEE || b == 0xEF) {
					pending = 2;
				} else if (b == 0xED) {
					pending = 2;
					// 80..9F after ED rules out the surrogates U+D800..U+DFFF.
					nextMax = 0x9F;
				} else if (b == 0xF0) {
					pending = 3;
					// 90..BF after F0 rules out overlong four-byte forms.
					nextMin = 0x90;
				} else if (b >= 0xF1 && b <= 0xF3) {
					pending = 3;
				} else if (b == 0xF4) {
					pending = 3;
					// 80..8F after F4 keeps the value at or below U+10FFFF.
					nextMax = 0x8F;
				} else {
					// A stray continuation byte (80..BF) or any of C0, C1 and F5..FF as a lead
					// byte is invalid.
					return false;
				}
			}
			// pending may still be above 0 here; the sequence carries on into the next chunk.
			return true;
		}
	}
}
