/*
 * A status TextView sits above a ListView that fills the rest. Touch interception watches vertical
 * drags. When the list is at its top or bottom and the Mode allows that direction, it takes over
 * the gesture, and the release fires the refresh listener. A wrapped scroll listener forwards
 * events to the caller's listener and fires the last-item callback when scrolling stops with the
 * final item visible. b shows the loading header, and a or q hides it; the caller hides it when
 * loading ends.
 */
package com.elvoria.common.view.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉加载的列表：状态文字在上，ListView 在下。
 * 列表在顶部时向下拖动（或在底部时向上拖动）并松开，按 Mode 回调刷新侦听。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	/** 最近一次加载的结果：1 失败，2 成功。 */
	public static int b;

	/**
	 * Raw pixel distance the finger must travel before a pull is claimed. There is no separate
	 * release threshold.
	 */
	private static final int PULL_DISTANCE = 120;

	private final TextView headerView;
	private final ListView listView;
	/**
	 * Defaults to pull-down only; pull-up needs a(Mode) with PULL_FROM_END or BOTH.
	 */
	private Mode mode = Mode.PULL_FROM_START;
	private c<ListView> refreshListener;
	private a_2 lastItemListener;
	private AbsListView.OnScrollListener scrollListener;
	/**
	 * Stays null until set through i().a(label). Until then b shows only the loading line.
	 */
	private String lastUpdatedLabel;
	private float downY;
	/** 正在拉动的方向：0 无，1 下拉，2 上拉 */
	private int pulling;
	/** 最后一项是否可见：滚动停下时才回调加载更多 */
	private boolean atLastItem;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setTextColor(Color.GRAY);
		// Padding is in raw pixels.
		headerView.setPadding(0, 16, 0, 16);
		headerView.setVisibility(GONE);
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		listView = new ListView(context);
		// Zero height with weight 1 gives the list all the height left after the header.
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		// This wrapper takes the list's only scroll listener slot, so callers set theirs through
		// a(OnScrollListener). The caller's listener is called first.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(view, scrollState);
				}
				// Fires on every stop at the bottom, so a caller loading more pages must ignore
				// repeat calls while a load is running.
				if (lastItemListener != null && atLastItem && scrollState == SCROLL_STATE_IDLE) {
					lastItemListener.a();
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (scrollListener != null) {
					scrollListener.onScroll(view, first, visible, total);
				}
				// Example: first 10 with 5 visible and 15 total gives 15 >= 15, so the last item
				// is showing. An empty list never counts.
				atLastItem = total > 0 && first + visible >= total;
			}
		});
	}

	/** 回到初始状态：收起状态文字。 */
	public void a() {
		headerView.setVisibility(GONE);
	}

	public void a(c<ListView> listener) {
		refreshListener = listener;
	}

	public void a(a_2 listener) {
		lastItemListener = listener;
	}

	public void a(Mode mode) {
		this.mode = mode;
	}

	public void a(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void a(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void a(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	/** 显示“正在加载”（不回调侦听，加载由调用者发起）。 */
	public void b(boolean doScroll) {
		// With a label set, the header shows two lines: the loading text, then the label.
		headerView.setText(lastUpdatedLabel == null ? "正在加载..." : "正在加载...\n" + lastUpdatedLabel);
		headerView.setVisibility(VISIBLE);
	}

	/** 加载结束，收起状态文字。 */
	public void q() {
		headerView.setVisibility(GONE);
	}

	public Mode j() {
		return mode;
	}

	public ListView k() {
		return listView;
	}

	/** 状态文字：a(String) 设置“最近更新”时间。 */
	public LoadingLayoutProxy i() {
		return new LoadingLayoutProxy();
	}

	public final class LoadingLayoutProxy {
		public void a(String label) {
			lastUpdatedLabel = label;
		}
	}

	private boolean canPullFromStart() {
		// Also true when no rows are showing, so an empty list can be pulled down.
		return (mode == Mode.PULL_FROM_START || mode == Mode.BOTH) && (listView.getChildCount() == 0
				|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0));
	}

	private boolean canPullFromEnd() {
		int count = listView.getCount();
		// Needs the last row fully in view, with its bottom at or above the list height. Example:
		// count 20, last visible 19, and a bottom of 800 in an 800-tall list passes.
		return (mode == Mode.PULL_FROM_END || mode == Mode.BOTH) && count > 0
				&& listView.getLastVisiblePosition() == count - 1
				&& listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// Once set, the direction stays for the rest of the gesture. Moving back does not
			// clear it; only the next ACTION_DOWN resets it.
			if (dy > PULL_DISTANCE && canPullFromStart()) {
				pulling = 1;
			} else if (dy < -PULL_DISTANCE && canPullFromEnd()) {
				pulling = 2;
			}
			return pulling != 0;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// ACTION_CANCEL only ends the pull. ACTION_UP with a listener shows the loading header,
		// then calls a() for a pull down or b() for a pull up.
		if (pulling != 0 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			int direction = pulling;
			pulling = 0;
			if (action == MotionEvent.ACTION_UP && refreshListener != null) {
				b(true);
				if (direction == 1) {
					refreshListener.a();
				} else {
					refreshListener.b();
				}
			}
		}
		// While a pull is active every event is consumed. After a release pulling is 0, so the
		// event goes to LinearLayout's own handling.
		return pulling != 0 || super.onTouchEvent(ev);
	}
}
