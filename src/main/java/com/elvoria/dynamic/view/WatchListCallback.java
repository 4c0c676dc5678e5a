package com.elvoria.dynamic.view;

import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.parse.JsonUtil;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Load callback. onBlogLoadFinished gets true for any success response, even an empty one or one with
 * errno other than 0, and false on error or cancel.
 */
final class WatchListCallback implements Callback.CommonCallback<String> {
	/**
	 * Fixed at 1 and not read in this class.
	 */
	private final int loadPage = 1;
	final Dynamic_Details_Activity activity;

	WatchListCallback(Dynamic_Details_Activity activity) {
	    this.activity = activity;
	}

	@Override
    public final void onSuccess(String result) {
	    this.activity.onBlogLoadFinished(true);
	    if (StringUtil.isNotEmpty(result)) {
	        JSONObject json = JsonUtil.parse(result);
	        // Only errno 0, or a missing errno since optInt defaults to 0, passes both the raw
	        // text and the parsed JSON on.
	        if (json != null && json.optInt("errno") == 0) {
	            this.activity.parseWatchList(result, json);
	        }
	    }
    }

	@Override
    public final void onError(Throwable ex, boolean isOnCallback) {
	    this.activity.onBlogLoadFinished(false);
	    HttpHelper.resolveErrorCode(ex);
    }

	@Override
    public final void onCancelled(CancelledException cex) {
	    this.activity.onBlogLoadFinished(false);
    }

	@Override
    public final void onFinished() {
    }
}
