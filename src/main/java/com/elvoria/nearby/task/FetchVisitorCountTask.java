/*
 * Fetches the count of new profile visitors with a plain GET and hands the raw reply text to a
 * weakly held callback under "visitorNum". No task arguments are read. A failed request or a
 * non-200 status yields the empty string, so the callback always gets a String and must parse the
 * number itself.
 */
package com.elvoria.nearby.task;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.user.manager.UserManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class FetchVisitorCountTask extends AsyncTask {

	private WeakReference<TaskCallback> callbackRef;

	private int taskId = 0;
	UserManager userManager = new UserManager();

	@Override
	protected final Object doInBackground(Object... objects) {

		HttpHelper httpClient = new HttpHelper();

		HttpResult requestCallbackInfo = httpClient
				.get("http://friend.datingapp.example/visitor_new_count.php");

		String responseBody = "";

		if (requestCallbackInfo.success && requestCallbackInfo.statusCode == 200) {
			responseBody = requestCallbackInfo.body;
		}

		// On failure this is "", not null, so the String cast in onPostExecute and any emptiness
		// check in the callback both work.
		return responseBody;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		String visitorNum = (String) obj;

		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("visitorNum", visitorNum);
		if (callbackRef != null) {
			TaskCallback callback = callbackRef.get();
			// If the screen has been collected, the count is dropped without any notice.
			if (callback != null) {
				callback.onResult(taskId, resultMap);
			}
		}

	}

	public FetchVisitorCountTask(TaskCallback callback, int taskId) {
		this.callbackRef = new WeakReference<TaskCallback>(callback);
		this.taskId = taskId;
	}
}
