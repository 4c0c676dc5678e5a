/*
 * Adds nothing to MyHorizontalScrollView; both constructors only pass through to it.
 */
package com.elvoria.view.custom.scrollview;

import android.content.Context;
import android.util.AttributeSet;

/** 个人页的动态缩略图条（各项自己处理点击）。 */
public class BlogHorizontalScrollView extends MyHorizontalScrollView {
	public BlogHorizontalScrollView(Context context) {
		super(context);
	}

	public BlogHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
