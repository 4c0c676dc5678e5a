/*
 * Sends a call-charge setting for a given cid to the settings server and reports whether it took
 * effect. doInBackground posts the cid and turns the response into a boolean. onPostExecute puts
 * that boolean under the key "suc" and passes it to the callback with result code 3.
 */
package com.elvoria.more.task;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.parser.NearbyParser;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**@descripton 通话收费的异步任务类 */
public final class CallChargeTask extends AsyncTask{

	/**
	 * Held strongly and may be null, in which case the result is dropped.
	 */
	private TaskCallback					callback;
	private int taskType = 3;

	public CallChargeTask(final TaskCallback iAscTaskCallBack) {
		callback = iAscTaskCallBack;
		taskType = 3;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		// The varargs array is cast to String[], so callers must pass a String array whose first
		// element is the cid.
		String cid = ((String[]) params)[0];
		AppLogs.logWarning("sam", "设置的cid:" + cid);
		boolean success = false;
		HttpHelper httpHelper = new HttpHelper();
		PostParams postParams = new PostParams();
		postParams.addParam("cid", cid);
		HttpResult result = httpHelper.post("http://setting.app.example/setcallcharge.php",
				postParams);
		// Only a successful request with HTTP 200 is parsed; any other outcome leaves success
		// false.
		if (result.success && (result.statusCode == HttpURLConnection.HTTP_OK)) {
			NearbyParser parser = new NearbyParser();
			success = parser.parseSuccess(result.body);
			AppLogs.logWarning("alex", "通话收费设置是否成功="+success);
		}
		return success;
	}

	// 加载完毕后
	@Override
	protected final void onPostExecute(final Object obj) {
		Boolean suc = (Boolean) obj;
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("suc", suc);
		if (callback != null) {
			callback.onResult(taskType, result);
		}
	}

}
