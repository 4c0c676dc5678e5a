/*
 * Removes a user from the blacklist on the server and announces the result. doInBackground posts
 * the user id and parses whether it succeeded. On success, onPostExecute broadcasts an intent
 * carrying the id. It then reports the boolean under "suc" to UserInfoDetailActivity with code 6
 * or to BlackListActivity with code 3.
 */
package com.elvoria.more.task;

import android.content.Intent;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.more.view.BlackListActivity;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.telrivio.ApplicationBase;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/** *@descripton 移出黑名单的异步  */
public final class RevertBlackTask extends AsyncTask {

	private TaskCallback callback = null;
	/**
	 * Set in doInBackground and read in onPostExecute for the broadcast, so each instance serves
	 * one user id.
	 */
	private String userId = "";

	public RevertBlackTask(final TaskCallback iAscTaskCallBack) {
		this.callback = iAscTaskCallBack;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		// Index 0 of the String array is the user id to remove.
		userId = ((String[]) params)[0];
		boolean suc = false;
		HttpHelper httpHelper = new HttpHelper();
		PostParams postParams = new PostParams();
		postParams.addParam("userid", userId);
		HttpResult result = httpHelper.post("http://friend.app.example/revertblack.php",
				postParams);
		if (result.success && (result.statusCode == HttpURLConnection.HTTP_OK)) {
			NearbyParser parser = new NearbyParser();
			suc = parser.parseSuccess(result.body);
			AppLogs.logWarning("alex", "是否移出成功"+result.body);
		}
		return suc;
	}

	@Override
	protected final void onPostExecute(final Object obj) {
		Boolean suc = (Boolean) obj;
		// The broadcast goes out only on success, so listeners get no intent when removal fails.
		if (suc) {
			Intent intent = new Intent(
					"com.telrivio.friend.black.recover.action");
			intent.putExtra("userid", userId);
			ApplicationBase.instance.sendBroadcast(intent);
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("suc", suc);
		// The two checks are independent; a callback of neither type gets nothing.
		if (callback != null) {
			if(callback instanceof UserInfoDetailActivity){
				callback.onResult(6, result);
			}
			if(callback instanceof BlackListActivity){
				callback.onResult(3, result);
			}
		}
	}
}
