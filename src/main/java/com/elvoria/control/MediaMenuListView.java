/*
 * GridView with no behavior beyond its two pass-through constructors.
 */
package com.elvoria.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 聊天“更多”菜单的格子（图片、拍照、礼物等）。 */
public class MediaMenuListView extends GridView {
	public MediaMenuListView(Context context) {
		super(context);
	}

	public MediaMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
