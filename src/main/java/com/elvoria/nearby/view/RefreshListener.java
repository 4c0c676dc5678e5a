/*
 * Callback that NearbyFragment registers on its refresh list view; it checks and sets the
 * fragment's shared loading flag, which onResult clears.
 */
package com.elvoria.nearby.view;

import com.elvoria.common.view.pulltorefresh.library.PullToRefreshBase;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshBase.Mode;

final class RefreshListener implements PullToRefreshBase.a_2 {
	
	final NearbyFragment fragment;

	RefreshListener(NearbyFragment fragment) {
		this.fragment = fragment;
	}

	// loads the next page unless a request is already running
	@Override
	public final void a() {
		if(!fragment.loading){
			fragment.loading = true;
			// onResult sets PULL_FROM_START again after the page arrives.
			fragment.getRefreshListView().a(Mode.PULL_FROM_END);
			fragment.getRefreshListView().b(true);
			fragment.loadNearbyUsers();
		}
	}

}
