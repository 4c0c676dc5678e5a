/*
 * Follows a user and reports errno, the resulting follow state and the server message to the
 * screen that asked. requestFollow posts the id, parses the reply with org.json and packs three
 * values into a String array in the fixed order errno, isfollowed, content. onPostExecute unpacks
 * that array by position into a map. Values not read from the reply stay at "-1", "-1" and "",
 * which is what a failed request or a malformed body produces.
 */
package com.elvoria.nearby.task;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.more.view.FansListActivity;
import com.elvoria.more.view.FocusListActivity;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.view.UserInfoDetailActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class FollowUserTask extends AsyncTask {

	private TaskCallback callback = null;

	@Override
	protected final Object doInBackground(Object... args) {
		return requestFollow((String[]) args);

	}

	@Override
	protected final void onPostExecute(Object result) {
		String[] datas = (String[]) result;
		Map<String, Object> resultsMap = new HashMap<String, Object>();
		resultsMap.put("errno", datas[0]);
		resultsMap.put("isfollowed", datas[1]);
		resultsMap.put("content", datas[2]);
		// the task id reported depends on the calling screen
		if (callback != null) {
			// The detail screen receives task id 1, the focus list 3 and the fans list 2; any
			// other callback gets nothing.
			if (callback instanceof UserInfoDetailActivity) {
				callback.onResult(
						1,
						resultsMap);
			}
			if(callback instanceof FocusListActivity){
				callback.onResult(
						3,
						resultsMap);
			}
			if(callback instanceof FansListActivity){
				callback.onResult(
						2,
						resultsMap);
			}
		}
	}

	public FollowUserTask(TaskCallback callback) {
		this.callback = callback;
	}

	private static String[] requestFollow(String... params) {
		// Slot order must match the indexes read in onPostExecute; reordering either side swaps
		// the map values.
		String[] result = new String[3];
		int errno = -1;
		String content = "";
		int isfollowed = -1;
		String user_id = params[0];

		HttpHelper httpClient = new HttpHelper();
		PostParams postParams = new PostParams();
		postParams.addParam("userid", user_id);

		HttpResult requestCallbackInfo = httpClient.post(
				"http://friend.datingapp.example/addfollow.php", postParams);
		if (requestCallbackInfo.success && requestCallbackInfo.statusCode == 200) {
			try {
				JSONObject json = new JSONObject(requestCallbackInfo.body);
				if (json.has("errno")) {
					errno = json.getInt("errno");
					content = json.getString("content");
					// isfollowed is read last. If that key is missing, getInt throws after errno
					// and content are set, so the caller gets those two with isfollowed "-1".
					isfollowed = json.getInt("isfollowed");
				}
			} catch (JSONException e) {

			}
		}

		// The ints become strings, for example errno 0 becomes "0", so callbacks must compare text
		// rather than numbers.
		result[0] = errno + "";
		result[1] = isfollowed + "";
		result[2] = content;

		return result;
	}
}
