package com.elvoria.dynamic.view;

/**
 * Removes the refreshLayout header once. If removal throws while headers remain, headerShown is
 * set back to true so a later run tries again.
 */
final class Dynamic_Details_Activity$26 implements Runnable {
	final Dynamic_Details_Activity activity;

	Dynamic_Details_Activity$26(Dynamic_Details_Activity activity) {
	    this.activity = activity;
	}

	@Override
	public final void run() {
	    try {
	        if (this.activity.headerShown) {
		        this.activity.listView.removeHeaderView(this.activity.refreshLayout);
	            this.activity.headerShown = false;
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	        if (this.activity.listView.getHeaderViewsCount() > 0) {
	            this.activity.headerShown = true;
	        }
	    }
    }
}
