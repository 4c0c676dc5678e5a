/*
 * A vertical LinearLayout that takes over a downward drag from its last child once that child is
 * scrolled to the top. onInterceptTouchEvent decides when a pull starts, and onTouchEvent consumes
 * the rest of the gesture. On ACTION_UP past PULL_DISTANCE it calls the listener and blocks new
 * pulls until finishRefreshing is called.
 */
package com.elvoria.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/** 下拉刷新的容器：内容在顶部时向下拖动并松开，回调 RefreshListener.onRefresh()。 */
public class RefreshableView extends LinearLayout {
	/**
	 * Compared with the raw pixel difference in Y between down and up, not scaled by density.
	 */
	private static final int PULL_DISTANCE = 120;

	private RefreshListener refreshListener;
	private float downY;
	private boolean pulling;
	/**
	 * Set when onRefresh fires. While it is true no new pull starts, so the owner must call
	 * finishRefreshing.
	 */
	private boolean refreshing;

	public interface RefreshListener {
		void onRefresh();
	}

	public RefreshableView(Context context) {
		this(context, null);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	/** 刷新结束，可以再次下拉。 */
	public void finishRefreshing() {
		refreshing = false;
	}

	private boolean contentAtTop() {
		if (getChildCount() == 0) {
			return true;
		}
		// Only the last child is checked, so the scrollable content must be added last. A list
		// counts as at the top when it has no rows, or when its first row is position 0 and not
		// scrolled above the top edge.
		View child = getChildAt(getChildCount() - 1);
		if (child instanceof AbsListView) {
			AbsListView list = (AbsListView) child;
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0);
		}
		return !child.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A pull starts only after the finger moves down more than the touch slop. Returning
			// true takes the rest of the gesture from the child.
			if (!refreshing && ev.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& contentAtTop()) {
				pulling = true;
			}
			return pulling;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pulling && ev.getAction() == MotionEvent.ACTION_UP) {
			pulling = false;
			// Example: down at 100 and up at 200 gives 100, which is under 120, so the gesture is
			// consumed without a refresh.
			if (ev.getY() - downY > PULL_DISTANCE && refreshListener != null) {
				refreshing = true;
				refreshListener.onRefresh();
			}
			return true;
		}
		return pulling || super.onTouchEvent(ev);
	}
}
