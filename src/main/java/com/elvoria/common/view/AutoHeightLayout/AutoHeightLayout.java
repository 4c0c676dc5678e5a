/*
 * A vertical layout that infers the keyboard from its own height changes. It tracks the keyboard
 * height, sizes the panel view to match, and tells an OnHeightChangeListener. It also intercepts a
 * rightward swipe that starts near the left edge, and runs a back action when the swipe is long
 * enough.
 */
package com.elvoria.common.view.AutoHeightLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 随软键盘调整的竖直布局：高度变小（键盘弹出）或键盘高度变化时通知侦听器，
 * 并把面板视图（表情/更多）设为键盘的高度。也处理从左边缘向右滑动返回的手势。
 */
public class AutoHeightLayout extends LinearLayout {
	/** 高度变化超过此值才算键盘弹出/收起 */
	private static final int KEYBOARD_MIN_HEIGHT = 150;

	private View autoView;
	private OnHeightChangeListener heightListener;
	private int keyboardHeight;
	/**
	 * On by default; the gesture also needs a back action before it acts.
	 */
	private boolean gestureEnabled = true;
	private Runnable backListener;
	private float downX;
	private float downY;
	private boolean swiping;

	public AutoHeightLayout(Context context) {
		this(context, null);
	}

	public AutoHeightLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** 键盘高度变化的回调，按需重写。 */
	public static class OnHeightChangeListener {
		public void onKeyboardShown(int height) {
		}

		public void onKeyboardHeightChanged(int height) {
		}

		public void onKeyboardHidden() {
		}
	}

	public static final class ScreenUtils {
		private ScreenUtils() {
		}

		/** 图片格子之间的间距（4dp）。 */
		public static int getItemGap(Context context) {
			return (int) (4 * context.getResources().getDisplayMetrics().density + 0.5f);
		}
	}

	public void setAutoHeightLayoutView(View view) {
		autoView = view;
	}

	public void setOnHeightChangeListener(OnHeightChangeListener listener) {
		heightListener = listener;
	}

	public boolean isPanelOpen() {
		// The panel counts as open only when it has been set and is visible.
		return autoView != null && autoView.getVisibility() == VISIBLE;
	}

	public void closeAutoView() {
		if (autoView != null) {
			autoView.setVisibility(GONE);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Ignores the first layout and any width change, so only height changes at a fixed width
		// count.
		if (oldh == 0 || oldw != w) {
			return;
		}
		int diff = oldh - h;
		// Example: a change from 1800 to 1100 gives diff 700, so keyboardHeight goes from 0 to
		// 700, the panel gets 700, and onKeyboardShown(700) fires. A later change from 1100 to 900
		// adds 200 to make 900 and fires onKeyboardHeightChanged.
		if (diff > KEYBOARD_MIN_HEIGHT) {
			boolean shown = keyboardHeight == 0;
			keyboardHeight = shown ? diff : keyboardHeight + diff;
			if (autoView != null) {
				autoView.getLayoutParams().height = keyboardHeight;
			}
			if (heightListener != null) {
				if (shown) {
					heightListener.onKeyboardShown(keyboardHeight);
				} else {
					heightListener.onKeyboardHeightChanged(keyboardHeight);
				}
			}
		} else if (-diff > KEYBOARD_MIN_HEIGHT && keyboardHeight > 0) {
			// Growth of more than 150 px is subtracted, with a floor of 0. From 900, a change from
			// 900 to 1800 drops it to 0 and fires onKeyboardHidden, and the panel keeps its last
			// height. Changes of 150 px or less in either direction are ignored.
			keyboardHeight = Math.max(0, keyboardHeight + diff);
			if (heightListener != null) {
				if (keyboardHeight == 0) {
					heightListener.onKeyboardHidden();
				} else {
					heightListener.onKeyboardHeightChanged(keyboardHeight);
				}
			}
		}
	}

	/** 开关从左边缘向右滑动返回。 */
	public void setGestureEnabled(boolean enabled) {
		gestureEnabled = enabled;
	}

	/** 返回手势完成时执行（BaseActivity 设置）。 */
	public void setBackListener(Runnable listener) {
		backListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// No gesture when it is disabled or no back action is set.
		if (!gestureEnabled || backListener == null) {
			return false;
		}
		// The edge zone is a tenth of the width, for example 108 px on a layout 1080 px wide.
		int edge = getWidth() / 10;
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// A move that starts in the edge zone counts once it passes the touch slop and is more
			// than twice as horizontal as vertical. Returning true then takes the rest of the
			// gesture from the children.
			if (downX < edge && dx > slop && dx > 2 * Math.abs(ev.getY() - downY)) {
				swiping = true;
			}
			return swiping;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (swiping && ev.getAction() == MotionEvent.ACTION_UP) {
			swiping = false;
			// Runs the back action only if the finger ends more than a third of the width to the
			// right of where it went down, for example over 360 px on a 1080 px layout. A shorter
			// swipe is consumed with no action.
			if (ev.getX() - downX > getWidth() / 3) {
				backListener.run();
			}
			return true;
		}
		// While swiping, every event is consumed; otherwise normal handling applies.
		return swiping || super.onTouchEvent(ev);
	}
}
