/*
 * Null-tolerant helpers over org.json: parse builds a JSONObject or returns null, and the getters
 * return their default when the object or key is missing.
 */
package com.elvoria.model.net.parse;

import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.StringUtil;

import org.json.JSONObject;

/**
 * 解析json数据
 * 
 */
public final class JsonUtil
{
	public static JSONObject parse(String json)
	{
		JSONObject jsonObj = null;
		try {
			// Keeps only the span from the first "{" to the last "}", so "ok{"a":1}x" parses as
			// {"a":1}. With no brace the substring fails and is logged, and the full text is tried
			// instead.
			if (StringUtil.isNotEmpty(json))
				json = json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1);
		} catch (Exception e) {
			AppLogs.logError(e);
		}
		try {
			jsonObj = new JSONObject(json);
		} catch (Exception e) {
			AppLogs.logError(e);
		}

		return jsonObj;
	}

	public static int getInt(JSONObject jsonObj, String key, int defualtValue) {
		int intValue = defualtValue;
		if (jsonObj != null) {
			intValue = jsonObj.optInt(key, defualtValue);
		}
		return intValue;
	}

	public static String getString(JSONObject jsonObj, String key) {
		String stringValue = null;
		if (jsonObj != null) {
			stringValue = jsonObj.optString(key, null);
		}
		return stringValue;
	}
	
	public static JSONObject getJSONObject(JSONObject jsonObj,String key){
		JSONObject json = null;
		if (jsonObj != null) {
			json = jsonObj.optJSONObject(key);
		}
		return json;
	}
	
}
