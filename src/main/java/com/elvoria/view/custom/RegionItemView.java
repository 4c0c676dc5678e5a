/*
 * A list row built in code: a black 16sp name that takes all spare width (weight 1 with width 0)
 * and a grey ">" arrow at its natural width. Both views are public so callers can reach them
 * directly.
 */
package com.elvoria.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 地区列表的一行：名称和表示还有下一级的箭头。 */
public class RegionItemView extends LinearLayout {
	public TextView nameText;
	public View arrowView;

	public RegionItemView(Context context) {
		this(context, null);
	}

	public RegionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Padding is in raw pixels, not dp.
		setPadding(30, 30, 30, 30);
		nameText = new TextView(context);
		nameText.setTextColor(Color.BLACK);
		nameText.setTextSize(16);
		addView(nameText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		TextView arrow = new TextView(context);
		arrow.setText(">");
		arrow.setTextColor(Color.GRAY);
		arrowView = arrow;
		addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
}
