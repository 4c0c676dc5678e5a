/*
 * Formats seconds as minutes and seconds: 125 gives "02:05", and 3600 gives "60:00".
 */
package com.elvoria.control.util;

/**
 * 秒数格式化为 mm:ss.
 */
public class TimeFormat {

	public static String formatTime(long seconds) {
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
