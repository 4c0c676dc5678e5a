/*
 * Shows a drop-down list of fixed gift counts, then a localized "custom" entry, and reports the
 * pick to one listener. The constructor builds the list and the popup once. show anchors the popup
 * below a view and close dismisses it. A preset pick arrives as a map that holds the count string
 * under "number".
 */
package com.elvoria.chat.view;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telrivio.R;

/**
 * 礼物数量选择：预设数量，或“自定义”（回调参数为 null）。
 */
public class GiftNumberPopup {
	public interface OnNumberSelectedListener {
		void onNumberSelected(Object resp);
	}

	/**
	 * Preset counts as strings. Their order is the list order, and their length is the index of
	 * the custom entry.
	 */
	private static final String[] NUMBERS = { "1", "10", "66", "99", "188", "520", "1314" };

	private final PopupWindow popup;
	private OnNumberSelectedListener listener;

	public GiftNumberPopup(Context context) {
		View root = LayoutInflater.from(context).inflate(R.layout.gift_number_popup, null);
		ListView list = (ListView) root.findViewById(R.id.gift_number_list);
		final String custom = context.getString(R.string.gift_number_custom);
		// One slot more than the presets, so the custom label sits last, at index NUMBERS.length.
		final String[] items = new String[NUMBERS.length + 1];
		System.arraycopy(NUMBERS, 0, items, 0, NUMBERS.length);
		items[NUMBERS.length] = custom;
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.gift_number_item, R.id.gift_number_text, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no listener set, taps do nothing. The popup is not dismissed here in either
				// branch.
				if (listener == null) {
					return;
				}
				// Example: with 7 presets, position 7 is the custom row and reports null, while
				// position 4 reports {"number": "188"}.
				if (position == NUMBERS.length) {
					listener.onNumberSelected(null);
				} else {
					Map<String, String> resp = new HashMap<String, String>();
					resp.put("number", NUMBERS[position]);
					listener.onNumberSelected(resp);
				}
			}
		});
		// Focusable popup sized to its content. The transparent background together with outside
		// touch lets a tap outside the popup dismiss it.
		popup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
	}

	public void setOnNumberSelectedListener(OnNumberSelectedListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		popup.showAsDropDown(anchor);
	}

	public void close() {
		popup.dismiss();
	}
}
