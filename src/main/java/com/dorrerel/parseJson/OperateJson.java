package com.dorrerel.parseJson;

import org.json.JSONObject;

/**
 * 解析服务器返回的 JSON 文本.
 */
public class OperateJson {

	/**
	 * 把文本解析为 JSONObject, 只取最外层的 {...}; 解析失败返回 null.
	 * printError 为 true 时打印解析错误.
	 */
	public static JSONObject ReadJsonString(String str, boolean printError) {
		if (str == null) {
			return null;
		}
		int start = str.indexOf('{');
		int end = str.lastIndexOf('}');
		if (start < 0 || end < start) {
			return null;
		}
		try {
			return new JSONObject(str.substring(start, end + 1));
		} catch (Exception e) {
			if (printError) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/** 取字符串字段, 没有时返回 "" */
	public static String getString(JSONObject json, String key) {
		return json == null ? "" : json.optString(key, "");
	}
}
