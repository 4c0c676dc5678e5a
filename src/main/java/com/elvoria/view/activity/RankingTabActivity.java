/*
 * Shows one page per ranking type, read from the JSON cached under "ranklist_type". Each page is a
 * LoveRankingListFragment that receives its type name. The pager adapter and tab indicator are
 * linked once in onCreate. loadRankingList fills them from the cache, or shows the empty text when
 * the list is empty. When the cache has no types, RankingConfigTask runs once and its callback
 * reads the cache again. Back goes to the home screen instead of closing the tab.
 */
package com.elvoria.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.elvoria.common.GsonHolder;
import com.elvoria.common.asynctask.BaseAsyncTask.SimpleAsyncTask;
import com.elvoria.common.view.viewpagerindicator.TabPageIndicator;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.ranking.entity.RankingListType;
import com.elvoria.ranking.task.RankingConfigTask;
import com.elvoria.ranking.views.list.LoveRankingListFragment;
import com.elvoria.view.BaseFragmentActivity;
import com.elvoria.view.fragment.FragmentTabFactory;
import com.elvoria.view.fragment.FragmentTabPagerAdapter;
import com.elvoria.view.fragment.TabAdapterBinder;
import com.telrivio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面的排行榜标签: 按 "ranklist_type" 缓存的类型列表, 每类一页 LoveRankingListFragment
 */
public class RankingTabActivity extends BaseFragmentActivity {
	private ViewPager viewPager;
	private TabPageIndicator tabIndicator;
	private TextView emptyText;
	private RankingPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking_tab);
		emptyText = (TextView) findViewById(R.id.ranking_empty_text);
		viewPager = (ViewPager) findViewById(R.id.pager_ranking_list);
		// The adapter is attached before the indicator binds to the pager, so setViewPager finds
		// an adapter.
		pagerAdapter = new RankingPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator_ranking_list);
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setTabAdapter(new TabAdapterBinder(pagerAdapter));
		// Cached types are used directly. Only an empty cache triggers a network fetch.
		if (!loadRankingList()) {
			// 还没有排行榜配置: 取一次配置再读缓存
			RankingConfigTask task = new RankingConfigTask();
			// loadTask is a field, so it is already set up when onCreate runs.
			task.setCallback(loadTask);
			task.execute(new Void[0]);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 与 DynamicActivityNew 相同: 不保存分页状态, 重建时从缓存生成
	}

	/** 从缓存生成分页, 没有类型时返回 false */
	@SuppressWarnings("unchecked")
	private boolean loadRankingList() {
		List<RankingListType> list = (List<RankingListType>) GsonHolder.fromJson(SharedPrefs.getString("ranklist_type", ""),
				new TypeToken<List<RankingListType>>() {
				}.getType());
		// A null parse result counts as an empty list, so the empty-text branch handles a missing
		// or unreadable cache.
		if (list == null) {
			list = new ArrayList<RankingListType>();
		}
		boolean empty = list.isEmpty();
		// Exactly one of the empty text or the indicator and pager is visible.
		emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
		tabIndicator.setVisibility(empty ? View.GONE : View.VISIBLE);
		viewPager.setVisibility(empty ? View.GONE : View.VISIBLE);
		if (!empty) {
			pagerAdapter.setData(list);
			// Setting the adapter again makes the pager rebuild its pages from the new data
			// instead of keeping old fragments.
			viewPager.setAdapter(pagerAdapter);
			tabIndicator.notifyDataSetChanged();
		}
		// The return value tells onCreate whether a configuration fetch is needed.
		return !empty;
	}

	private final SimpleAsyncTask loadTask = new SimpleAsyncTask() {
		@Override
		protected void onResult(Object result) {
			// Runs whatever the task returned, and reads the cache again. If the cache is still
			// empty, the empty text stays.
			loadRankingList();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 与其他标签页相同: 返回键回到桌面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			// Starting home from an activity context still needs a new task for the launcher.
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(home);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Static, so the adapter holds no reference to this activity beyond the one passed to its
	 * superclass.
	 */
	private static final class RankingPagerAdapter extends FragmentTabPagerAdapter {

		RankingPagerAdapter(FragmentActivity activity) {
			super(activity);
		}

		@Override
		public CharSequence getTitle(Object data) {
			return ((RankingListType) data).getTitle();
		}

		@Override
		public Fragment createFragment(int index, Object data) {
			Bundle args = new Bundle();
			// Each page learns its ranking type only through the "rankingTypeName" argument.
			args.putString("rankingTypeName", ((RankingListType) data).getName());
			return FragmentTabFactory.newFragment(activity, LoveRankingListFragment.class, args, index == 0);
		}
	}
}
