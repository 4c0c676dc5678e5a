/*
 * A support Fragment base that turns user-visible-hint changes and resumes into
 * onVisibilityChanged calls. A shown flag makes created true on a resume while visible, or on the
 * first hint-driven show after a resume.
 */
package com.elvoria.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 分页中的一页：页面对用户可见/不可见时回调 onVisibilityChanged
 * （created 为 true 表示是页面刚恢复时的那次，或页面第一次变为可见的那次）。
 */
public class FragmentTabFactory extends Fragment {
	/** 页面是否已经可见过 */
	private boolean shown;

	/** 新建一页；active 为 true 的页一开始就算作可见。 */
	public static Fragment newFragment(Context context, Class<? extends Fragment> clazz, Bundle args,
			boolean active) {
		Fragment fragment = Fragment.instantiate(context, clazz.getName(), args);
		// The hint is set before the fragment is added, so onResume treats an active page as
		// visible. setUserVisibleHint makes no callback here because a new fragment is not resumed
		// yet.
		fragment.setUserVisibleHint(active);
		return fragment;
	}

	/** 页面可见性变化，子类重写。 */
	public void onVisibilityChanged(boolean created, boolean visible) {
	}

	/** 由外层页面转告可见性（如嵌套分页的当前页）。 */
	public void notifyVisible(boolean visible) {
		onVisibilityChanged(false, visible);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		boolean changed = isVisibleToUser != getUserVisibleHint();
		super.setUserVisibleHint(isVisibleToUser);
		// Hint changes before the resume give no callback; onResume reports the visible case
		// instead.
		if (changed && isResumed()) {
			onVisibilityChanged(isVisibleToUser && !shown, isVisibleToUser);
			shown |= isVisibleToUser;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {
			shown = true;
			onVisibilityChanged(true, true);
		}
	}
}
