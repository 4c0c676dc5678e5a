/*
 * Posts a start-match request with gender and type, and reports whether the server accepted it as
 * judged by NearbyParser.parseSuccess. Built on the app's own AsyncTask class, the task passes
 * that boolean to the callback under "result" with msgType 14.
 */
package com.elvoria.match.task;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.parser.NearbyParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 开始配对的异步任务
 * 
 */
public final class StartMatchTask extends AsyncTask {

	private TaskCallback callback = null;
	private int msgType = 14;

	@Override
	protected final Object doInBackground(Object... objects) {
		// The arguments must be a String[] holding gender then type as decimal integers; a
		// non-numeric value makes parseInt throw.
		String[] args = (String[]) objects;
		int gender = Integer.parseInt(args[0]);// 性别
		int type = Integer.parseInt(args[1]);
		HttpHelper helper = new HttpHelper();
		HttpHelper.PostParams params = new HttpHelper.PostParams();
		params.addParam("gender", Integer.valueOf(gender));
		params.addParam("type", Integer.valueOf(type));
		HttpHelper.HttpResult hr = helper
				.post("http://match.example/start.php", params);
		if (hr.success && hr.statusCode == 200) {
			AppLogs.logWarning("match_debug", "结果为=" + hr.body);
			NearbyParser np = new NearbyParser();
			boolean isStatred = np.parseSuccess(hr.body);
			// A failed request, a non-200 status or a body without success all end as false.
			if (isStatred) {
				return isStatred;
			}
		}
		return false;
	}

	@Override
	protected final void onPostExecute(Object toMainThread) {
		Boolean isStatred = (Boolean) toMainThread;
		Map<String, Object> results = new HashMap<String, Object>();
		results.put("result", isStatred);
		if (callback != null) {
			callback.onResult(msgType, results);
		}

	}

	public StartMatchTask(TaskCallback callback) {
		this.callback = callback;
		this.msgType = 14;
	}
}
