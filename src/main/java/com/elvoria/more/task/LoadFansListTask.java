/*
 * Loads one page of a user's fans with a fixed page size of 20. A successful raw reply is stored
 * through SharedPrefs.setPraiseAndFans under the user id and "fans" before it is parsed. The
 * parsed list is delivered under "list" with code 1, only to a FansListActivity held through a
 * weak reference.
 */
package com.elvoria.more.task;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.more.view.FansListActivity;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.elvoria.nearby.parser.NearbyParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 加载粉丝列表任务
 */
public final class LoadFansListTask extends AsyncTask {
	private WeakReference<TaskCallback> callbackRef;

	public LoadFansListTask(TaskCallback callback) {
		callbackRef = new WeakReference<TaskCallback>(callback);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Needs at least three arguments: args[0] is the offset and args[2] the user id; args[1]
		// is not read.
		String[] args = (String[]) params;
		String offset = args[0];
		String userId = args[2];
        ArrayList<UserBaseInfo> infos = new ArrayList<UserBaseInfo>();

		HttpHelper httpHelper = new HttpHelper();
		String url = "http://friend.service.example/funslist.php";
		PostParams postParams = new PostParams();
		postParams.addParam("userid", userId);
		postParams.addParam("offset", offset);
		// The limit is fixed at 20 here, whatever the caller passes.
		postParams.addParam("limit", Integer.valueOf(20));
		HttpResult postResult = httpHelper.post(url, postParams);

		// The cache is written before parsing, so the stored copy is refreshed even if parsing
		// yields nothing.
		if (postResult.success && postResult.statusCode == 200 && postResult.body != null) {
			//将从网络获取的数据保存到本地存储
			SharedPrefs.setPraiseAndFans(userId, "fans", postResult.body);
			
            NearbyParser parser = new NearbyParser();
			infos = parser.parseUserList(postResult.body);
		}
		// Logs on every path; on failure the body may be null.
		AppLogs.logWarning("devlog", "请求粉丝列表信息为=" + postResult.body);
		return infos;
	}

	@Override
	protected void onPostExecute(Object object) {
		ArrayList<UserBaseInfo> infos = (ArrayList<UserBaseInfo>) object;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("list", infos);
		
		if(null != callbackRef){
			TaskCallback callback = callbackRef.get();
			// A collected screen or another callback type receives nothing.
			if(null != callback && callback instanceof FansListActivity){
				callback.onResult(1, map);
			}
		}
		
	}

}
