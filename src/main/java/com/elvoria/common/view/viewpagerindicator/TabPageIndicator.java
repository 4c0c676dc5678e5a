/*
 * Horizontal scroll strip with one TextView tab per page of a TabAdapterBinder. setTabAdapter and
 * setViewPager each rebuild the tabs, and a tab click goes to setCurrentItem. The pager's page
 * changes come back through onPageSelected, which recolors the tabs and scrolls the chosen one to
 * the center. Every refresh reads the newfollow preference and adds a dot to the follow tab's
 * title while it is set.
 */
package com.elvoria.common.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoria.control.config.SharedPrefs;
import com.elvoria.view.fragment.TabAdapterBinder;

/** 分页标签条：每页一个标签，点标签翻到该页，翻页时高亮当前标签。 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private static final int SELECTED_COLOR = 0xffff3b63;

	private final LinearLayout tabLayout;
	private ViewPager viewPager;
	private TabAdapterBinder tabAdapter;
	private int selectedIndex;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * setOnPageChangeListener holds a single listener, so this replaces any listener already set
	 * on the pager.
	 */
	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		pager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setTabAdapter(TabAdapterBinder binder) {
		tabAdapter = binder;
		// Only the highlight starts at this position; the pager itself is not moved.
		selectedIndex = binder.getStartPosition();
		notifyDataSetChanged();
	}

	/** 重新按适配器建立标签。 */
	public void notifyDataSetChanged() {
		// All tabs are discarded and recreated, so each click listener captures a fresh index.
		// With no adapter the strip stays empty.
		tabLayout.removeAllViews();
		if (tabAdapter == null) {
			return;
		}
		for (int i = 0; i < tabAdapter.getCount(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			// Padding is in raw pixels; the text size is in sp.
			tab.setPadding(30, 0, 30, 0);
			tab.setTextSize(15);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		updateTabs();
	}

	public void setCurrentItem(int index) {
		// The highlight updates at once. The pager's own page change then reaches onPageSelected,
		// which repeats the update.
		selectedIndex = index;
		if (viewPager != null) {
			viewPager.setCurrentItem(index);
		}
		updateTabs();
	}

	/** 按存着的 newfollow 标记重画“有新内容”的红点：有关注的新动态时显示在关注 (好友圈) 标签上，标记清除后消失。 */
	public void showNewPoint() {
		updateTabs();
	}

	private void updateTabs() {
		// Read on every update, so clearing the preference and calling showNewPoint removes the
		// dot.
		boolean newFollow = SharedPrefs.getBoolean("newfollow", false);
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			// The loop is bounded by the tab count, not the adapter count, so titles match the
			// tabs only as of the last rebuild.
			TextView tab = (TextView) tabLayout.getChildAt(i);
			CharSequence title = tabAdapter.getTitle(i);
			tab.setText(newFollow && tabAdapter.isFollowTab(i) ? title + " ●" : title);
			tab.setTextColor(i == selectedIndex ? SELECTED_COLOR : Color.DKGRAY);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectedIndex = position;
		updateTabs();
		View tab = tabLayout.getChildAt(position);
		if (tab != null) {
			// Example: a strip 400 wide and a tab at left 500 with width 100 scroll to 500 − 150 =
			// 350, which centers the tab.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
