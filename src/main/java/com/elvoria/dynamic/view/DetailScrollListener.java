/*
 * Drives the details list as it scrolls. A fling hides the keyboard. When the list comes to rest
 * with its last row visible, the next page for the current tab loads, unless that tab has reached
 * its end or a load is already marked. The load marks itself busy on the activity, switches the
 * footer to loading, and runs 500 ms later through LoadMoreRunnable. Every scroll also records the
 * first visible row.
 */
package com.elvoria.dynamic.view;

import android.widget.AbsListView;

import com.elvoria.common.util.KeyboardUtil;

final class DetailScrollListener implements AbsListView.OnScrollListener {
	final Dynamic_Details_Activity activity;

	DetailScrollListener(Dynamic_Details_Activity activity) {
	    this.activity = activity;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
	    // pendingScrollPos receives the scroll state, not a list position.
	    this.activity.pendingScrollPos = scrollState;
	    // These are AbsListView states: 2 is SCROLL_STATE_FLING and 0 is SCROLL_STATE_IDLE, so
	    // touch scrolling (1) does nothing here.
	    if (scrollState == 2) {
	        if (this.activity.inputEditText != null) {
	            KeyboardUtil.hideKeyboard(this.activity, this.activity.inputEditText);
	        }
	    } else if (scrollState == 0 && this.activity.listView.getLastVisiblePosition() == this.activity.listView.getCount() - 1) {
	    	boolean isCanLoad = false;
	        // Tab 1 checks praisesEnd, tab 0 checks commentsEnd and tab 2 checks watchListEnd; any
	        // other tab index never loads.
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
	        // loadingFlag is set before the delayed load, so a further idle event at the bottom
	        // cannot queue a second request.
	        if (isCanLoad && !this.activity.loadingFlag) {
	            this.activity.loadingFlag = true;
	            this.activity.loadingMore = true;
	            this.activity.updateFooter(0);
	            this.activity.listView.postDelayed(new LoadMoreRunnable(this), 500);
	        }
	    }
    }

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int arg2, int arg3) {
	    // Tab 1 keeps its own first-visible row; every other tab shares listScrollPosTab.
	    if (this.activity.tabIndex == 1) {
	        this.activity.listScrollPos = firstVisibleItem;
	    } else {
	        this.activity.listScrollPosTab = firstVisibleItem;
	    }
    }

    /**
     * It holds the listener rather than the activity and reads tabIndex only when it runs, so a
     * tab switch during the 500 ms delay changes which load runs.
     */
    static final class LoadMoreRunnable implements Runnable {
        final DetailScrollListener listener;

        LoadMoreRunnable(DetailScrollListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            if (this.listener.activity.tabIndex == 2) {
                this.listener.activity.loadWatchList();
            } else {
                // Tab 2 calls loadWatchList, and every other tab calls loadComments with 5.
                this.listener.activity.loadComments(5);
            }
        }
    }
}
