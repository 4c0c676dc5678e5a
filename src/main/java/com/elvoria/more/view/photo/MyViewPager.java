/*
 * ViewPager subclass that adds no behavior; its two constructors allow creating it in code or
 * inflating it from layout XML.
 */
package com.elvoria.more.view.photo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 大图浏览用的 ViewPager（布局中使用）。
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
