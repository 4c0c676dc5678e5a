/*
 * Static device checks: a screen size class of large or bigger counts as a tablet, and API 19 or
 * later supports a translucent status bar.
 */
package com.elvoria.common.view;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

/** 设备特性。 */
public final class DeviceUtil {
	private DeviceUtil() {
	}

	public static boolean isTablet() {
		// The mask keeps only the size bits, so LARGE and XLARGE both pass.
		return (Resources.getSystem().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** 4.4 起可以透明状态栏。 */
	public static boolean isTranslucentStatusSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
