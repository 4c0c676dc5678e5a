/*
 * Fetches one page of either the user's favorites (args[0] "0") or the users who favorited them
 * (args[0] "1"). It returns the raw body, or null on failure. The callback gets it under "backStr"
 * with the taskType given to the constructor.
 */
package com.elvoria.more.task;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.nearby.callback.TaskCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 加载收藏列表和被收藏列表数据
 */
public final class LoadFavoriteListTask extends AsyncTask {
	private TaskCallback callback = null;
	private int taskType = 0;

	/**
	 * The caller picks taskType, so one callback can tell the favorites reply from the
	 * favorited-by reply.
	 */
	public LoadFavoriteListTask(TaskCallback callback, int taskType) {
		this.callback = callback;
		this.taskType = taskType;
	}

	@Override
	protected Object doInBackground(Object... params) {
		String[] args = (String[]) params;

		HttpHelper.HttpResult result = null;
		// Argument layout for both modes: mode, user id, offset, page size.
		if ("0".equals(args[0])) {
			String userId = args[1];
			String offset = args[2];
			String pageSize = args[3];

			HttpHelper httpHelper = new HttpHelper();
			String url = "http://friend.service.example/favoritelist.php";
			PostParams postParams = new PostParams();
			postParams.addParam("userid", userId);
			postParams.addParam("offset", offset);
			postParams.addParam("limit", pageSize);
			// Sends the current time in milliseconds as a decimal string.
			postParams.addParam("latesttime", String.valueOf(System.currentTimeMillis()));
			result = httpHelper.post(url, postParams);

		} else if ("1".equals(args[0])) {
			String userId = args[1];
			String offset = args[2];
			String pageSize = args[3];

			HttpHelper httpHelper = new HttpHelper();
			String url = "http://friend.service.example/favoritedlist.php";
			PostParams postParams = new PostParams();
			postParams.addParam("userid", userId);
			postParams.addParam("offset", offset);
			postParams.addParam("limit", pageSize);
			postParams.addParam("latesttime", String.valueOf(System.currentTimeMillis()));
			result = httpHelper.post(url, postParams);
			
		}

		String backStr = null;
		// args[0] must be "0" or "1"; otherwise result is still null when it is read here.
		if (result.success && result.statusCode == 200) {
			backStr = result.body;
		}
		
		// null is the failure signal handed to the callback.
		return backStr;
	}

	@Override
	protected void onPostExecute(Object object) {
		String backStr = (String)object;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("backStr", backStr);
		if (null != callback) {
			callback.onResult(taskType, map);
		}
	}

}
