/*
 * Handles the server reply to publishing a comment on the details screen. A reply with errno 0
 * gives the new comment id and the server's time to addLocalComment. Any other reply shows a toast
 * with either the server's content text or a numbered generic failure. A network error goes to
 * HttpHelper and shows "发送失败(1)".
 */
package com.elvoria.dynamic.view;

import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.parse.JsonUtil;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Callback for sending a comment. Every outcome except an error clears sendingComment, and on success
 * and cancel it runs twice because onFinished calls it again.
 */
final class CommentPublishCallback implements Callback.CommonCallback<String> {
	final Dynamic_Details_Activity activity;

	CommentPublishCallback(Dynamic_Details_Activity activity) {
		this.activity = activity;
    }

	@Override
	public final void onCancelled(CancelledException cex) {
	    this.activity.sendingComment = false;
    }

	@Override
	public final void onError(Throwable ex, boolean isOnCallback) {
	    HttpHelper.resolveErrorCode(ex);
	    this.activity.toast(true).setCustomGravity();
	    this.activity.toast(true).setText("发送失败(1)").show(3);
    }

	@Override
	public final void onFinished() {
	    this.activity.sendingComment = false;
    }

	@Override
	public final void onSuccess(String result) {
	    String commentId;
	    String text;
	    int errno;
	    JSONObject json;
	    // Cleared before parsing, so even a rejected reply lets the user send again.
	    this.activity.sendingComment = false;
	    // An empty reply shows no toast and adds nothing.
	    if (StringUtil.isNotEmpty(result)) {
	        json = JsonUtil.parse(result);
	        // A missing errno counts as -1 and takes one of the failure branches.
	        errno = JsonUtil.getInt(json, "errno", -1);
	        text = JsonUtil.getString(json, "content");
	        if (errno == 0) {
	            commentId = JsonUtil.getString(json, "comment_id");
	            // text is reused here. On success it carries dateline, not content, into
	            // addLocalComment.
	            text = JsonUtil.getString(json, "dateline");
	            this.activity.addLocalComment(commentId, text);
	            return;
	        } else if (StringUtil.isNotEmpty(text)) {
	            this.activity.toast(true).setCustomGravity();
	            this.activity.toast(true).setText("发送失败:(" + text + ")").show(3);
	            return;
	        } else {
	            this.activity.toast(true).setCustomGravity();
	            this.activity.toast(true).setText("发送失败(2)").show(3);
	            return;
	        }
	    }
	}
}
