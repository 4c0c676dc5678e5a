/*
 * Base fragment for pull-to-refresh dynamic lists. onCreateView inflates the layout, hands this
 * fragment to the PullToRefreshListView as its c callback and item-click listener, and keeps a
 * weak reference to the list. Subclasses supply refreshList and loadMore, and the final a and b
 * callbacks forward to them.
 */
package com.elvoria.dynamic.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvoria.common.AppGlobals;
import com.elvoria.common.view.RefreshableView;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshBase;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshListView;
import com.elvoria.view.fragment.FragmentTabFactory;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.telrivio.R;

import java.lang.ref.WeakReference;

/**
 * 包含下拉刷新的动态列表界面
 * 
 */
public abstract class DynamicListFragment extends FragmentTabFactory implements AdapterView.OnItemClickListener, PullToRefreshBase.c<ListView> {
	// 列表view的弱引用
	private WeakReference<PullToRefreshListView> listRef;
	// 刷新提示view
	private RefreshableView mRefreshView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View containerView = inflater.inflate(R.layout.ptr_dynamic_list, container, false);

		PullToRefreshListView mPTRListView = (PullToRefreshListView) containerView.findViewById(R.id.pull_refresh_list);
		// By the Universal Image Loader constructor arguments, image loading keeps running during
		// normal scrolling and pauses only while the list is flung.
		mPTRListView.a(new PauseOnScrollListener(AppGlobals.imageLoader, false, true));
		mPTRListView.a((PullToRefreshBase.c<ListView>) this);
		mPTRListView.a((AdapterView.OnItemClickListener) this);
		mRefreshView = (RefreshableView) containerView.findViewById(R.id.refresh_root_dynamic);
		// Only a weak reference is held, so the list view can be reclaimed and getListView can
		// return null.
		listRef = new WeakReference<PullToRefreshListView>(mPTRListView);
		return containerView;
	}

	/**
	 * Null until onCreateView has run.
	 */
	public final RefreshableView getRefreshRoot() {
		return mRefreshView;
	}

	protected final PullToRefreshListView getListView() {
		// Null before onCreateView has run or once the list has been garbage-collected; callers
		// must check the result.
		return listRef != null ? listRef.get() : null;
	}

	/** 下拉刷新 */
	public abstract void refreshList();

	/** 上拉加载更多 */
	public abstract void loadMore();

	@Override
	public final void a() {
		refreshList();
	}

	@Override
	public final void b() {
		loadMore();
	}

}
