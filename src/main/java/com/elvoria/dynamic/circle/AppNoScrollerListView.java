/*
 * Lays a ListView out at the full height of its content and classifies each touch gesture as
 * horizontal or vertical by whichever axis first moves past the system touch slop from the
 * ACTION_DOWN point. The chosen axis stays fixed until UP or CANCEL clears it. When horizontal
 * wins, the public listener is called once for that gesture, and the list's own touch handling
 * still runs for every event that reaches the end of onTouchEvent.
 */
package com.elvoria.dynamic.circle;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class AppNoScrollerListView extends ListView {

	private float lastMotionX;
	private float lastMotionY;

	private boolean isVerticalDrag;
	private boolean isHorizontalDrag;

	private int verticalDragMarker = 0;
	private int horizontalDragMarker = 1;

	private int activePointerId;
	/**
	 * Direction locked for the current gesture: -1 while undecided, otherwise 0 (vertical) or 1
	 * (horizontal); once set, neither axis test in ACTION_MOVE can change it.
	 */
	private int dragDirection = -1;
	private int touchSlop;

	/**
	 * Stops a long horizontal drag from calling the listener more than once; cleared on
	 * ACTION_DOWN.
	 */
	private boolean horizontalEventFired = false;
    public OnHorizonalTouchListener listener;

	public interface OnHorizonalTouchListener {
		public void onHorizonalTouchEvent();
	}

	public AppNoScrollerListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public AppNoScrollerListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int paramInt1, int paramInt2) {
		// A very large AT_MOST height lets the list measure tall enough for every row instead of a
		// scrolling window; the width spec is passed through unchanged.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				0x1FFFFFFF, MeasureSpec.AT_MOST);
		super.onMeasure(paramInt1, expandSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

		if (isEnabled()) {
			int action = MotionEventCompat.getActionMasked(event);

			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				activePointerId = MotionEventCompat.getPointerId(event, 0);
				horizontalEventFired = false;
				isVerticalDrag = false;
				isHorizontalDrag = false;
				dragDirection = -1;
				final float x = getPointerX(event, activePointerId);
				final float y = getPointerY(event, activePointerId);

				if (y == -1.0f) {
					return false;
				}

				lastMotionX = x;
				lastMotionY = y;
				break;
			}

			case MotionEvent.ACTION_MOVE: {

				if (activePointerId == -1)
					return false;

				final float x = getPointerX(event, activePointerId);

				if (Math.abs(x - lastMotionX) > touchSlop && !isHorizontalDrag && dragDirection == -1) {
					dragDirection = horizontalDragMarker;
					isHorizontalDrag = true;
				}

				final float y = getPointerY(event, activePointerId);
				if (y != -1.0f) {
					// Only downward movement counts here, since y must exceed the start by more
					// than the slop; an upward drag never locks the vertical direction.
					if (y - lastMotionY > touchSlop && !isVerticalDrag && dragDirection == -1) {
						dragDirection = verticalDragMarker;
						isVerticalDrag = true;
					}
					break;
				} else {
					return false;
				}
			}

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				dragDirection = -1;
				isHorizontalDrag = false;
				isVerticalDrag = false;
				break;
			}
			}

			// With touchSlop 8, moving 12 px sideways and 3 px down locks horizontal and fires on
			// that MOVE; 3 px sideways and 12 px down locks vertical and never fires.
			if (action == (MotionEvent.ACTION_MOVE) && !isVerticalDrag
					&& isHorizontalDrag && !horizontalEventFired) {

				if (listener != null) {
					listener.onHorizonalTouchEvent();
					horizontalEventFired = true;
				}
			}
			result = super.onTouchEvent(event);
		}

		return result;
	}

	private static float getPointerX(MotionEvent event, int pointerId) {
		int pointerIndex = MotionEventCompat.findPointerIndex(event, pointerId);

		if (pointerIndex < 0) {
			return -1;
		}

		return MotionEventCompat.getX(event, pointerIndex);
	}

	private static float getPointerY(MotionEvent event, int pointerId) {
		int pointerIndex = MotionEventCompat.findPointerIndex(event, pointerId);
		if (pointerIndex < 0) {
			return -1;
		}
		return MotionEventCompat.getY(event, pointerIndex);
	}

}
