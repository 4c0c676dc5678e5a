/*
 * Abstract vertical LinearLayout base that declares the pull Mode, a refresh listener with
 * separate pull-down and pull-up callbacks, and a last-item callback. Both constructors force
 * vertical orientation so subclasses can stack a header above their content.
 */
package com.elvoria.common.view.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 下拉刷新/上拉加载控件的基类：一行状态文字加下面的可刷新控件。
 * 刷新的方向由 Mode 决定，手势完成后回调 c.a()（下拉）或 c.b()（上拉）。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/** 不能拉动 */
		DISABLED,
		/** 只能下拉刷新 */
		PULL_FROM_START,
		/** 只能上拉加载 */
		PULL_FROM_END,
		/** 两个方向都可以 */
		BOTH
	}

	/** 刷新侦听：a() 下拉刷新，b() 上拉加载更多。 */
	public interface c<V extends View> {
		void a();

		void b();
	}

	/** 列表最后一项露出时回调 a()。 */
	public interface a_2 {
		void a();
	}

	public PullToRefreshBase(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}
}
