/*
 * ScrollView that forwards the new vertical offset to a single listener on every scroll change.
 * The setter replaces any previous listener, and null stops the reports.
 */
package com.elvoria.view.custom.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** 报告竖直滚动位置的 ScrollView（个人页据此改变标题栏透明度）。 */
public class MyScrollViewForPath extends ScrollView {
	private OnScrollChangedListener scrollListener;

	public interface OnScrollChangedListener {
		void onScroll(int scrollY);
	}

	public MyScrollViewForPath(Context context) {
		super(context);
	}

	public MyScrollViewForPath(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		scrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			// Only the new top offset t is passed on.
			scrollListener.onScroll(t);
		}
	}
}
