/*
 * Removes a user from the blacklist. It posts the user id, and when the server reply parses as
 * success it also drops the user from the local list through UserManager.removeBlackUser. The
 * outcome goes out as a Boolean under "suc" with code 2, and only when the callback is a
 * BlackListActivity.
 */
package com.elvoria.more.task;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.more.view.BlackListActivity;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.user.manager.UserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 删除黑名单任务
 */
public final class DeleteBlacklistTask extends AsyncTask {
	private TaskCallback callback = null;

	public DeleteBlacklistTask(TaskCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		String[] args = (String[]) params;
		// args[0] is the id of the user to remove.
		String userId = args[0];
		
		boolean success = false;
		HttpHelper httpHelper = new HttpHelper();
		String url = "http://friend.service.example/delblack.php";
		PostParams postParams = new PostParams();
		postParams.addParam("userid", userId);
				
		HttpResult postResult = httpHelper.post(url, postParams);

		if (postResult.success && postResult.statusCode == 200) {

            NearbyParser parser = new NearbyParser();
            success = parser.parseSuccess(postResult.body);
            AppLogs.logWarning("devlog", "删除成功" + postResult.body);
            // The local entry is removed only after the server confirms, so a failed request
            // leaves the local list unchanged.
            if (success == true) {
            	new UserManager();
            	UserManager.removeBlackUser(args[0]);
				return success;
			}
		}
		return false;
	}

	@Override
	protected void onPostExecute(Object object) {
		boolean success = (Boolean)object;
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("suc", success);

		// Other callback types receive nothing. Code 2 separates this reply from the load task's
		// code 1 within the same activity.
		if(null != callback && callback instanceof BlackListActivity){
			callback.onResult(2, map);
		}
	}

}
