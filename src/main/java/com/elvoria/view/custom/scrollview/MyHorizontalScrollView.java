/*
 * Lays out every adapter view once, side by side, in a single LinearLayout child, with no view
 * recycling. setAdapter rebuilds all children, and the item click listener is attached only during
 * that rebuild.
 */
package com.elvoria.view.custom.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/** 横向排开适配器各项的滚动条（相册、动态缩略图）。 */
public class MyHorizontalScrollView extends HorizontalScrollView {
	private final LinearLayout container;
	private OnItemClickListener itemClickListener;

	public interface OnItemClickListener {
		void onClick(View view, int position);
	}

	public MyHorizontalScrollView(Context context) {
		this(context, null);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		addView(container);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setAdapter(BaseAdapter adapter) {
		// Each call rebuilds every child, and getView always receives a null convertView.
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			final View item = adapter.getView(i, null, container);
			// The listener must be set before setAdapter. When it is set, it replaces any click
			// listener the adapter put on the item; when it is not, the adapter's own listener
			// stays.
			if (itemClickListener != null) {
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						itemClickListener.onClick(item, position);
					}
				});
			}
			container.addView(item);
		}
	}
}
