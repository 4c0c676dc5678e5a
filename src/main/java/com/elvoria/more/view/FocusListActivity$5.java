/*
 * Callback that FocusListActivity registers on its refresh list: a() sets the activity's page
 * offset back to 0 and reloads, so the result replaces the whole list, while b() does nothing.
 */
package com.elvoria.more.view;

import android.widget.ListView;

import com.elvoria.common.view.pulltorefresh.library.PullToRefreshBase;

final class FocusListActivity$5 implements PullToRefreshBase.c<ListView> {
    final FocusListActivity activity;

    FocusListActivity$5(FocusListActivity activity) {
	this.activity = activity;
    }
	
    @Override
    public final void a() {
	activity.pageIndex = 0;
	activity.loadFollowList();
    }

    @Override
    public final void b() {
    }
}
