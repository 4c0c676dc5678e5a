/*
 * Holds process-wide mutable settings as static fields, with a request-timeout helper and a helper
 * that writes the version string to shared preferences.
 */
package com.elvoria.control.config;

import android.content.Context;

import com.dorrerel.tools.SharePreferenceHelp;

public final class AppConfig{
	public static int state = 0 ;
	public static int maxRetries = 3;
	public static int pendingCount = 0;
	public static boolean debugMode = false;
	public static String channelId = "1";
	public static String notice = "";
	public static boolean enabled = true;
	public static int timeoutMs = 15000;
	public static String charset= "UTF-8";
	public static int getRequestTimeout(boolean getNetWork){
		// Returns 20000 when getNetWork is true and 25000 otherwise. It does not read or change
		// timeoutMs.
		int result = 20000;
		if(!getNetWork){
			result =  25000;
		}
		return result;
	}

	/** 保存当前的版本号 (换服务器环境后清空) */
	public static void saveVersion(Context context, String version) {
		// The version is stored under the key "version" through SharePreferenceHelp.
		SharePreferenceHelp.getInstance(context).setStringValue("version", version);
	}
}
