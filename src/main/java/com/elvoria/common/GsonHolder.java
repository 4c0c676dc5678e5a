/*
 * Holds one app-wide Gson and a parse wrapper that turns any parse error into null.
 */
package com.elvoria.common;

import java.lang.reflect.Type;

import android.content.Context;

import com.google.gson.Gson;

/**
 * 全应用共用的 Gson.
 */
public class GsonHolder {

	public static Gson gson = new Gson();

	/**
	 * Replaces the shared instance with a fresh default Gson; the context is not read.
	 */
	public static void init(Context context) {
		gson = new Gson();
	}

	/** 解析失败或文本为空时返回 null */
	public static Object fromJson(String json, Type type) {
		try {
			return gson.fromJson(json, type);
		} catch (Exception e) {
			return null;
		}
	}
}
