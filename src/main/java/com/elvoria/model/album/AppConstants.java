/*
 * Global settings and image-loader options, all assigned once in the static initializer when the
 * class first loads. The fields are public and non-final, so any code may overwrite them later.
 * The image options call dpToPx with ApplicationBase.instance, so that instance must be set before
 * this class is first used.
 */
package com.elvoria.model.album;

import com.elvoria.control.tools.DeviceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

/**
 * 一些基本常量
 */
public final class AppConstants {
	public static String appKey;
	public static String pageSize;
	public static String wxAppId, wxSecret;
	public static String qqAppId;
	/**
	 * An int, unlike pageSize, which is kept as a string.
	 */
	public static int pageLimit;
	public static String defaultFilter;
	public static String[] maleSlogans, femaleSlogans;
	public static DisplayImageOptions headerOptions, roundedOptions, squareHeaderOptions;
	static {
		appKey = "000000";
		pageSize = "8000";
		wxAppId = "YOUR_WX_APP_ID";
		wxSecret = "YOUR_WX_APP_SECRET";
		qqAppId = "YOUR_QQ_APP_ID";

		pageLimit = 20;
		defaultFilter ="all";
		// Both slogan arrays hold three entries in matching order and share the same middle entry.
		maleSlogans = new String[] { "让人着迷的男子", "没什么感觉哦", "下次可千万别遇到他" };
		femaleSlogans = new String[] { "温柔多情的女子", "没什么感觉哦", "下次可千万别遇到她" };

		// Shows the default header image both while loading and on failure, with no rounding.
		headerOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ms_common_def_header).showImageOnFail(R.drawable.ms_common_def_header).cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		// Has no placeholder images; the 4dp corner radius is converted to pixels once, at class
		// load.
		roundedOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(DeviceUtils.dpToPx(ApplicationBase.instance, 4.0F)))
				.imageScaleType(ImageScaleType.EXACTLY).build();
		
		// Combines the square placeholder image with the same 4dp rounding as roundedOptions.
		squareHeaderOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ms_common_def_header_square)
		.showImageOnFail(R.drawable.ms_common_def_header_square)
		.cacheInMemory(true).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new RoundedBitmapDisplayer(DeviceUtils.dpToPx(ApplicationBase.instance, 4.0F))).build();
	}
}
