package com.lanvenix.midetec.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.ToNumberStrategy;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.lanvenix.midetec.network.NetWorkConfig;
import com.lanvenix.midetec.network.ResponseCode;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON helpers for the server replies, the sync upload and the socket payloads (Gson based).
 * <p>
 * A reply counts as a failure when it is blank, not JSON, or an object carrying
 * {@code error_code}; objects and arrays are otherwise a success. Fields marked
 * {@code @Expose(serialize = false)} are never written and fields marked
 * {@code @Expose(deserialize = false)} are never read, so local-only columns stay local.
 * Fields without {@code @Expose} are handled normally.
 */
public class JsonUtils {

	private static final String TAG = "JsonUtils";

	/**
	 * Numbers read into untyped maps keep the form the server sent: whole numbers come back as
	 * Integer (or Long when they do not fit), everything else as Double; so "4" stays "4" and
	 * never turns into "4.0".
	 */
	private static final ToNumberStrategy INTEGER_OR_DOUBLE = new ToNumberStrategy() {
		@Override
		public Number readNumber(JsonReader in) throws IOException {
			// nextString gives a number's text as written, so parseNumber sees "4" and not 4.0.
			return parseNumber(in.nextString());
		}
	};

	private static final Gson gson = new GsonBuilder()
			.serializeNulls()
			.disableHtmlEscaping()
			.setObjectToNumberStrategy(INTEGER_OR_DOUBLE)
			.addSerializationExclusionStrategy(new ExclusionStrategy() {
				@Override
				public boolean shouldSkipField(FieldAttributes f) {
					Expose expose = f.getAnnotation(Expose.class);
					// Only the serialize flag is checked. Fields without @Expose are always
					// written.
					return expose != null && !expose.serialize();
				}

				@Override
				public boolean shouldSkipClass(Class<?> clazz) {
					return false;
				}
			})
			.addDeserializationExclusionStrategy(new ExclusionStrategy() {
				@Override
				public boolean shouldSkipField(FieldAttributes f) {
					Expose expose = f.getAnnotation(Expose.class);
					// Only the deserialize flag is checked. Fields without @Expose are always
					// read.
					return expose != null && !expose.deserialize();
				}

				@Override
				public boolean shouldSkipClass(Class<?> clazz) {
					return false;
				}
			})
			.create();

	private JsonUtils() {
	}

	/**
	 * 判断服务器返回的结果是否成功
	 * 
	 * @param json
	 *            服务器返回的字符串
	 * @return true for a JSON array or a JSON object without error_code
	 */
	public static boolean isSuccess(String json) {
		JsonElement element = parse(json);
		if (element == null) {
			return false;
		}
		// An array is taken as success without looking inside it.
		if (element.isJsonArray()) {
			return true;
		}
		if (element.isJsonObject()) {
			JsonElement code = element.getAsJsonObject().get(NetWorkConfig.ERROR_CODE);
			// An error_code present as JSON null still counts as success.
			return code == null || code.isJsonNull();
		}
		// A top-level string, number or boolean counts as failure.
		return false;
	}

	/**
	 * Same test as {@link #isSuccess(String)}; a failure is only logged here, showing the error
	 * (e.g. through {@link #getErrorInfo(Context, String)}) stays with the caller.
	 */
	public static boolean isSuccess(Context context, String json) {
		boolean success = isSuccess(json);
		if (!success) {
			Logger.w(TAG, "request failed, error_code=" + getErrorCode(json) + ", reply: " + json);
		}
		return success;
	}

	/**
	 * 解析JSON对象为实体类
	 * 
	 * @return the object, or null when the text is blank or not a JSON object of that shape
	 */
	public static <M> M getObject(String json, Class<M> clazz) {
		if (isBlank(json)) {
			return null;
		}
		try {
			// The text "null" gives null here as well. Malformed or mismatched JSON is caught
			// below.
			return gson.fromJson(json, clazz);
		} catch (RuntimeException e) {
			Logger.w(TAG, "getObject " + clazz.getSimpleName() + " failed: " + e.getMessage());
			return null;
		}
	}

	/**
	 * 解析JSON数组为实体类列表
	 * 
	 * @return the list, or null when the text is not a JSON array
	 */
	public static <M> List<M> getArray(String json, Class<M> clazz) {
		JsonElement element = parse(json);
		if (element == null || !element.isJsonArray()) {
			return null;
		}
		return toList(element.getAsJsonArray(), clazz);
	}

	/**
	 * 解析JSON对象中某个键对应的数组
	 * 
	 * @param json
	 *            a JSON object, e.g. a sync reply
	 * @param key
	 *            the key whose value is an array ("data", "dirty", "deleted")
	 * @return the list, or null when the key is missing or not an array
	 */
	public static <M> List<M> getKeyList(String json, String key, Class<M> clazz) {
		JsonElement value = getValue(json, key);
		if (value == null || !value.isJsonArray()) {
			return null;
		}
		return toList(value.getAsJsonArray(), clazz);
	}

	/**
	 * 获取JSON对象中某个键的值
	 * 
	 * @return the value as text (strings without quotes, whole numbers without a decimal part,
	 *         objects and arrays as JSON), or null when the key is missing or null
	 */
	public static String getKeyValue(String json, String key) {
		JsonElement value = getValue(json, key);
		if (value == null) {
			return null;
		}
		if (value.isJsonPrimitive()) {
			JsonPrimitive primitive = value.getAsJsonPrimitive();
			if (primitive.isNumber()) {
				// numberText keeps a timestamp such as 1386916350971 from coming back as
				// 1.386916350971E12.
				return numberText(primitive.getAsString());
			}
			return primitive.getAsString();
		}
		return value.toString();
	}

	/**
	 * 将实体类列表转换为JSON数组（包含null值，跳过@Expose(serialize = false)的字段）
	 */
	public static <M> String getFieldString2(List<M> list) {
		if (list == null) {
			// Null gives "[]", never "null".
			return "[]";
		}
		return gson.toJson(list);
	}

	/**
	 * 将已经是 "key":value 形式的片段拼成一个JSON对象
	 */
	public static String getJsonString(String... fragments) {
		// The fragments are not checked; each must already be valid "key":value text. No fragments
		// give "{}", and a null fragment leaves no stray comma.
		StringBuilder sb = new StringBuilder("{");
		if (fragments != null) {
			boolean first = true;
			for (String fragment : fragments) {
				if (fragment == null) {
					continue;
				}
				if (!first) {
					sb.append(',');
				}
				sb.append(fragment);
				first = false;
			}
		}
		return sb.append('}').toString();
	}

	/**
	 * 将Map转换为JSON对象字符串
	 */
	public static String fromHashMap(Map<String, Object> map) {
		if (map == null) {
			// Null gives "{}", never "null".
			return "{}";
		}
		return gson.toJson(map);
	}

	/**
	 * 将JSON对象解析为HashMap；整数值为Integer或Long
	 * 
	 * @return the map, or null when the text is not a JSON object
	 */
	public static HashMap<String, Object> fromJson(String json) {
		JsonElement element = parse(json);
		if (element == null || !element.isJsonObject()) {
			return null;
		}
		// The anonymous subclass keeps the generic type HashMap<String, Object>, which plain class
		// literals lose.
		Type type = new TypeToken<HashMap<String, Object>>() {
		}.getType();
		try {
			return gson.fromJson(element, type);
		} catch (RuntimeException e) {
			Logger.w(TAG, "fromJson failed: " + e.getMessage());
			return null;
		}
	}

	/**
	 * 将JSON对象解析为Map；整数值为Integer或Long
	 * 
	 * @return the map, or null when the text is not a JSON object
	 */
	public static Map<String, Object> getMapFromJson(String json) {
		return fromJson(json);
	}

	/**
	 * 获取错误码
	 * 
	 * @return the error_code value as text (a number without a decimal part), or null
	 */
	public static String getErrorCode(String json) {
		JsonElement element = parse(json);
		if (element == null || !element.isJsonObject()) {
			return null;
		}
		JsonElement code = element.getAsJsonObject().get(NetWorkConfig.ERROR_CODE);
		if (code == null || code.isJsonNull()) {
			return null;
		}
		if (code.isJsonPrimitive()) {
			JsonPrimitive primitive = code.getAsJsonPrimitive();
			return primitive.isNumber() ? numberText(primitive.getAsString()) : primitive
					.getAsString();
		}
		return code.toString();
	}

	/**
	 * 根据返回结果中的错误码获取错误信息
	 * 
	 * @return the message ResponseCode holds for the reply's error_code; the message of code 0
	 *         when the reply has no usable code
	 */
	public static String getErrorInfo(Context context, String json) {
		int code = ResponseCode.SERVER_ERROR_CODE_0;
		String errorCode = getErrorCode(json);
		if (errorCode != null) {
			try {
				// A code that is not a whole int, for example "abc" or "12.5", falls back to code
				// 0.
				code = Integer.parseInt(errorCode.trim());
			} catch (NumberFormatException e) {
				code = ResponseCode.SERVER_ERROR_CODE_0;
			}
		}
		return ResponseCode.getResponseCode(context).getValue(code);
	}

	private static <M> List<M> toList(JsonArray array, Class<M> clazz) {
		// The List<clazz> type is built at run time, since clazz is only known as a parameter.
		Type type = TypeToken.getParameterized(List.class, clazz).getType();
		try {
			return gson.fromJson(array, type);
		} catch (RuntimeException e) {
			Logger.w(TAG, "list of " + clazz.getSimpleName() + " failed: " + e.getMessage());
			return null;
		}
	}

	/**
	 * The value under key of a top-level JSON object, or null.
	 */
	private static JsonElement getValue(String json, String key) {
		JsonElement element = parse(json);
		if (element == null || !element.isJsonObject() || key == null) {
			return null;
		}
		JsonElement value = element.getAsJsonObject().get(key);
		if (value == null || value.isJsonNull()) {
			return null;
		}
		return value;
	}

	/**
	 * Parses the text; null when it is blank, "null" or not JSON.
	 */
	private static JsonElement parse(String json) {
		if (isBlank(json)) {
			return null;
		}
		try {
			JsonElement element = JsonParser.parseString(json);
			// The text "null" parses to JsonNull and is treated like text that is not JSON.
			return element.isJsonNull() ? null : element;
		} catch (RuntimeException e) {
			Logger.w(TAG, "not JSON: " + e.getMessage());
			return null;
		}
	}

	private static boolean isBlank(String json) {
		// isEmpty runs first, so trim never sees null.
		return TextUtils.isEmpty(json) || json.trim().length() == 0;
	}

	/**
	 * A whole number as plain digits ("1386916350971", also for "1.386916350971E12");
	 * other numbers as they were written.
	 */
	private static String numberText(String text) {
		try {
			BigDecimal decimal = new BigDecimal(text.trim());
			// "1.386916350971E12" strips to scale 0 and gives "1386916350971", while "2.50" keeps
			// scale 1 and is returned as written. Zero is tested on its own, so "0.0" gives "0".
			if (decimal.signum() == 0 || decimal.stripTrailingZeros().scale() <= 0) {
				return decimal.toBigInteger().toString();
			}
		} catch (NumberFormatException e) {
			// not a plain number; keep the text
		}
		return text;
	}

	private static Number parseNumber(String text) {
		String trimmed = text.trim();
		// Only text without a point or exponent is tried as an integer, so "4.0" stays Double 4.0.
		// For example, "3000000000" is too big for int and becomes a Long.
		if (trimmed.indexOf('.') < 0 && trimmed.indexOf('e') < 0 && trimmed.indexOf('E') < 0) {
			try {
				long value = Long.parseLong(trimmed);
				if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
					return Integer.valueOf((int) value);
				}
				return Long.valueOf(value);
			} catch (NumberFormatException e) {
				// too large for a long: falls through to Double
			}
		}
		try {
			return Double.valueOf(trimmed);
		} catch (NumberFormatException e) {
			// The error is wrapped as a Gson exception, so the RuntimeException catches around
			// fromJson also cover it.
			throw new com.google.gson.JsonSyntaxException("not a number: " + text, e);
		}
	}
}
