/*
 * Reads device identifiers through the application context and returns an empty string in place of
 * null.
 */
package com.elvoria.control.device;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.telrivio.ApplicationBase;

/**
 * 设备标识: udid (ANDROID_ID) 与 imsi, 用于请求参数.
 */
public class DeviceInfo {

	public static String getUdid() {
		String id = Settings.Secure.getString(ApplicationBase.instance.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getImsi() {
		try {
			TelephonyManager tm = (TelephonyManager) ApplicationBase.instance
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Without the phone-state permission this throws SecurityException, which is returned
			// as an empty string below.
			String imsi = tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}
}
