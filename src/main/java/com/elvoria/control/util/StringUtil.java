package com.elvoria.control.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 字符串工具: 判空与数字转换. 转换失败时返回 0.
 */
public class StringUtil {

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence str) {
		return !isEmpty(str);
	}

	public static boolean isBlank(CharSequence str) {
		// Whitespace-only text such as "  " counts as blank, unlike with isEmpty.
		return str == null || str.toString().trim().length() == 0;
	}

	public static boolean isNumber(String str) {
		// Accepts an optional minus sign and an optional fraction: "-3.5" passes, while "+3",
		// "1e3" and ".5" fail.
		return !isBlank(str) && str.trim().matches("-?\\d+(\\.\\d+)?");
	}

	public static boolean isHttpUrl(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	public static int toInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return (int) toDouble(str);
		}
	}

	public static Long toLong(String str) {
		try {
			return Long.valueOf(str.trim());
		} catch (Exception e) {
			return Long.valueOf((long) toDouble(str));
		}
	}

	public static double toDouble(String str) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float parseFloat(String str) {
		return (float) toDouble(str);
	}

	/** 数字加一, 以字符串返回 */
	public static String increment(String str) {
		return addNumber(str, 1);
	}

	public static String addNumber(String str, int offset) {
		double value = toDouble(str) + offset;
		// For example, "4" plus 1 gives 5.0, which is printed as "5", while "2.5" plus 1 prints
		// "3.5".
		if (value == Math.floor(value)) {
			return String.valueOf((long) value);
		}
		return String.valueOf(value);
	}

	public static String[] split(String str, String separator) {
		if (isEmpty(str)) {
			return new String[0];
		}
		// Quoting makes separators such as "." or "|" match literally instead of as regex. As with
		// String.split, trailing empty pieces are dropped.
		return str.split(java.util.regex.Pattern.quote(separator));
	}

	/** 去掉单位, 如 "170cm" -> "170" */
	public static String stripUnit(String str, String unit, String replacement) {
		return str == null ? "" : str.replace(unit, replacement).trim();
	}

	public static String replacePrefix(String str, String prefix, String replacement) {
		if (str != null && str.startsWith(prefix)) {
			// Only a leading match is replaced: "abc" with prefix "ab" and replacement "x" gives
			// "xc".
			return replacement + str.substring(prefix.length());
		}
		return str;
	}

	public static String encode(String str) {
		try {
			return URLEncoder.encode(str == null ? "" : str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	public static String handleNetPath(String path) {
		return path == null ? "" : path.trim();
	}
}
