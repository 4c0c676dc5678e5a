/*
 * Process-wide singleton that reads and writes typed values in the default SharedPreferences,
 * returning false, 0 or 0L for missing keys unless a default is passed. Every call looks the
 * preferences up again through prefs(), preferring the application instance over the Context given
 * to the first getInstance call, and each setter commits before returning.
 */
package com.dorrerel.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telrivio.ApplicationBase;

/**
 * 应用的默认 SharedPreferences 读写. 未设置的字符串返回 "".
 */
public class SharePreferenceHelp {

	private static SharePreferenceHelp instance;
	private final Context context;

	private SharePreferenceHelp(Context context) {
		this.context = context;
	}

	/**
	 * Only the first caller's Context is stored; Context arguments of later calls are ignored.
	 */
	public static synchronized SharePreferenceHelp getInstance(Context context) {
		if (instance == null) {
			instance = new SharePreferenceHelp(context);
		}
		return instance;
	}

	/**
	 * 页面在字段初始化时就调用 getInstance, 那时页面自己的 Context 还不能用,
	 * 所以每次都取应用的 Context.
	 */
	private SharedPreferences prefs() {
		// The stored Context is used only while ApplicationBase.instance is still null.
		return PreferenceManager.getDefaultSharedPreferences(ApplicationBase.instance != null
				? ApplicationBase.instance : context);
	}

	public String getStringValue(String key) {
		return prefs().getString(key, "");
	}

	public String getStringValue(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public void setStringValue(String key, String value) {
		// commit writes synchronously on the calling thread and blocks until the write finishes.
		prefs().edit().putString(key, value).commit();
	}

	public boolean getBooleanValue(String key) {
		return prefs().getBoolean(key, false);
	}

	public boolean getBooleanValue(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	public void setBooleanValue(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public int getIntValue(String key) {
		return prefs().getInt(key, 0);
	}

	public int getIntValue(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	public void setIntValue(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public long getLongValue(String key) {
		return prefs().getLong(key, 0L);
	}

	public void setLongValue(String key, long value) {
		prefs().edit().putLong(key, value).commit();
	}
}
