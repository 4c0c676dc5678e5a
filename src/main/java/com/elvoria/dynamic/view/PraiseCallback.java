/*
 * Handles the reply to praising a blog on the details screen, keeping the blog entity and the
 * tapped ImageView from the request. errno 0 hands both to onPraiseSuccess. Any other parsed reply
 * posts message 4, with the server's msg text, to the activity's handler. Errors go to HttpHelper,
 * while cancel and finish do nothing.
 */
package com.elvoria.dynamic.view;

import android.os.Message;
import android.widget.ImageView;

import com.elvoria.control.util.StringUtil;
import com.elvoria.dynamic.entity.BlogEntity;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.parse.JsonUtil;

import org.json.JSONObject;
import org.xutils.common.Callback;

final class PraiseCallback implements Callback.CommonCallback<String> {
	private final ImageView imageView;
	private final BlogEntity entity;
	final Dynamic_Details_Activity activity;

	PraiseCallback(Dynamic_Details_Activity activity, BlogEntity blogEntity, ImageView imageView) {
	    this.activity = activity;
	    this.entity = blogEntity;
	    this.imageView = imageView;
	}
	@Override
	public final void onSuccess(String result) {
	    if (StringUtil.isNotEmpty(result)) {
	        JSONObject json = JsonUtil.parse(result);
	        if (json != null) {
	            // optInt returns 0 for a missing errno, so such a reply is treated as success.
	            if (json.optInt("errno") == 0) {
	                this.activity.onPraiseSuccess(this.entity, this.imageView);
	                return;
	            }
	            // Failure is reported through the handler rather than a direct toast; obj is ""
	            // when the reply has no msg field.
	            Message msg = new Message();
	            msg.what = 4;
	            msg.obj = json.optString("msg");
	            this.activity.handler.sendMessage(msg);
	        }
	    }
	}
	@Override
	public final void onError(Throwable ex, boolean isOnCallback) {
	    HttpHelper.resolveErrorCode(ex);
	}
	@Override
	public final void onCancelled(CancelledException cex) {
	}
	@Override
	public final void onFinished() {
	}
}
