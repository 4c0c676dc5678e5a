/*
 * Loads one page of the blacklist in the background. It posts the offset and limit and parses the
 * reply into UserBaseInfo objects with NearbyParser.parseUserList. The list goes out under "list"
 * with code 1, and only when the callback is a BlackListActivity.
 */
package com.elvoria.more.task;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.more.view.BlackListActivity;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.elvoria.nearby.parser.NearbyParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 加载黑名单列表任务
 */
public final class LoadBlacklistTask extends AsyncTask {
	private TaskCallback callback = null;

	public LoadBlacklistTask(TaskCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		String[] args = (String[]) params;
		// Both values are sent as given: args[0] is the offset and args[1] the page size.
		String offset = args[0];
		String limit = args[1];
		
        // Starts empty so a failed request yields an empty list; callers cannot tell a failure
        // from an empty page.
        ArrayList<UserBaseInfo> infos = new ArrayList<UserBaseInfo>();

		HttpHelper httpHelper = new HttpHelper();
		String url = "http://friend.service.example/blacklist.php";
		PostParams postParams = new PostParams();

		postParams.addParam("offset", offset);
		postParams.addParam("limit", limit);
		
		HttpResult postResult = httpHelper.post(url, postParams);

		if (postResult.success && postResult.statusCode == 200 && postResult.body != null) {

            NearbyParser parser = new NearbyParser();
			infos = parser.parseUserList(postResult.body);
			AppLogs.logWarning("devlog", "黑名单列表信息=" + postResult.body);
            return infos;
		}
		
		return infos;
	}

	@Override
	protected void onPostExecute(Object object) {
		ArrayList<UserBaseInfo> infos = (ArrayList<UserBaseInfo>) object;

		Map<String, Object> map = new HashMap<String, Object>();

		map.put("list", infos);

		// Code 1 separates a list load from the delete task's code 2 in the same activity.
		if(null != callback && callback instanceof BlackListActivity){
			callback.onResult(1, map);
		}

	}

}
