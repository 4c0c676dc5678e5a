/*
 * One clickable white row that shows a VIP package's name, taking the remaining width, with its
 * price at the right. The row is its own click listener: a click passes the package under
 * "vipInfo" with action 1 to the ActionListener's onAction. Nothing happens until both a listener
 * and a package have been set.
 */
package com.elvoria.more.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoria.common.listener.ActionListener;
import com.elvoria.more.entity.VipInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * VIP 套餐的一行：名称和价格。点击时回调 onActionResult(1, {"vipInfo": 套餐})。
 */
public class VipTopLineView extends LinearLayout implements View.OnClickListener {

	private final TextView nameText;
	private final TextView priceText;
	private ActionListener actionListener;
	private VipInfo vipInfo;

	public VipTopLineView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.WHITE);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		nameText = new TextView(context);
		nameText.setTextColor(Color.BLACK);
		// Width 0 with weight 1 lets the name fill whatever space the price's natural width
		// leaves.
		addView(nameText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		priceText = new TextView(context);
		priceText.setTextColor(Color.rgb(0xE6, 0x5A, 0x1E));
		addView(priceText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setOnClickListener(this);
	}

	public void setActionListener(ActionListener listener) {
		this.actionListener = listener;
	}

	public void setVipInfo(VipInfo vipInfo) {
		// Stored so that a later click can report the package; vipInfo must not be null here,
		// since its getters are called next.
		this.vipInfo = vipInfo;
		nameText.setText(vipInfo.getName());
		priceText.setText(vipInfo.getPrice());
	}

	@Override
	public void onClick(View v) {
		if (actionListener != null && vipInfo != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("vipInfo", vipInfo);
			actionListener.onAction(1, data);
		}
	}
}
