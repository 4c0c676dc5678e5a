/*
 * A frame that Container_Activity fills with one page. setLayout replaces the children with an
 * inflated layout. The empty loadData, onResume and onDestroy hooks are called by the host
 * activity for subclasses to override.
 */
package com.elvoria.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/** Container_Activity 中显示的一页：布局、查找控件和宿主页面。 */
public class BaseView extends FrameLayout {
	private final Container_Activity activity;

	public BaseView(Context context, Container_Activity activity) {
		super(context);
		this.activity = activity;
	}

	public void setLayout(int layoutRes) {
		// Clears old children first, so calling this twice leaves only the newer layout.
		removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, this, true);
	}

	public View findView(int id) {
		return findViewById(id);
	}

	public Container_Activity getActivity() {
		return activity;
	}

	public Intent getIntent() {
		return activity.getIntent();
	}

	public void loadData() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
