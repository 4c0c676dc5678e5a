/*
 * Blocks a user on the server in the background, then reports the outcome to the screen that
 * started the task. doInBackground reads the user id from the first string argument and posts it.
 * NearbyParser then decides whether the reply means success. The id is also kept in a field, so
 * onPostExecute, which runs afterwards, can put it on a broadcast. On success that broadcast goes
 * out through the application instance, and the callback then gets a map with the boolean under
 * "suc".
 */
package com.elvoria.nearby.task;

import android.content.Intent;

import com.elvoria.chat.activity.NewChatActivity;
import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.telrivio.ApplicationBase;

import java.util.HashMap;
import java.util.Map;

public final class BlockUserTask extends AsyncTask {
	private TaskCallback callback = null;
	/**
	 * Written by doInBackground and read later by onPostExecute, so the broadcast carries the
	 * right id only when both run on this same instance in that order.
	 */
	private String userId = "";
	@Override
	protected final Object doInBackground(Object...objects) {
		 userId =  ((String[]) objects)[0];
		// The id travels as a number; what a non-numeric id turns into is up to StringUtil.toLong.
		long userIdInt = StringUtil.toLong(userId);
		HttpHelper httpClient = new HttpHelper();
		PostParams postParams = new PostParams();
		postParams.addParam("userid", userIdInt);

		// 屏蔽用户
		HttpResult requestCallbackInfo = httpClient
				.post("http://friend.datingapp.example/addblack.php", postParams);
		boolean status = false;
		// A transport failure or any status other than 200 skips parsing, and the method ends with
		// false.
		if (requestCallbackInfo.success && requestCallbackInfo.statusCode == 200) {
			NearbyParser nearbyParser = new NearbyParser();
			status = nearbyParser.parseSuccess(requestCallbackInfo.body);
			if(status){
				return status;
			}
		}
		return false;
	}
	
	@Override
	protected final void onPostExecute(Object obj) {
		// doInBackground only ever returns true or false here, so unboxing the cast value does not
		// meet null.
		Boolean sucBoolean = (Boolean) obj;
		if(sucBoolean) {
			Intent intent = new Intent("com.telrivio.friend.black.action");
			intent.putExtra("userid", userId);
			ApplicationBase.instance.sendBroadcast(intent);
		}
		Map<String,Object> resultsMap = new HashMap<String, Object>();
		resultsMap.put("suc", sucBoolean);

		// the task id reported depends on the calling screen
		if (callback != null) {
			// The detail screen receives task id 4 and the chat screen task id 2; any other
			// callback receives no result at all.
			if(callback instanceof UserInfoDetailActivity){
				callback.onResult(4, resultsMap);
			}
			if(callback instanceof NewChatActivity){
				callback.onResult(2, resultsMap);
			}
			
		}
	}
	
	public BlockUserTask(TaskCallback callback){
		this.callback = callback;
	}
}
