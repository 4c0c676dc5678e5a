/*
 * Handles the server reply to deleting one comment from the details screen; network errors go to
 * HttpHelper, while cancel and finish do nothing.
 */
package com.elvoria.dynamic.view;

import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.parse.JsonUtil;

import org.xutils.common.Callback;

/**
 * Keeps commentId from creation and passes it to removeComment only on errno 0.
 */
final class CommentDeleteCallback implements Callback.CommonCallback<String> {
	private final String commentId;
	final Dynamic_Details_Activity activity;

	CommentDeleteCallback(Dynamic_Details_Activity activity, String commentId) {
	    this.activity = activity;
	    this.commentId = commentId;
	}

	@Override
	public final void onCancelled(CancelledException cex) {
	}

	@Override
	public final void onError(Throwable ex, boolean isOnCallback) {
	    HttpHelper.resolveErrorCode(ex);
    }

	@Override
	public final void onFinished() {
    }

	@Override
	public final void onSuccess(String result) {
	    // A reply without errno counts as -1 and keeps the comment shown, as does any nonzero
	    // code; for example {"errno":3} leaves the list unchanged.
	    if (StringUtil.isNotEmpty(result) && JsonUtil.getInt(JsonUtil.parse(result), "errno", -1) == 0) {
	        this.activity.removeComment(this.commentId);
	    }
    }
}
