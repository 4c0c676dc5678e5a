/*
 * GridView with no behavior beyond its two pass-through constructors.
 */
package com.elvoria.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 表情格子（聊天表情面板的一页）。 */
public class FaceListView extends GridView {
	public FaceListView(Context context) {
		super(context);
	}

	public FaceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
