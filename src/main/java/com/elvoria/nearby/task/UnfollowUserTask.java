/*
 * Removes a follow for one user and reports a boolean to the screen that asked, under "suc". The
 * id must be a decimal long, because Long.parseLong throws before any request for an empty or
 * non-numeric id. NearbyParser.parseSuccess judges the reply. A transport failure, a non-200
 * status or a negative parse all give false.
 */
package com.elvoria.nearby.task;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.more.view.FansListActivity;
import com.elvoria.more.view.FocusListActivity;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.nearby.view.UserInfoDetailActivity;

import java.util.HashMap;
import java.util.Map;

public final class UnfollowUserTask extends AsyncTask {
	private TaskCallback callback = null;

	@Override
	protected final Object doInBackground(Object...objects) {
		String user_id = ((String[]) objects)[0];
		// With an id of "abc", parseLong throws NumberFormatException, so the task fails in the
		// background and no request is made.
		long useridInt = Long.parseLong(user_id);
		HttpHelper httpClient = new HttpHelper();
		PostParams postParams = new PostParams();
		postParams.addParam("userid", useridInt);

		HttpResult requestCallbackInfo = httpClient
				.post("http://friend.datingapp.example/delfollow.php", postParams);
		boolean stautsSuc = false;
		if (requestCallbackInfo.success && requestCallbackInfo.statusCode == 200) {
			NearbyParser nearbyParser = new NearbyParser();
			stautsSuc = nearbyParser.parseSuccess(requestCallbackInfo.body);
			// Both exits produce a Boolean, so the cast in onPostExecute never meets null.
			if(stautsSuc){
				return stautsSuc;
			}
		}
		return false;
	}
	
	@Override
	protected final void onPostExecute(Object obj) {
		Boolean sucBoolean = (Boolean) obj;
		Map<String,Object> returnsMap = new HashMap<String, Object>();
		returnsMap.put("suc", sucBoolean);
		// the task id reported depends on the calling screen
		if (callback != null) {
			// The first matching screen wins: detail gets task id 5, the focus list 2 and the fans
			// list 3; other callbacks receive nothing.
			if(callback instanceof UserInfoDetailActivity){
				callback.onResult(5, returnsMap);
			}else if(callback instanceof FocusListActivity){
				callback.onResult(2, returnsMap);
			}else if(callback instanceof FansListActivity){
				callback.onResult(3, returnsMap);
			}
		}
	}
	
	public UnfollowUserTask(TaskCallback callback){
		this.callback = callback;
	}
}
