/*
 * Maps numeric server response codes to localized messages by reflection, pairing each public int
 * constant with the string resource of the same name in lower case. The map is built once, on the
 * first getResponseCode call, and kept in a static field, so later calls ignore their context and
 * return the same instance. getValue looks a code up and falls back to the message for code 0.
 */
package com.lanvenix.midetec.network;

import android.content.Context;

import com.lanvenix.midetec.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ResponseCode {

	/**
	 * Keyed by constant value; filled once by the constructor.
	 */
	private static Map<Integer, String> actions;

	private static ResponseCode Response = null;

	public static final int SERVER_ERROR_CODE_0 = 0;

	public static final int SERVER_ERROR_CODE_1 = 1;

	public static final int SERVER_ERROR_CODE_2 = 2;

	public static final int SERVER_ERROR_CODE_4 = 4;

	public static final int SERVER_ERROR_CODE_10 = 10;

	public static final int SERVER_ERROR_CODE_11 = 11;

	public static final int SERVER_ERROR_CODE_100 = 100;

	public static final int SERVER_ERROR_CODE_101 = 101;

	public static final int SERVER_ERROR_CODE_102 = 102;

	public static final int SERVER_ERROR_CODE_103 = 103;

	public static final int SERVER_ERROR_CODE_104 = 104;

	public static final int SERVER_ERROR_CODE_105 = 105;

	public static final int SERVER_ERROR_CODE_106 = 106;

	public static final int SERVER_ERROR_CODE_107 = 107;

	public static final int SERVER_ERROR_CODE_109 = 109;

	public static final int SERVER_ERROR_CODE_110 = 110;

	public static final int SERVER_ERROR_CODE_111 = 111;

	public static final int SERVER_ERROR_CODE_112 = 112;

	public static final int SERVER_ERROR_CODE_113 = 113;

	public static final int SERVER_ERROR_CODE_114 = 114;

	public static final int SERVER_ERROR_CODE_115 = 115;

	public static final int SERVER_ERROR_CODE_116 = 116;

	public static final int SERVER_ERROR_CODE_119 = 119;

	public static final int SERVER_ERROR_CODE_120 = 120;

	public static final int SERVER_ERROR_CODE_121 = 121;

	public static final int SERVER_ERROR_CODE_200 = 200;

	public static final int SERVER_ERROR_CODE_201 = 201;

	public static final int SERVER_ERROR_CODE_202 = 202;

	public static final int SERVER_ERROR_CODE_203 = 203;

	public static final int SERVER_ERROR_CODE_204 = 204;

	public static final int SERVER_ERROR_CODE_300 = 300;

	private ResponseCode(Context context) {
		actions = new HashMap<Integer, String>();
		// getFields returns only public fields, so the private actions and Response fields are not
		// visited; only the public int constants are.
		Field[] fields = getClass().getFields();

		// 按常量名查找同名（小写）的字符串资源
		for (Field f : fields) {
			try {
				int responseCode = f.getInt(null);
				// Example: SERVER_ERROR_CODE_101 looks up R.string.server_error_code_101 and maps
				// 101 to its text. A constant with no matching resource throws here, and that code
				// is skipped.
				Field field = R.string.class.getField(f.getName().toLowerCase());
				actions.put(responseCode, context.getString(field.getInt(null)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Strings are resolved in the locale of the first context passed; contexts passed on later
	 * calls are not used.
	 */
	public static ResponseCode getResponseCode(Context context) {
		if (Response == null) {
			synchronized (ResponseCode.class) {
				if (Response == null)
					Response = new ResponseCode(context);
			}
		}
		return Response;
	}

	/**
	 * Unknown codes get the code-0 message. If that resource was missing too, the result is null.
	 */
	public String getValue(int code) {
		if (actions.containsKey(code))
			return actions.get(code);
		else
			return actions.get(0);
	}
}
