package com.elvoria.dynamic.view;

import android.widget.AbsListView;

import com.elvoria.common.util.FileUtil;

final class Dynamic_Details_Activity$23 implements AbsListView.OnScrollListener {
	final Dynamic_Details_Activity activity;

	Dynamic_Details_Activity$23(Dynamic_Details_Activity activity) {
	    this.activity = activity;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
	    // Stores the scroll state constant, not a position.
	    this.activity.pendingScrollPos = scrollState;
	    // 2 is a fling. The keyboard is hidden while the list flings.
	    if (scrollState == 2) {
	        Dynamic_Details_Activity.access$6300(this.activity);
	        if (this.activity.inputEditText != null) {
	            FileUtil.hideKeyboard(this.activity, this.activity.inputEditText);
	        }
	    } else if (scrollState == 0 && this.activity.listView.getLastVisiblePosition() == this.activity.listView.getCount() - 1) {
	    	boolean isCanLoad = false;
	        // Each tab has its own end flag: 1 is praises, 0 is comments, 2 is the watch list.
	        // Other tab values never load.
	        if (this.activity.tabIndex == 1) {
	            if (!this.activity.praisesEnd) {
	            	isCanLoad = true;
	            }
	        } else if (this.activity.tabIndex == 0) {
	            if (!this.activity.commentsEnd) {
	            	isCanLoad = true;
	            }
	        } else if (this.activity.tabIndex == 2) {
	            if (!this.activity.watchListEnd) {
	            	isCanLoad = true;
	            }
	        }
	        // loadingFlag blocks a second load, and the tab-specific request starts 500 ms later.
	        if (isCanLoad && !this.activity.loadingFlag) {
	            Dynamic_Details_Activity.access$5100(this.activity);
	            Dynamic_Details_Activity.access$5200(this.activity);
	            Dynamic_Details_Activity.access$9700(this.activity, 0);
	            this.activity.listView.postDelayed(new Dynamic_Details_Activity$23$1(this), 500);
	        }
	    }
    }

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int arg2, int arg3) {
	    // Tab 1 keeps its own position, while tabs 0 and 2 share listScrollPosTab.
	    if (this.activity.tabIndex == 1) {
	        this.activity.listScrollPos = firstVisibleItem;
	    } else {
	        this.activity.listScrollPosTab = firstVisibleItem;
	    }
    }
}
