/*
 * Static pass-throughs to android.util.Base64 with the caller's flags; decodeStr turns the decoded
 * bytes into text as UTF-8, and bad input throws IllegalArgumentException from the platform
 * decoder.
 */
package com.dorrerel.tools;

import java.io.UnsupportedEncodingException;

/**
 * Base64 编解码, 交给 android.util.Base64.
 */
public class Base64 {

	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}

	public static String decodeStr(String str, int flags) {
		try {
			return new String(android.util.Base64.decode(str, flags), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(android.util.Base64.decode(str, flags));
		}
	}

	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}
}
