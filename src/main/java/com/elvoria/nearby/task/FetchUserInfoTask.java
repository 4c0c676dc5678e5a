/*
 * Loads one user's profile relative to the viewer's location, caches it and returns it to a weakly
 * held callback. The arguments are the user id, then longitude and latitude as strings. On a 200
 * reply NearbyParser builds a UserInfo. When that works, the max_pictrues value is written to
 * shared preferences and the whole profile is saved through UserManager. Both writes happen on the
 * background thread before onPostExecute runs. The callback receives the UserInfo, or null on any
 * failure, under "userInfo".
 */
package com.elvoria.nearby.task;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.user.manager.UserManager;
import com.elvoria.user.model.UserInfo;
import com.telrivio.ApplicationBase;
import com.dorrerel.tools.SharePreferenceHelp;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class FetchUserInfoTask extends AsyncTask {

	private WeakReference<TaskCallback> callbackRef;

	private int taskId = 0;
	/**
	 * A new UserManager is created for each task instance.
	 */
	UserManager userManager = new UserManager();

	@Override
	protected final Object doInBackground(Object... objects) {
		String[] paras = (String[]) objects;

		String user_id = paras[0];
		// The order is longitude at index 1 and latitude at index 2; parseDouble throws on a
		// missing or non-numeric value.
		Double longitude = Double.parseDouble(paras[1]);
		Double latitude = Double.parseDouble(paras[2]);

		HttpHelper httpClient = new HttpHelper();
		PostParams postParams = new PostParams();
		postParams.addParam("userid", user_id);
		postParams.addParam("latitude", latitude);
		postParams.addParam("longitude", longitude);

		HttpResult requestCallbackInfo = httpClient
				.post("http://user.datingapp.example/getinfo.php", postParams);

		UserInfo sucUserInfo = null;

		if (requestCallbackInfo.success && requestCallbackInfo.statusCode == 200) {
			NearbyParser nearbyParser = new NearbyParser();
			sucUserInfo = nearbyParser.parseUserInfo(requestCallbackInfo.body);
			// When parsing yields null, nothing is cached and the callback receives null.
			if (sucUserInfo != null) {
				// 缓存用户信息
				SharePreferenceHelp help = SharePreferenceHelp
						.getInstance(ApplicationBase.instance);
				help.setStringValue("max_pictrues",
						sucUserInfo.getMax_pictrues());
				userManager.saveUserInfo(sucUserInfo);
			}
		}

		return sucUserInfo;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		UserInfo sucUserInfo = (UserInfo) obj;

		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("userInfo", sucUserInfo);
		if (callbackRef != null) {
			// A collected callback drops the result silently, although the profile has already
			// been cached.
			TaskCallback callback = callbackRef.get();
			if (callback != null) {
				callback.onResult(taskId, resultMap);
			}
		}

	}

	public FetchUserInfoTask(TaskCallback callback, int taskId) {
		this.callbackRef = new WeakReference<TaskCallback>(callback);
		this.taskId = taskId;
	}
}
