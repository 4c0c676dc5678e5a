/*
 * Static shortcuts that resolve strings, colors and drawables through the application instance's
 * Resources, so callers need no Context. ApplicationBase.instance must be set before any of them
 * is called.
 */
package com.elvoria.control.util;

import android.graphics.drawable.Drawable;

import com.telrivio.ApplicationBase;

/**
 * 通过应用上下文读取资源.
 */
public class ResourceUtil {

	public static String getString(int resId) {
		return ApplicationBase.instance.getResources().getString(resId);
	}

	/**
	 * args fill the format specifiers in the string resource, as String.format would.
	 */
	public static String getString(int resId, Object... args) {
		return ApplicationBase.instance.getResources().getString(resId, args);
	}

	public static int getColor(int resId) {
		return ApplicationBase.instance.getResources().getColor(resId);
	}

	public static Drawable getDrawable(int resId) {
		return ApplicationBase.instance.getResources().getDrawable(resId);
	}
}
