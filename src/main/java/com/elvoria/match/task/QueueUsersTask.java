/*
 * Loads the current match queue in the background. fetchQueueUsers calls initChat, saves the
 * returned channel name, and turns the "queue" array into UserInfo objects holding only userid and
 * avatar. onPostExecute hands the list under "users" with code 1 to the callback, but only when it
 * is a BoyStartMatchActivity or GirlOnlineAcitivity. Unlike the other match tasks, this one holds
 * the callback strongly.
 */
package com.elvoria.match.task;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.match.activity.BoyStartMatchActivity;
import com.elvoria.match.activity.GirlOnlineAcitivity;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.RequestFactory;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.user.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取排队用户列表的异步任务
 * 
 */
public final class QueueUsersTask extends AsyncTask {
	private TaskCallback callback;

	@Override
	protected final Object doInBackground(Object... objects) {
		return fetchQueueUsers();
	}

	@Override
	protected final void onPostExecute(Object toMainThread) {

		List<UserInfo> result = (List<UserInfo>) toMainThread;
		if (callback != null) {
			Map<String, Object> results = new HashMap<String, Object>();
			results.put("users", result);
			if (callback instanceof BoyStartMatchActivity) {
				callback.onResult(1, results);
			}
			if (callback instanceof GirlOnlineAcitivity) {
				callback.onResult(1, results);
			}
		}

	}

	public QueueUsersTask(TaskCallback callback) {
		this.callback = callback;
	}

	/**
	 * Returns an empty list, not null, when the request fails, errno is nonzero or fastjson
	 * throws; a parse error partway through the queue keeps the users added before it.
	 */
	private static List<UserInfo> fetchQueueUsers() {
		List<UserInfo> result = new ArrayList<>();
		HttpHelper.HttpResult hr = RequestFactory.initChat();
		if (hr.success && hr.statusCode == 200) {
			try {
				JSONObject jo = JSONObject.parseObject(hr.body);
				int errno = ((Integer) jo.get("errno")).intValue();
				if (errno == 0) {
					JSONObject params = jo.getJSONObject("params");
					String fm_channel = params.getString("fm_channel");
					// Saved before the queue is read, so the channel is kept even if the array
					// then fails to parse.
					SharedPrefs.setString("fm_channel", fm_channel);// 频道名称存储

					JSONArray array = jo.getJSONArray("queue");
					for (int i = 0; i < array.size(); i++) {
						JSONObject map = (JSONObject) array.get(i);
						String userid = map.getString("userid");
						String avatar = map.getString("avatar");
						UserInfo userB = new UserInfo();
						userB.setAvatar(avatar);
						userB.setUserid(userid);
						result.add(userB);
					}
				}
			} catch (JSONException e) {
				AppLogs.logError(e);
			}

		}
		return result;
	}
}
