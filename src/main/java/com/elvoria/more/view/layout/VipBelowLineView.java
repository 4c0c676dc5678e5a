/*
 * One white row with a privilege name in black above its description in gray, padded on every
 * side; setVipRight copies the two strings into the text views.
 */
package com.elvoria.more.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoria.common.listener.ActionListener;
import com.elvoria.more.entity.VipRight;

/**
 * VIP 特权的一行：名称和说明。
 */
public class VipBelowLineView extends LinearLayout {

	private final TextView nameText;
	private final TextView descText;
	private ActionListener actionListener;

	public VipBelowLineView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		// Converts 12 density-independent pixels to pixels; at a density of 2.0 this gives 24px.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		nameText = new TextView(context);
		nameText.setTextColor(Color.BLACK);
		addView(nameText);
		descText = new TextView(context);
		descText.setTextColor(Color.GRAY);
		addView(descText);
	}

	public void setActionListener(ActionListener listener) {
		this.actionListener = listener;
	}

	public void setVipRight(VipRight vipRight) {
		nameText.setText(vipRight.getName());
		descText.setText(vipRight.getDesc());
	}
}
