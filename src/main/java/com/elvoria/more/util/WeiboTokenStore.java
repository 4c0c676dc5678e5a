/*
 * Saves three values from the SDK object into the com_weibo_sdk_android preferences and rebuilds
 * an object from them. Save and load must use the same file name and the same three keys.
 */
package com.elvoria.more.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.a.b;

public final class WeiboTokenStore {
	/**
	 * 保存Token到SharedPreference
	 * 
	 * @param context
	 *            Context 上下文环境
	 * @param token
	 *            b 待保存的Token对象
	 */
	public static void saveToken(Context context, b token) {
		// Does nothing if either argument is null, which leaves any values stored earlier in
		// place.
		if (null != context && null != token) {
			SharedPreferences.Editor editor = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND)
					.edit();
			editor.putString("uid", token.b());
			editor.putString("access_token", token.c());
			editor.putLong("expires_in", token.d());
			// commit writes synchronously before returning.
			editor.commit();
		}
	}

	/**
	 * 从SharedPreferences读取出已保存的Token
	 * 
	 * @param context
	 *            Context 上下文环境
	 * 
	 * @return 返回保存的b对象
	 */
	public static b loadToken(Context context) {
		b token = null;
		// Returns null only for a null context. If nothing was saved, it still returns a new
		// object filled with the defaults "", "" and 0.
		if (null != context) {
			token = new b();
			SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
			token.a(pref.getString("uid", ""));
			token.b(pref.getString("access_token", ""));
			token.a(pref.getLong("expires_in", 0));
		}
		return token;
	}

}
