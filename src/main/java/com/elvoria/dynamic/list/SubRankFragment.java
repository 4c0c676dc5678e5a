/*
 * Shows one tab for each sub-ranking of the RankingListType passed in the arguments under
 * key_dynamic_type, with each tab a DynamicListFragment2 page in a ViewPager headed by a
 * TabPageIndicator. onCreate copies the sub-rankings and builds the adapter, onCreateView binds
 * the pager and indicator to that adapter, and onVisibilityChanged passes visibility changes on to
 * the page currently shown.
 */
package com.elvoria.dynamic.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvoria.common.view.viewpagerindicator.TabPageIndicator;
import com.elvoria.ranking.entity.RankingListType;
import com.elvoria.view.fragment.FragmentTabFactory;
import com.elvoria.view.fragment.FragmentTabPagerAdapter;
import com.elvoria.view.fragment.TabAdapterBinder;
import com.telrivio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 子排行榜界面
 *
 */
public class SubRankFragment extends FragmentTabFactory {

    private SubRankPagerAdapter pagerAdapter;
    // 子排行榜
    private List<RankingListType> rankingTypes = new ArrayList<RankingListType>();
    // pager
    private ViewPager viewPager;
    // indicator
    private TabPageIndicator indicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must be non-null; a missing type or an empty sub-list leaves rankingTypes
        // empty and the pager without pages.
        RankingListType rankType = (RankingListType) getArguments().getSerializable("key_dynamic_type");
        if (rankType != null) {
            List<RankingListType> list = rankType.getSubrank();
            if (list != null && !list.isEmpty()) {
                rankingTypes.addAll(list);
            }
        }

        pagerAdapter = new SubRankPagerAdapter(getActivity(), getChildFragmentManager());
        // The adapter is built once per fragment in onCreate, so a view recreated by onCreateView
        // reuses it with the same data.
        pagerAdapter.setData(rankingTypes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View containerView = inflater.inflate(R.layout.fragment_sub_rank, container, false);

        viewPager = (ViewPager) containerView.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        indicator = (TabPageIndicator) containerView.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        indicator.setTabAdapter(new TabAdapterBinder(pagerAdapter));
        return containerView;
    }

    @Override
    public final void onVisibilityChanged(boolean argsChanged, boolean visibleToUser) {
        // The empty check avoids asking the adapter for a page that does not exist; viewPager must
        // already be set by onCreateView.
        if (!rankingTypes.isEmpty()) {
            Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
            // Only a resumed page is told about the change, and the cast requires every page to be
            // a FragmentTabFactory.
            if (fragment.isResumed()) {
                ((FragmentTabFactory) fragment).notifyVisible(visibleToUser);
            }
        }
    }

    private final static class SubRankPagerAdapter extends FragmentTabPagerAdapter {

        // 只有第一个创建的页面处于激活状态
        private boolean firstCreated = false;

        public SubRankPagerAdapter(FragmentActivity activity, FragmentManager fm) {
            super(activity, fm);
        }

        @Override
        public final CharSequence getTitle(Object obj) {
            // obj is an element of the list given to setData, hence the RankingListType cast.
            return ((RankingListType) obj).getTitle();
        }

        @Override
        public final Fragment createFragment(int position, Object obj) {
            RankingListType rankType = (RankingListType) obj;
            Bundle bundle = new Bundle();
            // The child list receives only the sub-ranking's name, under dynamicTypeName.
            bundle.putString("dynamicTypeName", rankType.getName());

            // True for the first createItem call of this adapter only. Every later page of this
            // adapter gets false.
            boolean setActive = !firstCreated;
            firstCreated = true;
            return FragmentTabFactory.newFragment(activity, DynamicListFragment2.class, bundle, setActive);
        }
    }
}
