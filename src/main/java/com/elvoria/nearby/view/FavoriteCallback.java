/*
 * Handles the server reply to a favorite request. A non-empty reply that parses as JSON with errno
 * 0 becomes a handler message to the activity, with what 27 and arg1 set to the index given at
 * construction. Index 0 also carries the isfavorited string in msg.obj and sends an app-wide
 * broadcast with extra index 26. Network errors go to HttpHelper with the stored error tag.
 */
package com.elvoria.nearby.view;

import android.content.Intent;
import android.os.Message;

import com.elvoria.common.util.JsonUtils;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.HttpHelper;
import com.telrivio.ApplicationBase;

import org.json.JSONObject;
import org.xutils.common.Callback;

final class FavoriteCallback implements Callback.CommonCallback<String> {
	final UserInfoDetailActivity activity;
	private final int index;
	private final String errorTag;
	FavoriteCallback(UserInfoDetailActivity activity,int index,String errorTag){
		this.activity=activity;
		this.index=index;
		this.errorTag=errorTag;
	}
	@Override
	public final void onSuccess(String result) {
		// Empty replies, unparsable JSON and nonzero errno are all dropped without any message.
		if(StringUtil.isNotEmpty(result)){
			JSONObject obj = JsonUtils.parseJsonObject(result);
			if(obj!=null){
				// optInt yields 0 when errno is absent or not numeric, so such a reply counts as
				// success.
				int code = obj.optInt("errno");
				if(code==0){
					Message msg=new Message();
					if(index==0){
						String isFavorited = obj.optString("isfavorited");
						msg.obj=isFavorited;
						Intent intent = new Intent("com.telrivio.dynamic.newopreate.action");
						intent.putExtra("index",26);
						ApplicationBase.instance.sendBroadcast(intent);
					}
					// Every index shares what 27; the receiver tells requests apart by arg1.
					msg.what=27;
					msg.arg1=index;
					activity.handler.sendMessage(msg);
				}
			}
		}
	}
	@Override
	public final void onError(Throwable ex, boolean isOnCallback) {
		HttpHelper.resolveErrorCode(ex, errorTag);
	}
	@Override
	public final void onCancelled(Callback.CancelledException cex) {
		/*Do Nothing*/
	}
	@Override
	public final void onFinished() {
		/*Do Nothing*/
	}
}
