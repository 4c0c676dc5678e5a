/*
 * Handles the HTTP response of an invite request: a non-empty body is parsed as JSON, and an errno
 * of 0 shows a success toast. Errors are passed to HttpHelper.resolveErrorCode, while cancel and
 * finish do nothing.
 */
package com.elvoria.chat.activity;

import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.HttpHelper;
import com.dorrerel.parseJson.OperateJson;

import org.json.JSONObject;
import org.xutils.common.Callback;

final class InviteRequestCallback implements Callback.CommonCallback<String>
{
	final NewChatActivity activity;
	
	InviteRequestCallback(NewChatActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onSuccess(String result) {
		if (StringUtil.isNotEmpty(result)) {
			JSONObject json = OperateJson.ReadJsonString(result, false);
			// optInt returns 0 when errno is absent, so a JSON object without errno also shows the
			// toast.
			if (json != null && json.optInt("errno") == 0)
				ToastHelper.showToast(activity, "邀请成功", 0);
		}
	}

	@Override
	public final void onError(Throwable exception, boolean isOnCallback) {
		HttpHelper.resolveErrorCode(exception);
	}

	@Override
	public final void onCancelled(Callback.CancelledException cex) {}

	@Override
	public final void onFinished() {}
}
