/*
 * A pager adapter that keeps one Fragment per data item in a cache keyed by position. Add, attach,
 * detach and remove are batched into one open transaction, and finishUpdate commits and executes
 * it. setPrimaryItem moves menu visibility and the user visible hint to the current page. Until
 * some page becomes primary, the page at startPosition keeps its hint. setData clears the cache,
 * and getItemPosition reports every page as gone, so the pager rebuilds all pages from the new
 * list.
 */
package com.elvoria.view.fragment;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * 每个数据项一页 Fragment 的分页适配器；页由 createFragment 建立并保留，
 * 当前页得到 user visible hint（FragmentTabFactory 据此回调可见性）。
 */
public abstract class FragmentTabPagerAdapter extends PagerAdapter {
	protected final FragmentActivity activity;
	private final FragmentManager fragmentManager;
	private List<?> data = new ArrayList<Object>();
	/**
	 * Position-keyed cache: getItem fills it lazily and setData empties it.
	 */
	private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();
	/**
	 * A transaction shared by instantiateItem, destroyItem and setData until finishUpdate commits
	 * it; it is null when nothing is pending.
	 */
	private FragmentTransaction transaction;
	private Fragment primary;
	private int startPosition;

	public FragmentTabPagerAdapter(FragmentActivity activity) {
		this(activity, activity.getSupportFragmentManager());
	}

	public FragmentTabPagerAdapter(FragmentActivity activity, FragmentManager fragmentManager) {
		this.activity = activity;
		this.fragmentManager = fragmentManager;
	}

	/** 数据项的标签标题 */
	public abstract CharSequence getTitle(Object item);

	/** 为数据项建立一页 */
	public abstract Fragment createFragment(int position, Object item);

	public void setData(List<?> data) {
		// A null list becomes an empty one, so getCount returns 0 rather than failing.
		this.data = data == null ? new ArrayList<Object>() : data;
		// Detached pages would stay in the FragmentManager once the cache forgets them, so they
		// are queued for removal. Attached ones are removed later by destroyItem, which finds no
		// cache match for them.
		for (int i = 0; i < fragments.size(); i++) {
			Fragment old = fragments.valueAt(i);
			if (old.isDetached()) {
				if (transaction == null) {
					transaction = fragmentManager.beginTransaction();
				}
				transaction.remove(old);
			}
		}
		fragments.clear();
		primary = null;
		notifyDataSetChanged();
	}

	public Object getData(int position) {
		return data.get(position);
	}

	/** 分页还没选出当前页时，哪一页算作可见。 */
	public void setStartPosition(int position) {
		startPosition = position;
	}

	public Fragment getItem(int position) {
		Fragment f = fragments.get(position);
		if (f == null) {
			f = createFragment(position, data.get(position));
			fragments.put(position, f);
		}
		return f;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return getTitle(data.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		Fragment f = getItem(position);
		// A cached page that was detached before is reattached instead of being added a second
		// time.
		if (f.isAdded() || f.isDetached()) {
			transaction.attach(f);
		} else {
			transaction.add(container.getId(), f);
		}
		// Example: with startPosition 2 and no primary yet, page 2 keeps its hint while pages 1
		// and 3 get false. After setData resets primary, the start page is favoured again.
		if (f != primary && !(primary == null && position == startPosition)) {
			f.setMenuVisibility(false);
			f.setUserVisibleHint(false);
		}
		return f;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		Fragment f = (Fragment) object;
		// Pages still in the cache are only detached, so their state survives. Pages left over
		// from before setData are removed.
		if (fragments.get(position) == f) {
			transaction.detach(f);
		} else {
			transaction.remove(f);
		}
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment f = (Fragment) object;
		// Calling again for the same page changes nothing, so a page's visibility callback fires
		// once per switch.
		if (f != primary) {
			if (primary != null) {
				primary.setMenuVisibility(false);
				primary.setUserVisibleHint(false);
			}
			f.setMenuVisibility(true);
			f.setUserVisibleHint(true);
			primary = f;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			// commitAllowingStateLoss lets paging go on after the state is saved. Executing at
			// once creates the views before the pager matches them in isViewFromObject.
			transaction.commitAllowingStateLoss();
			transaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The view must already exist, which finishUpdate's executePendingTransactions ensures.
		return ((Fragment) object).getView() == view;
	}

	@Override
	public int getItemPosition(Object object) {
		// Each call returns POSITION_NONE, so notifyDataSetChanged destroys and re-instantiates
		// every page.
		return POSITION_NONE;
	}
}
