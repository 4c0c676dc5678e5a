/*
 * Callback that FocusListActivity registers on its refresh list; its only method, a(), is empty,
 * so this event changes nothing here.
 */
package com.elvoria.more.view;

import com.elvoria.common.view.pulltorefresh.library.PullToRefreshBase;

final class FocusListActivity$6 implements PullToRefreshBase.a_2 {
	final FocusListActivity activity;

    FocusListActivity$6(FocusListActivity activity) {
	this.activity = activity;
    }

    @Override
	public final void a() {
	}
}
