/*
 * Holds the screen size in pixels, read once from the system display metrics. Later rotation is
 * not picked up unless something assigns the public fields.
 */
package com.elvoria.view;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/** 屏幕尺寸（像素），类第一次使用时从系统显示参数读出。 */
public final class ScreenInfo {
	public static int screenWidth;
	public static int screenHeight;

	static {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	private ScreenInfo() {
	}
}
