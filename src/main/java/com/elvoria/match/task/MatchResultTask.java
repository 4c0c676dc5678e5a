/*
 * Starts matching on the server off the main thread and returns its errno to a TaskCallback.
 * doInBackground calls fetchMatchResult, and onPostExecute passes the Integer under "result" with
 * code 1. The callback is held weakly, so if it has been collected the result is dropped.
 */
package com.elvoria.match.task;

import android.os.AsyncTask;

import com.elvoria.control.tools.AppLogs;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.RequestFactory;
import com.elvoria.nearby.callback.TaskCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开始匹配并返回结果码的异步任务
 * 
 */
public final class MatchResultTask extends AsyncTask {
	private WeakReference<TaskCallback> callbackRef;
	public static long lastMatchTime = 0L;

	@Override
	protected final Object doInBackground(Object... objects) {
		return fetchMatchResult();
	}

	@Override
	protected final void onPostExecute(Object toMainThread) {
		Integer result = (Integer) toMainThread;
		if (callbackRef != null) {
			TaskCallback callback = callbackRef.get();
			if (callback != null) {
				Map<String, Object> results = new HashMap<String, Object>();
				results.put("result", result);
				callback.onResult(1, results);
			}
		}

	}

	public MatchResultTask(TaskCallback callback) {
		this.callbackRef = new WeakReference<TaskCallback>(callback);
	}

	/**
	 * Yields -1 unless startChat succeeds with status 200 and the body parses as JSON with an
	 * "errno" field; a JSON error keeps -1.
	 */
	private static Integer fetchMatchResult() {
		int errNo = -1;
		HttpHelper.HttpResult r = RequestFactory.startChat();
		if (r.success && r.statusCode == 200 ) {
			AppLogs.logWarning("match_start", "开始匹配返回码:" + r.body);
			try {
				JSONObject jo = new JSONObject(r.body);
				errNo = (Integer) jo.get("errno");
			} catch (JSONException e) {

			}
		}
		return errNo;
	}
}
