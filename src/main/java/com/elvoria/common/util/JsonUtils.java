/*
 * Static helpers that cut a JSON object out of a raw response string and read nested arrays or
 * objects, returning null when the parent is null.
 */
package com.elvoria.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils
{
	/** 解析回调的json为Json对象  */
	public static JSONObject parseJsonObject(String responseString) {
		JSONObject jsonObject = null;
		try
		{
			// Keeps only the text from the first '{' to the last '}', so 'cb({"a":1});' becomes
			// '{"a":1}'. Null input, a missing brace or invalid JSON is caught and yields null.
			responseString = responseString.substring(responseString.indexOf("{"), responseString.lastIndexOf("}") + 1);
			jsonObject = new JSONObject(responseString);
		}
		catch (Exception e)
		{
		}
		return jsonObject;
	}

	/** 从Json对象中获取JsonArray  */
	public static JSONArray optJsonArray(JSONObject item, String key) {
		return (item != null) ? item.optJSONArray(key) : null;
	}

	/** 从Json对象中获取JsonObject  */
	public static JSONObject optJsonObject(JSONObject item, String key) {
		return (item != null) ? item.optJSONObject(key) : null;
	}
}
