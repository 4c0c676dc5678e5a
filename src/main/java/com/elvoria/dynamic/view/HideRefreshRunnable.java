/*
 * Removes the refresh header from the details list when refreshShown says it is present, then
 * clears the flag.
 */
package com.elvoria.dynamic.view;

final class HideRefreshRunnable implements Runnable {
	final Dynamic_Details_Activity activity;

	HideRefreshRunnable(Dynamic_Details_Activity activity) {
	    this.activity = activity;
	}

	@Override
	public final void run() {
	    try {
	        if (this.activity.refreshShown) {
		        this.activity.listView.removeHeaderView(this.activity.refreshLayout);
	            this.activity.refreshShown = false;
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	        // If removal throws, refreshShown stays true while the list still reports a header, so
	        // the next run tries the removal again.
	        if (this.activity.listView.getHeaderViewsCount() > 0) {
	            this.activity.refreshShown = true;
	        }
	    }
    }
}
