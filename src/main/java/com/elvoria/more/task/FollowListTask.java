/*
 * Downloads one page of a user's follow list, caches the raw response and hands the parsed users
 * to a callback. doInBackground reads the offset and user id from the String parameters, posts
 * them with a page size of 20, stores the JSON and parses it. onPostExecute puts the list under
 * "list" and reports it with result code 1, but only to a FocusListActivity.
 */
package com.elvoria.more.task;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.more.view.FocusListActivity;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.elvoria.nearby.parser.NearbyParser;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @descripton 关注列表下载任务
 * 
 */
public final class FollowListTask extends AsyncTask{
	private TaskCallback callback = null;

	public FollowListTask(final TaskCallback iAscTaskCallBack) {
		callback = iAscTaskCallBack;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		// Parameters are a String array: index 0 is the offset and index 2 the user id; index 1 is
		// not read here.
		String offset = ((String[]) params)[0];
		String userid = ((String[]) params)[2];
		String jsonStr = null;
		// Starts empty, so a failed request or an empty body returns an empty list rather than
		// null.
		ArrayList<UserBaseInfo> list = new ArrayList<UserBaseInfo>();
		HttpHelper httpHelper = new HttpHelper();
		PostParams postParams = new PostParams();
		postParams.addParam("userid", userid);
		postParams.addParam("offset", offset);
		postParams.addParam("limit", 20);

		HttpResult httpResult = httpHelper.post("http://friend.app.example/followlist.php",
				postParams);
		if (httpResult.success) {
			int statusCode = httpResult.statusCode;
			if (statusCode == HttpURLConnection.HTTP_OK) {
				// 200
				 jsonStr = httpResult.body;
				if(StringUtil.isNotEmpty(jsonStr)){
					// The raw JSON is saved under this user id and the "focus" key before parsing,
					// so the cache holds the server text whatever the parser makes of it.
					SharedPrefs.setPraiseAndFans(userid, "focus", jsonStr);
					NearbyParser nearbyParser = new NearbyParser();
					list = nearbyParser.parseUserList(jsonStr);
				}
			}
		}
		return list;
	}

	// 加载完毕后
	@Override
	protected final void onPostExecute(final Object obj) {
		ArrayList<UserBaseInfo> list = (ArrayList<UserBaseInfo>) obj;
		Map<String, Object> datas = new HashMap<String, Object>();
		datas.put("list", list);
		// Any other callback type receives nothing.
		if (callback != null && (callback instanceof FocusListActivity)) {
			callback.onResult(1, datas);
		}
	}

}
