/*
 * Claims the reward for one task in the background. It posts the task id to the reward endpoint
 * and reads the reply with NearbyParser.parseSuccess. It then hands a Boolean to the callback in a
 * map under "result", with the fixed task type 7.
 */
package com.elvoria.more.task;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.parser.NearbyParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 领取任务奖励
 */
public final class ClaimRewardTask extends AsyncTask {
	/**
	 * May be null, in which case the result is dropped.
	 */
	private TaskCallback callback = null;
	private int taskType = 7;

	public ClaimRewardTask(TaskCallback callback) {
		this.callback = callback;
		taskType = 7;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The cast needs the argument array to be a String[]; args[0] is the task id.
		String[] args = (String[]) params;
		String taskId = args[0];
		HttpHelper httpHelper = new HttpHelper();
		String url = "http://member.service.example/getreward";
		PostParams postParams = new PostParams();
		postParams.addParam("taskid", taskId);

		HttpResult postResult = httpHelper.post(url, postParams);

		boolean result = false;
		// A transport failure, a non-200 status or a parsed false all end in false.
		if (postResult.success && postResult.statusCode == 200) {
            NearbyParser parser = new NearbyParser();
            result = parser.parseSuccess(postResult.body);
            AppLogs.logWarning("devlog", "领取是否成功=" + result);
            if (result == true) {
				return result;
			}
		}
		
		return false;
	}

	@Override
	protected void onPostExecute(Object object) {
		// Unboxing cannot fail here because doInBackground returns a Boolean on every path.
		boolean result = (Boolean)object;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("result", result);
		if (null != callback) {
			callback.onResult(taskType, map);
		}

	}

}
