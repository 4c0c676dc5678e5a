/*
 * Holds the library's shared ImageLoader, which must be given a configuration with init before it
 * loads images.
 */
package com.elvoria.common;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全应用共用的图片加载器.
 */
public class AppGlobals {

	public static final ImageLoader imageLoader = ImageLoader.getInstance();
}
