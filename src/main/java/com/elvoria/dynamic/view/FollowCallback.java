/*
 * Handles the reply to a follow or unfollow request from the details screen. On success it
 * dismisses the loading dialog, shows the server's content message, and on errno 0 flips
 * isFollowed. Errors go to HttpHelper. Cancel and finish also dismiss the dialog, so dismiss can
 * run more than once for one request.
 */
package com.elvoria.dynamic.view;

import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.parse.JsonUtil;

import org.json.JSONObject;
import org.xutils.common.Callback;

final class FollowCallback implements Callback.CommonCallback<String> {
	final Dynamic_Details_Activity activity;

	FollowCallback(Dynamic_Details_Activity activity) {
	    this.activity = activity;
	}
	@Override
	public final void onSuccess(String result) {
	    boolean followed = true;
	    if (this.activity.loadingDialog != null) {
	        this.activity.loadingDialog.dismiss();
	    }
	    if (StringUtil.isNotEmpty(result)) {
	        JSONObject json = JsonUtil.parse(result);
	        if (json != null) {
	            // A toast appears only when the reply has a content key; an empty content shows
	            // "操作成功", and a reply without the key shows nothing.
	            if (json.has("content")) {
	                String message = json.optString("content");
	                Dynamic_Details_Activity context = this.activity;
	                if (!StringUtil.isNotEmpty(message)) {
	                    message = "操作成功";
	                }
	                ToastHelper.showToast(context, message, 0);
	            }
	            // optInt returns 0 for a missing or non-numeric errno, so a reply that lacks errno
	            // still toggles the state.
	            if (json.optInt("errno") == 0) {
	                Dynamic_Details_Activity target = this.activity;
	                // followed starts true and becomes false only when isFollowed was true, so
	                // true becomes false and false becomes true.
	                if (this.activity.isFollowed.booleanValue()) {
	                    followed = false;
	                }
	                target.isFollowed = followed;
	            }
	        }
	    }
	}
	@Override
	public final void onError(Throwable ex, boolean arg1) {
	    HttpHelper.resolveErrorCode(ex);
	}
	@Override
	public final void onCancelled(CancelledException cex) {
	    if (this.activity.loadingDialog != null) {
	        this.activity.loadingDialog.dismiss();
	    }
	}
	@Override
	public final void onFinished() {
	    if (this.activity.loadingDialog != null) {
	        this.activity.loadingDialog.dismiss();
	    }
	}
}
