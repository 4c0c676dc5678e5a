/*
 * Gives a tab strip a FragmentTabPagerAdapter's page count and titles plus a fixed start position.
 * It also tells whether a tab's data item is a RankingListType named follow.
 */
package com.elvoria.view.fragment;

import com.elvoria.ranking.entity.RankingListType;

/** 把分页适配器的标题交给 TabPageIndicator：标签数、各标签标题和一开始选中的标签。 */
public class TabAdapterBinder {
	private final FragmentTabPagerAdapter adapter;
	private final int startPosition;

	public TabAdapterBinder(FragmentTabPagerAdapter adapter) {
		// The first tab is selected when no start position is given.
		this(adapter, 0);
	}

	public TabAdapterBinder(FragmentTabPagerAdapter adapter, int startPosition) {
		this.adapter = adapter;
		this.startPosition = startPosition;
	}

	public int getCount() {
		return adapter.getCount();
	}

	public CharSequence getTitle(int position) {
		return adapter.getPageTitle(position);
	}

	public int getStartPosition() {
		return startPosition;
	}

	/** 该标签是否是关注的动态 (好友圈, name 为 follow)。 */
	public boolean isFollowTab(int position) {
		Object item = adapter.getData(position);
		// Items of any other type, and null items, give false.
		return item instanceof RankingListType && "follow".equals(((RankingListType) item).getName());
	}
}
