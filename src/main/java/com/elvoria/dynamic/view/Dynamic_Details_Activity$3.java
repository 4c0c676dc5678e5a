package com.elvoria.dynamic.view;

import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.parse.JsonUtil;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Load callback. access$11300 gets true for any success response, even an empty one or one with
 * errno other than 0, and false on error or cancel.
 */
final class Dynamic_Details_Activity$3 implements Callback.CommonCallback<String> {
	/**
	 * Fixed at 1 and not read in this class.
	 */
	private final int loadPage = 1;
	final Dynamic_Details_Activity activity;

	Dynamic_Details_Activity$3(Dynamic_Details_Activity activity) {
	    this.activity = activity;
	}

	@Override
    public final void onSuccess(String result) {
	    Dynamic_Details_Activity.access$11300(this.activity, true);
	    if (StringUtil.isNotEmpty(result)) {
	        JSONObject json = JsonUtil.parse(result);
	        // Only errno 0, or a missing errno since optInt defaults to 0, passes both the raw
	        // text and the parsed JSON on.
	        if (json != null && json.optInt("errno") == 0) {
	            Dynamic_Details_Activity.access$10400(this.activity, result, json);
	        }
	    }
    }

	@Override
    public final void onError(Throwable ex, boolean isOnCallback) {
	    Dynamic_Details_Activity.access$11300(this.activity, false);
	    HttpHelper.resolveErrorCode(ex);
    }

	@Override
    public final void onCancelled(CancelledException cex) {
	    Dynamic_Details_Activity.access$11300(this.activity, false);
    }

	@Override
    public final void onFinished() {
    }
}
