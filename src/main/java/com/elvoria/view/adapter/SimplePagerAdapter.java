/*
 * Pager adapter over a fixed list of prebuilt views. Each page's key object is the view itself,
 * added to the pager when instantiated and removed when destroyed.
 */
package com.elvoria.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.elvoria.view.BaseActivity;

import java.util.List;

public final class SimplePagerAdapter extends PagerAdapter {
    private List<View> pages;
    private BaseActivity activity;

    public SimplePagerAdapter(List<View> data, BaseActivity activity) {
        this.pages = data;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(final Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, so changes to
        // the list always appear.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent. destroyItem detaches the page so it can be added again
        // later.
        ViewPager pager = (ViewPager) container;
        pager.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
