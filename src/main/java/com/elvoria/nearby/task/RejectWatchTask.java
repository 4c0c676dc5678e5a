/*
 * Asks the server to reject a watch from one user id and returns its errno and content to the
 * callback as task id 2. requestRejectWatch makes the request on the background thread and leaves
 * the outcome in the instance fields. onPostExecute runs afterwards, builds the result map from
 * those fields and ignores its own argument. A failed request, an empty body or unreadable JSON
 * leaves errno at -1 and content empty.
 */
package com.elvoria.nearby.task;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.common.util.JsonUtils;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.nearby.callback.TaskCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class RejectWatchTask extends AsyncTask {

	private int errno = -1;
	private String content = "";
	/**
	 * May be null; onPostExecute checks before calling it.
	 */
	private TaskCallback callback;

	public RejectWatchTask(TaskCallback callback) {
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Object... args) {
		return requestRejectWatch((String[]) args);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Map<String, Object> resultsMap = new HashMap<String, Object>();
		resultsMap.put("errno", errno);
		resultsMap.put("content", content);
		if (callback != null) {
			callback.onResult(2,
					resultsMap);
		}
	}

	private Void requestRejectWatch(String... params) {
		String userid = params[0];
		HttpHelper httpClient = new HttpHelper();
		PostParams postParams = new PostParams();
		postParams.addParam("userid", userid);
		HttpResult requestCallbackInfo = httpClient
				.post("http://friend.datingapp.example/reject_watch", postParams);
		if (requestCallbackInfo.success && requestCallbackInfo.statusCode == 200) {
			// The raw reply is logged under "devlog" only after a 200 response.
			AppLogs.logWarning("devlog", "解除别人对我的守护返回:"+requestCallbackInfo.body);
			try {
				if(StringUtil.isEmpty(requestCallbackInfo.body)){
					return null;
				}
				JSONObject json = JsonUtils
						.parseJsonObject(requestCallbackInfo.body);
				// The null check covers parseJsonObject giving no object. If "content" is missing,
				// getString throws after errno is set, leaving the new errno with empty content.
				if (json != null && json.has("errno")) {
					errno = json.getInt("errno");
					content = json.getString("content");
				}
			} catch (Exception e) {

			}
		}
		return null;
	}
}
