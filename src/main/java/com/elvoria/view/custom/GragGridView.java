package com.elvoria.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 相册格子。 */
public class GragGridView extends GridView {
	public GragGridView(Context context) {
		super(context);
	}

	public GragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 拖动排序：未实现，格子按普通 GridView 显示（长按菜单等由调用者设置）。 */
	public void initDrag() {
	}
}
