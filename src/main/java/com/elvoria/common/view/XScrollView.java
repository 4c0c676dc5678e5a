/*
 * Thin subclass of MyScrollViewForPath whose only addition is init. The constructors do not call
 * init, so callers must.
 */
package com.elvoria.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.elvoria.view.custom.scrollview.MyScrollViewForPath;

/** 个人资料页的滚动区。 */
public class XScrollView extends MyScrollViewForPath {
	public XScrollView(Context context) {
		super(context);
	}

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 去掉滚动条和拉到头时的光晕。 */
	public void init() {
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}
}
