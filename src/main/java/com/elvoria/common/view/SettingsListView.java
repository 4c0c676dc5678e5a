/*
 * ListView with no added behavior; both constructors only pass through to the parent.
 */
package com.elvoria.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** 设置项列表。 */
public class SettingsListView extends ListView {
	public SettingsListView(Context context) {
		super(context);
	}

	public SettingsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
